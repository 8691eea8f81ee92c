/*
 * Maps y-axis values to labels taken from a fixed array.
 */
package com.prinono.sleepkeep.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Y轴刻度格式化，刻度值从2开始对应yValues的第一项
 */
class YValueFormatter(private val yValues: Array<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // Value 2 gives yValues[0] and 4 gives yValues[2]; values below 2 fall outside the array.
        return yValues[value.toInt() - 2]
    }
}
