/*
 * Keeps one current date, moves it by a day, a week or a month, and after each change reports
 * three strings to a listener: the day, the Monday-to-Sunday week containing it, and its
 * year-month. setDate must be called before any move, because every move starts from the stored
 * date. process() runs after each change and is the only place that calls the listener.
 */
package com.prinono.sleepkeep.uitls

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarHelper{

    private var mCurDate: Date? = null

    private val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())

    fun setDate(date:Date){
        mCurDate = date
        process()
    }

    fun prevDate() {
        val calendar = Calendar.getInstance()
        calendar.time = mCurDate
        calendar.add(Calendar.DATE, -1)
        mCurDate = calendar.time
        process()
    }

    fun nextDate() {
        val calendar = Calendar.getInstance()
        calendar.time = mCurDate
        calendar.add(Calendar.DATE, 1)
        mCurDate = calendar.time
        process()
    }

    fun prevWeek() {
        val calendar = Calendar.getInstance()
        calendar.time = mCurDate
        calendar.add(Calendar.DATE, -7)
        mCurDate = calendar.time
        process()
    }

    fun nextWeek() {
        val calendar = Calendar.getInstance()
        calendar.time = mCurDate
        calendar.add(Calendar.DATE, 7)
        mCurDate = calendar.time
        process()
    }

    /**
     * Calendar.add on MONTH clamps the day, so moving back one month from day 31 lands on day 30
     * when the earlier month has 30 days; later moves then start from that clamped day.
     */
    fun prevMonth() {
        val calendar = Calendar.getInstance()
        calendar.time = mCurDate
        calendar.add(Calendar.MONTH, -1)
        mCurDate = calendar.time
        process()
    }

    fun nextMonth() {
        val calendar = Calendar.getInstance()
        calendar.time = mCurDate
        calendar.add(Calendar.MONTH, 1)
        mCurDate = calendar.time
        process()
    }

    private fun process(){
        val calendar = Calendar.getInstance()
        calendar.time = mCurDate
        // 周日归入前一周，使一周从周一开始
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            calendar.add(Calendar.DAY_OF_MONTH,-1)
        }
        // Setting DAY_OF_WEEK stays inside the calendar's current week. A Sunday is first shifted
        // back to Saturday, so its Monday is still the one six days earlier even in locales whose
        // weeks start on Sunday; weekEnd, six days after that Monday, is then that same Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        val weekStart = calendar.time
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        val weekEnd = calendar.time

        // Nothing is sent when no listener has been set; the third value is formatted with the
        // yyyy-MM pattern.
        onCalendarChangeListener?.onCalendar(sdf.format(mCurDate),"${sdf.format(
            weekStart
        )}---${sdf.format(weekEnd)}",
            SimpleDateFormat("yyyy-MM",Locale.getDefault()).format(mCurDate))

    }

    private var onCalendarChangeListener: OnCalendarChangeListener? = null

    interface OnCalendarChangeListener{
        fun onCalendar(day:String,week:String,year:String)
    }

    fun setOnCalendarChangeListener(onCalendarChangeListener: OnCalendarChangeListener) {
        this.onCalendarChangeListener = onCalendarChangeListener
    }

}
