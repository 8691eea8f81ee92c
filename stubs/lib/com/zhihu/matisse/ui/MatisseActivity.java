// Stand-in for Matisse (a plain checkable list of the device images): only the members this app calls.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

/** A vertical LinearLayout: a ListView (one row per image the filters accept, named by display name or id), then a "确定" button. */
public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_FILTERS = "extra_filters";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        List<Filter> filters = (List<Filter>) getIntent().getSerializableExtra(EXTRA_FILTERS);
        final List<Uri> uris = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID, Media.SIZE,
                Media.WIDTH, Media.HEIGHT, Media.MIME_TYPE, Media.DISPLAY_NAME}, null, null, null);
        while (c != null && c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex(Media._ID));
            Item item = new Item(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id), text(c, Media.MIME_TYPE),
                    c.getLong(c.getColumnIndex(Media.SIZE)), c.getInt(c.getColumnIndex(Media.WIDTH)), c.getInt(c.getColumnIndex(Media.HEIGHT)));
            // Rejected images are left out of the list, unlike Matisse, which lists them and shows
            // the filter's IncapableCause message when one is tapped.
            if (accepted(filters, item)) {
                String name = text(c, Media.DISPLAY_NAME);
                uris.add(item.uri);
                names.add(name != null ? name : String.valueOf(id));
            }
        }
        if (c != null) {
            c.close();
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // An extra tick is silently undone in this stub, whereas Matisse refuses the pick and
            // shows a notice of the limit.
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            ArrayList<Uri> chosen = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                if (list.getCheckedItemPositions().get(i)) {
                    chosen.add(uris.get(i));
                }
            }
            // Only the URI list is returned here; Matisse also returns file paths under its own
            // extra, read by Matisse.obtainPathResult.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, chosen));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(ok);
        setContentView(root);
    }

    private static String text(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    /** A filter is asked about an item of a type it names, or of an unknown type. */
    private boolean accepted(List<Filter> filters, Item item) {
        for (Filter f : filters) {
            boolean concerned = item.mimeType == null;
            for (MimeType type : f.constraintTypes()) {
                concerned |= type.toString().equals(item.mimeType);
            }
            if (concerned && f.filter(this, item) != null) {
                return false;
            }
        }
        return true;
    }
}
