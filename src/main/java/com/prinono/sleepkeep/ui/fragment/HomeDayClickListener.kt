/*
 * Opens a calendar dialog when the day header is tapped and passes the chosen date to the day
 * fragment's calendar helper.
 */
package com.prinono.sleepkeep.ui.fragment

import android.view.View
import com.prinono.sleepkeep.dialog.CalendarDialog
import java.util.Date

/**
 * 首页单天日期点击监听，弹出日历选择日期
 *
 */
class HomeDayClickListener(private val fragment: HomeDayFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        CalendarDialog(fragment.context).setOnCalendarChangeListener(object : CalendarDialog.OnCalendarChangeListener {
            override fun onCalendar(date: Date) {
                // The helper, not this listener, owns the selected day, so the fragment reacts
                // through its helper.
                fragment.mCalendarHelper.setDate(date)
            }
        }).show()
    }
}
