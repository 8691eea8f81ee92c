// Stand-in for Android-PickerView 4: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/** Its view tree holds three NumberPickers (GONE while their list is null or empty), then the button. */
public class OptionsPickerView<T> extends Dialog {
    private final NumberPicker[] pickers = new NumberPicker[3];
    private List<?>[] lists = new List<?>[3];

    /**
     * The library builds this view from PickerOptions through OptionsPickerBuilder and does not
     * show it as a plain Dialog; this stub takes the context and listener directly.
     */
    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(context);
            row.addView(pickers[i]);
        }
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            dismiss();
            listener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue(), v);
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(row);
        root.addView(ok);
        setContentView(root);
    }

    /** The lists are read at show(), so they may be filled after this call. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        lists = new List<?>[]{options1, options2, options3};
    }

    @Override
    public void show() {
        for (int i = 0; i < 3; i++) {
            NumberPicker p = pickers[i];
            int n = lists[i] == null ? 0 : lists[i].size();
            String[] labels = new String[Math.max(n, 1)];
            for (int k = 0; k < labels.length; k++) {
                labels[k] = n == 0 ? "" : String.valueOf(lists[i].get(k));
            }
            int value = Math.min(p.getValue(), labels.length - 1);
            p.setDisplayedValues(null);
            p.setMaxValue(labels.length - 1);
            p.setDisplayedValues(labels);
            p.setValue(value);
            p.setVisibility(n == 0 ? NumberPicker.GONE : NumberPicker.VISIBLE);
        }
        super.show();
    }
}
