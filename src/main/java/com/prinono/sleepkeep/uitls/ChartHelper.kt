/*
 * Configures MPAndroidChart bar or line charts and builds the scatter data sets drawn on them.
 * setWeekChart and setMonthChart apply the same static look: no description, legend, borders,
 * touch, scaling or drag, a dashed left grid, no right axis and grey bottom labels. They differ
 * only in how the x axis is labelled. The three set builders share the private dataSet() base and
 * differ only in marker shape, so several sets on one chart can be told apart.
 */
package com.prinono.sleepkeep.uitls

import android.graphics.Color
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.prinono.sleepkeep.R

class ChartHelper{

    companion object {

        @JvmStatic
        fun setWeekChart(chart: BarLineChartBase<*>){
            val weeks = chart.context.resources.getStringArray(R.array.week)

            chart.description.isEnabled = false
            chart.setDrawBorders(false)
            chart.setDrawGridBackground(false)
            chart.setTouchEnabled(false)

            chart.legend.isEnabled = false

            chart.isScaleYEnabled = false
            chart.isScaleXEnabled = false
            chart.isDragEnabled = false

            chart.axisLeft.setDrawAxisLine(false)
            chart.axisLeft.setDrawZeroLine(false)
            chart.axisLeft.enableGridDashedLine(10f, 10f, 0f)
            chart.axisLeft.textColor = Color.parseColor("#FF9FA0A0")
            chart.axisRight.isEnabled = false

            // Each x value is truncated to an index into the week string array, so entries must
            // use x values from 0 up to the array size minus one, or the lookup goes out of
            // bounds.
            chart.xAxis.valueFormatter = object :ValueFormatter(){
                override fun getFormattedValue(value: Float): String {
                    return weeks[value.toInt()]
                }
            }
            chart.xAxis.textColor = Color.parseColor("#FF9FA0A0")
            chart.xAxis.setDrawAxisLine(false)
            chart.xAxis.setDrawGridLines(false)
            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        }

        @JvmStatic
        fun setMonthChart(chart: BarLineChartBase<*>){
            chart.description.isEnabled = false
            chart.setDrawBorders(false)
            chart.setDrawGridBackground(false)
            chart.setTouchEnabled(false)

            chart.legend.isEnabled = false

            chart.isScaleYEnabled = false
            chart.isScaleXEnabled = false
            chart.isDragEnabled = false

            chart.axisLeft.setDrawAxisLine(false)
            chart.axisLeft.setDrawZeroLine(false)
            chart.axisLeft.enableGridDashedLine(10f, 10f, 0f)
            chart.axisLeft.textColor = Color.parseColor("#FF9FA0A0")
            chart.axisRight.isEnabled = false

            // A fixed range of 0 to 31 covers any day of any month, whatever its length;
            // labelCount 10 asks for about ten labels rather than one per day.
            chart.xAxis.axisMinimum = 0f
            chart.xAxis.axisMaximum = 31f
            chart.xAxis.textColor = Color.parseColor("#FF9FA0A0")
            chart.xAxis.setDrawAxisLine(false)
            chart.xAxis.setDrawGridLines(false)
            chart.xAxis.labelCount = 10

            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        }

        @JvmStatic
        fun breatheSet(barEntry:List<Entry>):ScatterDataSet{
            val dataSet = dataSet(barEntry)
            dataSet.scatterShape = ScatterChart.ScatterShape.TRIANGLE
            return dataSet
        }

        @JvmStatic
        fun fatigueSet(barEntry:List<Entry>):ScatterDataSet{
            val dataSet = dataSet(barEntry)
            dataSet.scatterShape = ScatterChart.ScatterShape.SQUARE
            return dataSet
        }

        @JvmStatic
        fun moodSet(barEntry:List<Entry>):ScatterDataSet{
            val dataSet = dataSet(barEntry)
            dataSet.scatterShape = ScatterChart.ScatterShape.CIRCLE
            return dataSet
        }

        /**
         * The empty label fits the hidden legend. Value text is hidden, so the integer formatter
         * only shows if a caller turns values back on. Marker size 22 is set here, before each
         * caller picks a shape.
         */
        private fun dataSet(barEntry:List<Entry>):ScatterDataSet{
            val dataSet = ScatterDataSet(barEntry, "")
            dataSet.setDrawValues(false)
            dataSet.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return  value.toInt().toString()
                }
            }
            dataSet.scatterShapeSize = 22f
            return dataSet
        }

    }
}
