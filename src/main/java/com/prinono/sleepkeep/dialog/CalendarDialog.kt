/*
 * Builds a dialog in code with a DatePicker above a sure button. Pressing the button turns the
 * picked day into a Date, passes it to the listener if one is set, and dismisses the dialog. A
 * null context throws at construction.
 */
package com.prinono.sleepkeep.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import com.prinono.sleepkeep.R
import java.util.Calendar
import java.util.Date

/**
 * A date picker dialog; the sure button hands the picked date to the listener.
 */
class CalendarDialog(context: Context?) : Dialog(context!!) {

    private var onCalendarChangeListener: OnCalendarChangeListener? = null

    init {
        val picker = DatePicker(context)
        val button = Button(context)
        button.setText(R.string.btn_sure)
        // Calendar.getInstance starts at now, so the Date keeps the current time of day;
        // DatePicker's zero-based month matches Calendar's.
        button.setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.set(picker.year, picker.month, picker.dayOfMonth)
            onCalendarChangeListener?.onCalendar(calendar.time)
            dismiss()
        }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(picker)
        layout.addView(button)
        setContentView(layout)
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setOnCalendarChangeListener(listener: OnCalendarChangeListener): CalendarDialog {
        onCalendarChangeListener = listener
        return this
    }

    interface OnCalendarChangeListener {
        fun onCalendar(date: Date)
    }
}
