/*
 * A Matisse picker filter that rejects, with a message, a GIF below the minimum width or height or
 * above the byte limit, and passes everything else.
 */
package com.prinono.sleepkeep.uitls

import android.content.Context
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

/** Refuses GIFs smaller than minWidth x minHeight or larger than maxSize bytes. */
class GifSizeFilter(private val minWidth: Int, private val minHeight: Int, private val maxSize: Int) : Filter() {

    override fun constraintTypes(): Set<MimeType> = setOf(MimeType.GIF)

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (item.width < minWidth || item.height < minHeight || item.size > maxSize) {
            // The limit shown is maxSize divided twice by K in integer division, so it rounds
            // down.
            return IncapableCause("GIF 需至少 ${minWidth}x${minHeight}，且不超过 ${maxSize / K / K}M")
        }
        return null
    }
}
