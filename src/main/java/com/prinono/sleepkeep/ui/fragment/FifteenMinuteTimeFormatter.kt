/*
 * Turns a chart x value, counted in 15-minute steps from a start time in seconds, into an HH:mm
 * label.
 */
package com.prinono.sleepkeep.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter
import com.prinono.sleepkeep.uitls.DateUtils

/**
 * 15分钟间隔时间格式化
 */
class FifteenMinuteTimeFormatter(private val startTimeStamp: Long) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        // Each step is 900 seconds and the sum is multiplied by 1000 for milliseconds; for
        // example, x = 2 adds 1800 s, 30 minutes past the start.
        return DateUtils.longToString("HH:mm", (startTimeStamp + (900 * value).toLong()) * 1000)
    }
}
