// Stand-in for Android-PickerView 4: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** Its view tree holds the year (1900-2100), month (1-12) and day (1-31) NumberPickers, then the button. */
public class TimePickerView extends Dialog {
    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        super(context);
        Calendar c = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        // Only type[0] to type[2] are read. The library's six-entry array also picks the hour,
        // minute and second wheels, which this stub never shows, so the returned date always falls
        // at midnight.
        NumberPicker year = picker(row, 1900, 2100, c.get(Calendar.YEAR), type[0]);
        NumberPicker month = picker(row, 1, 12, c.get(Calendar.MONTH) + 1, type[1]);
        NumberPicker day = picker(row, 1, 31, c.get(Calendar.DAY_OF_MONTH), type[2]);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            c.clear();
            c.set(year.getValue(), month.getValue() - 1, 1);
            c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            dismiss();
            listener.onTimeSelect(c.getTime(), v);
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(row);
        root.addView(ok);
        setContentView(root);
    }

    private static NumberPicker picker(LinearLayout row, int min, int max, int value, boolean shown) {
        NumberPicker p = new NumberPicker(row.getContext());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setVisibility(shown ? NumberPicker.VISIBLE : NumberPicker.GONE);
        row.addView(p);
        return p;
    }
}
