// Stand-in for QMUI 1.x QMUIListPopup: only the members this app calls.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/** A popup whose content view is a ListView over the given adapter. */
public class QMUIListPopup extends QMUIPopup {
    final BaseAdapter adapter;
    ListView listView;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context, direction);
        this.adapter = adapter;
    }

    public void create(int width, int height, AdapterView.OnItemClickListener onItemClickListener) {
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        window.setContentView(listView);
        window.setWidth(width);
        window.setHeight(height);
    }
}
