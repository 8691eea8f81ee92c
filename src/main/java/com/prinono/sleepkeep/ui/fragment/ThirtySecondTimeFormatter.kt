/*
 * Turns a chart x value, counted in 30-second steps from a start time in seconds, into an HH:mm
 * label.
 */
package com.prinono.sleepkeep.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter
import com.prinono.sleepkeep.uitls.DateUtils

/**
 * 30秒间隔时间格式化
 *
 */
class ThirtySecondTimeFormatter(private val startTimeStamp: Long) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        // For example, x = 10 adds 300 s, 5 minutes; neighbouring steps can share one label, since
        // seconds are not shown.
        return DateUtils.longToString("HH:mm", (startTimeStamp + (30 * value).toLong()) * 1000)
    }
}
