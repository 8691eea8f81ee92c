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
class FifteenMinuteTimeFormatter2(private val startTimeStamp: Long) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        // The product 900 * value is truncated to whole seconds before the 1000 factor; for
        // example, x = 1.5 adds 1350 s, 22.5 minutes.
        return DateUtils.longToString("HH:mm", (startTimeStamp + (900 * value).toLong()) * 1000)
    }
}
