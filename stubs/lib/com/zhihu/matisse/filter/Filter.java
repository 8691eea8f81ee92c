// Stand-in for Matisse: only the members this app calls.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.Serializable;
import java.util.Set;

/** Filters travel to MatisseActivity in its intent, hence Serializable. */
public abstract class Filter implements Serializable {
    public static final int K = 1024;

    /** Items of these types are put to filter(). */
    public abstract Set<MimeType> constraintTypes();

    /** null accepts the item. */
    public abstract IncapableCause filter(Context context, Item item);
}
