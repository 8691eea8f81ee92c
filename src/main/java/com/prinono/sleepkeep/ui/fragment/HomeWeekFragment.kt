/*
 * Shows one week of sleep results in four charts: a sleep-score bar chart and scatter charts for
 * breathing, fatigue and mood, each with one slot per day of the week. bindUI fills the four
 * seven-slot lists with placeholders, sets up the charts and draws them, then creates the calendar
 * helper whose listener puts the week text on tvCalendar and, unless the parent HomeFragment is in
 * simulation mode, posts the chosen day to the weekly report endpoint. The response overwrites the
 * lists and showChart redraws from them. In simulation mode setSimulate loads a fixed sample week,
 * and no request is sent for any date change.
 */
package com.prinono.sleepkeep.ui.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.BOBOCallback
import com.prinono.sleepkeep.dialog.CalendarDialog
import com.prinono.sleepkeep.entity.HistoryRecord4WeekVO
import com.prinono.sleepkeep.entity.HistoryVI
import com.prinono.sleepkeep.event.SnEvent
import com.prinono.sleepkeep.support.BaseFragment
import com.prinono.sleepkeep.uitls.CalendarHelper
import com.prinono.sleepkeep.uitls.ChartHelper
import com.prinono.sleepkeep.uitls.UserHelper
import com.lzy.okgo.OkGo

import java.util.ArrayList
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeWeekFragment : BaseFragment() {

    /**
     * Created in bindUI after the charts are drawn, so onLazyLoad, onSnEvent and the click
     * handlers must not run before bindUI or this lateinit field throws.
     */
    private lateinit var mCalendarHelper: CalendarHelper

    /**
     * Label arrays from resources that the scatter charts' y-axis formatters index by the
     * truncated axis value.
     */
    private lateinit var breatheValues: Array<String>
    private lateinit var fatigueValues: Array<String>
    private lateinit var moodValues: Array<String>

    /**
     * Seven slots each, indexed by chart x position; reportWeek writes into them by list index and
     * showChart reads them in order.
     */
    private val sleepDatas = ArrayList<Int>()
    private val breatheDatas = ArrayList<Int>()
    private val fatigueDatas = ArrayList<Int>()
    private val moodDatas = ArrayList<Int>()

    /**
     * Read from the parent HomeFragment in bindUI; while true the calendar listener never calls
     * reportWeek, so the sample week from setSimulate stays on screen.
     */
    private var isSimulate: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_week
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread because resetting the date leads to view updates; the event's
     * contents are not used, only that it arrived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED")
    fun onSnEvent(event: SnEvent) {
        mCalendarHelper.setDate(Date())
    }

    /**
     * Starts the first load by moving the helper to today's date, which runs the same path as a
     * user picking a date.
     */
    override fun onLazyLoad() {
        mCalendarHelper.setDate(Date())
    }

    /**
     * Order matters: label arrays must be loaded before initChart installs formatters that read
     * them, the lists need seven slots before showChart indexes them, and the helper is created
     * last, after the charts exist.
     */
    override fun bindUI(rootView: View?) {
        breatheValues = resources.getStringArray(R.array.breathe)
        fatigueValues = resources.getStringArray(R.array.fatigue)
        moodValues = resources.getStringArray(R.array.mood)
        // Placeholders: -10 lies below the sleep axis minimum of 0, and -1 below the scatter axes'
        // minimum of 0, so empty days sit outside the drawn range.
        sleepDatas.clear()
        sleepDatas.addAll(listOf(-10, -10, -10, -10, -10, -10, -10))
        breatheDatas.clear()
        breatheDatas.addAll(listOf(-1, -1, -1, -1, -1, -1, -1))
        fatigueDatas.clear()
        fatigueDatas.addAll(listOf(-1, -1, -1, -1, -1, -1, -1))
        moodDatas.clear()
        moodDatas.addAll(listOf(-1, -1, -1, -1, -1, -1, -1))

        // Drawing the placeholder week right away means the charts hold data before any response
        // arrives, so later showChart calls for the sleep chart take the update branch.
        initChart()
        showChart()

        mCalendarHelper = CalendarHelper()
        mCalendarHelper.setOnCalendarChangeListener(object : CalendarHelper.OnCalendarChangeListener {
            override fun onCalendar(day: String, week: String, year: String) {
                try {
                    // Any exception here, such as view being null once the fragment's view is
                    // gone, is swallowed, so both the label update and the request are silently
                    // skipped.
                    val tvCalendar = view!!.findViewById<TextView>(R.id.tvCalendar)
                    tvCalendar.text = week
                    if (isSimulate) return
                    reportWeek(day)
                } catch (e: Exception) {
                }
            }
        })
        // This cast requires the parent fragment to be a HomeFragment; any other parent throws
        // ClassCastException.
        isSimulate = (parentFragment as HomeFragment).isSimulate()
        if (isSimulate) {
            setSimulate()
        }
    }

    /**
     * Every date control only drives mCalendarHelper; reloading happens through the listener set
     * in bindUI, not here.
     */
    override fun bindEvent() {
        val tvCalendar = view!!.findViewById<TextView>(R.id.tvCalendar)
        tvCalendar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog's chosen date goes to the same setDate call used for today's date, so
                // picking a date follows the same path as the initial load.
                CalendarDialog(context)
                    .setOnCalendarChangeListener(object : CalendarDialog.OnCalendarChangeListener {
                        override fun onCalendar(date: Date) {
                            mCalendarHelper.setDate(date)
                        }
                    })
                    .show()
            }
        })
        view!!.findViewById<ImageView>(R.id.ivCalendarPrev).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCalendarHelper.prevWeek()
            }
        })
        view!!.findViewById<ImageView>(R.id.ivCalendarNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCalendarHelper.nextWeek()
            }
        })
    }

    /**
     * Fetches the week containing date and, on success, refreshes the score panel and the four
     * lists before redrawing; a null body changes nothing.
     */
    private fun reportWeek(date: String) {
        // Tagged with this fragment so OkGo can cancel its pending requests by that tag; the JSON
        // body pairs UserHelper.sn with the day string from the calendar helper.
        OkGo.post<HistoryRecord4WeekVO>("http://api.vendor.example/get/report/week")
            .tag(this)
            .upJson(mGson.toJson(HistoryVI(UserHelper.sn, date)))
            .execute(object : BOBOCallback<HistoryRecord4WeekVO>(this) {
                override fun onSuccess(vo: HistoryRecord4WeekVO?) {
                    if (vo == null) return
                    // An empty average score hides the score layout and shows tvNotScore instead;
                    // otherwise the score and sleepRes text are shown and tvNotScore is hidden.
                    if(TextUtils.isEmpty(vo.avgsqi)){
                        this@HomeWeekFragment.view!!.findViewById<RelativeLayout>(R.id.layoutScore).visibility = View.GONE
                        this@HomeWeekFragment.view!!.findViewById<TextView>(R.id.tvNotScore).visibility = View.VISIBLE
                    }else{
                        this@HomeWeekFragment.view!!.findViewById<TextView>(R.id.tvScore).text = vo.avgsqi
                        this@HomeWeekFragment.view!!.findViewById<TextView>(R.id.tvState).text = vo.sleepRes
                        this@HomeWeekFragment.view!!.findViewById<RelativeLayout>(R.id.layoutScore).visibility = View.VISIBLE
                        this@HomeWeekFragment.view!!.findViewById<TextView>(R.id.tvNotScore).visibility = View.GONE
                    }

                    // Each server list is copied by index: an empty string or "0" becomes the
                    // placeholder and any other text is parsed with toInt, which throws on
                    // non-numeric text. For example sqis of "", "0", "72" sets slots 0 and 1 to
                    // -10 and slot 2 to 72. Slots beyond the list's length keep their earlier
                    // values, and a list longer than seven would index past the end.
                    for ((key, value) in vo.sqis.withIndex()) {
                        if(TextUtils.isEmpty(value) || value == "0"){
                            sleepDatas[key] = -10
                        }else {
                            sleepDatas[key] = value.toInt()
                        }
                    }
                    // Same mapping as the sleep list, but the empty placeholder is -1 to match the
                    // scatter axes.
                    for ((key, value) in vo.ahis.withIndex()) {
                        if(TextUtils.isEmpty(value) || value == "0"){
                            breatheDatas[key] = -1
                        }else {
                            breatheDatas[key] = value.toInt()
                        }
                    }
                    for ((key, value) in vo.fatigueLvList.withIndex()) {
                        if(TextUtils.isEmpty(value) || value == "0"){
                            fatigueDatas[key] = -1
                        }else {
                            fatigueDatas[key] = value.toInt()
                        }
                    }
                    for ((key, value) in vo.emotionalStateList.withIndex()) {
                        if(TextUtils.isEmpty(value) || value == "0"){
                            moodDatas[key] = -1
                        }else {
                            moodDatas[key] = value.toInt()
                        }
                    }
                    // Redrawing once after all four lists are updated keeps the charts in step
                    // with each other.
                    showChart()
                }
            })
    }

    /**
     * One-time axis setup per chart on top of ChartHelper.setWeekChart; the data itself is
     * attached later by showChart.
     */
    private fun initChart() {
        val chartSleep = view!!.findViewById<BarChart>(R.id.chartSleep)
        ChartHelper.setWeekChart(chartSleep)
        chartSleep.xAxis.position = XAxis.XAxisPosition.TOP
        chartSleep.setDrawBarShadow(false)
        // Fixed 0 to 100 range for scores, so the -10 placeholder bars fall below the visible
        // area.
        chartSleep.axisLeft.axisMinimum = 0f
        chartSleep.axisLeft.axisMaximum = 100f
        chartSleep.animateY(2000)

        val chartBreathe = view!!.findViewById<ScatterChart>(R.id.chartBreathe)
        ChartHelper.setWeekChart(chartBreathe)
        chartBreathe.axisLeft.axisMinimum = 0f
        // The maximum sits a little above the top level 2 so those points fit inside the axis.
        chartBreathe.axisLeft.axisMaximum = 2.2f
        chartBreathe.axisLeft.labelCount = 2
        // The label for each y-axis value is breatheValues at that value truncated to an int, so
        // the array needs an entry for every whole number from 0 up to 2; the fatigue and mood
        // charts likewise need entries for 0 to 3.
        chartBreathe.axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return breatheValues[value.toInt()]
            }
        }
        chartBreathe.animateX(2000)

        val chartFatigue = view!!.findViewById<ScatterChart>(R.id.chartFatigue)
        ChartHelper.setWeekChart(chartFatigue)
        chartFatigue.axisLeft.axisMinimum = 0f
        chartFatigue.axisLeft.axisMaximum = 3.2f
        chartFatigue.axisLeft.labelCount = 3
        chartFatigue.axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return fatigueValues[value.toInt()]
            }
        }
        chartFatigue.animateX(2000)

        val chartMood = view!!.findViewById<ScatterChart>(R.id.chartMood)
        ChartHelper.setWeekChart(chartMood)
        chartMood.axisLeft.axisMinimum = 0f
        chartMood.axisLeft.axisMaximum = 3.2f
        chartMood.axisLeft.labelCount = 3
        chartMood.axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return moodValues[value.toInt()]
            }
        }
        chartMood.animateX(2000)
    }

    /**
     * Builds chart entries from the four lists with x equal to the day index; it is called from
     * bindUI, setSimulate and reportWeek.
     */
    private fun showChart() {
        val sleepColors = ArrayList<Int>()
        val sleepEntries = ArrayList<BarEntry>()
        for ((key, value) in sleepDatas.withIndex()) {
            sleepEntries.add(BarEntry(key.toFloat(), value.toFloat()))
            // Bar color by score band: below 60 gets the first color, 60 to 74 the second, 75 to
            // 89 the third, 90 and up the fourth. For example 65 takes the second, 94 the fourth
            // and the -10 placeholder the first.
            sleepColors.add(
                if (value < 60) {
                    Color.parseColor("#FF392A")
                } else if (value < 75) {
                    Color.parseColor("#007ABF")
                } else if (value < 90) {
                    Color.parseColor("#00CCA9")
                } else {
                    Color.parseColor("#5C29F3")
                }
            )
        }
        val chartSleep = view!!.findViewById<BarChart>(R.id.chartSleep)
        // When the chart already holds its data set, the set's colors and values are swapped in
        // place; notifying the data and then the chart makes ranges recompute before the redraw.
        if (chartSleep.data != null && chartSleep.data.dataSetCount > 0) {
            val set1 = chartSleep.data.getDataSetByIndex(0) as BarDataSet
            set1.colors = sleepColors
            set1.values = sleepEntries
            chartSleep.data.notifyDataChanged()
            chartSleep.notifyDataSetChanged()
            chartSleep.invalidate()
        } else {
            // First draw: one set with integer value labels, so a score of 72.0 shows as 72.
            val dataSet = BarDataSet(sleepEntries, "")
            dataSet.colors = sleepColors
            dataSet.setDrawValues(true)
            dataSet.valueTextSize = 10f
            dataSet.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString()
                }
            }
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(dataSet)
            val data = BarData(dataSets)
            // Half-unit bars, with setFitBars padding the x range so the first and last bars are
            // not cut off.
            data.barWidth = 0.5f
            chartSleep.data = data
            chartSleep.setFitBars(true)
            chartSleep.invalidate()
        }

        val breatheEntries1 = ArrayList<Entry>()
        val breatheEntries2 = ArrayList<Entry>()
        // Splits the points by level so each set can carry its own color: value 1 goes to the
        // first set and everything else, level 2 and the -1 placeholder, to the second. With the
        // sample week 1,1,1,2,1,2,1 the first set gets x 0,1,2,4,6 and the second x 3 and 5.
        for ((key, value) in breatheDatas.withIndex()) {
            if (value == 1) {
                breatheEntries1.add(Entry(key.toFloat(), value.toFloat()))
            } else {
                breatheEntries2.add(Entry(key.toFloat(), value.toFloat()))
            }
        }
        val chartBreathe = view!!.findViewById<ScatterChart>(R.id.chartBreathe)
        if (chartBreathe.data != null && chartBreathe.data.dataSetCount > 2) {
            val set1 = chartBreathe.data.getDataSetByIndex(0) as ScatterDataSet
            val set2 = chartBreathe.data.getDataSetByIndex(1) as ScatterDataSet
            set1.values = breatheEntries1
            set2.values = breatheEntries2
            chartBreathe.data.notifyDataChanged()
            chartBreathe.notifyDataSetChanged()
            chartBreathe.invalidate()
        } else {
            // Builds two scatter sets through ChartHelper.breatheSet in the same order as the
            // split above, then sets a separate color on each.
            val set1 = ChartHelper.breatheSet(breatheEntries1)
            set1.color = Color.parseColor("#FA6A61")
            val set2 = ChartHelper.breatheSet(breatheEntries2)
            set2.color = Color.parseColor("#38C8B1")
            val dataSets = ArrayList<IScatterDataSet>()
            dataSets.add(set1) // add the datasets
            dataSets.add(set2)
            val data = ScatterData(dataSets)
            chartBreathe.data = data
            chartBreathe.invalidate()
        }

        val fatigueEntries1 = ArrayList<Entry>()
        val fatigueEntries2 = ArrayList<Entry>()
        val fatigueEntries3 = ArrayList<Entry>()
        // Three-way split: 1 to the first set, 2 to the second, and anything else, level 3 or the
        // -1 placeholder, to the third. With the sample week 1,3,1,2,1,2,1 the sets get x 0,2,4,6,
        // then x 3,5, then x 1.
        for ((key, value) in fatigueDatas.withIndex()) {
            if (value == 1) {
                fatigueEntries1.add(Entry(key.toFloat(), value.toFloat()))
            } else if (value == 2) {
                fatigueEntries2.add(Entry(key.toFloat(), value.toFloat()))
            } else {
                fatigueEntries3.add(Entry(key.toFloat(), value.toFloat()))
            }
        }
        val chartFatigue = view!!.findViewById<ScatterChart>(R.id.chartFatigue)
        if (chartFatigue.data != null && chartFatigue.data.dataSetCount > 3) {
            val set1 = chartFatigue.data.getDataSetByIndex(0) as ScatterDataSet
            val set2 = chartFatigue.data.getDataSetByIndex(1) as ScatterDataSet
            val set3 = chartFatigue.data.getDataSetByIndex(2) as ScatterDataSet
            set1.values = fatigueEntries1
            set2.values = fatigueEntries2
            set3.values = fatigueEntries3
            chartFatigue.data.notifyDataChanged()
            chartFatigue.notifyDataSetChanged()
            chartFatigue.invalidate()
        } else {
            val set1 = ChartHelper.fatigueSet(fatigueEntries1)
            set1.color = Color.parseColor("#F86C64")
            val set2 = ChartHelper.fatigueSet(fatigueEntries2)
            set2.color = Color.parseColor("#ED8717")
            val set3 = ChartHelper.fatigueSet(fatigueEntries3)
            set3.color = Color.parseColor("#3AC7AE")
            val dataSets = ArrayList<IScatterDataSet>()
            dataSets.add(set1) // add the datasets
            dataSets.add(set2)
            dataSets.add(set3)
            val data = ScatterData(dataSets)
            chartFatigue.data = data
            chartFatigue.invalidate()
        }

        val moodEntries1 = ArrayList<Entry>()
        val moodEntries2 = ArrayList<Entry>()
        val moodEntries3 = ArrayList<Entry>()
        // Same three-way split as fatigue; with the sample week 1,2,1,1,3,2,1 the sets get x
        // 0,2,3,6, then x 1,5, then x 4.
        for ((key, value) in moodDatas.withIndex()) {
            if (value == 1) {
                moodEntries1.add(Entry(key.toFloat(), value.toFloat()))
            } else if (value == 2) {
                moodEntries2.add(Entry(key.toFloat(), value.toFloat()))
            } else {
                moodEntries3.add(Entry(key.toFloat(), value.toFloat()))
            }
        }
        val chartMood = view!!.findViewById<ScatterChart>(R.id.chartMood)
        if (chartMood.data != null && chartMood.data.dataSetCount > 3) {
            val set1 = chartMood.data.getDataSetByIndex(0) as ScatterDataSet
            val set2 = chartMood.data.getDataSetByIndex(1) as ScatterDataSet
            val set3 = chartMood.data.getDataSetByIndex(2) as ScatterDataSet
            set1.values = moodEntries1
            set2.values = moodEntries2
            set3.values = moodEntries3
            chartMood.data.notifyDataChanged()
            chartMood.notifyDataSetChanged()
            chartMood.invalidate()
        } else {
            val set1 = ChartHelper.moodSet(moodEntries1)
            set1.color = Color.parseColor("#FF6764")
            val set2 = ChartHelper.moodSet(moodEntries2)
            set2.color = Color.parseColor("#42CAB0")
            val set3 = ChartHelper.moodSet(moodEntries3)
            set3.color = Color.parseColor("#36A5D8")
            val dataSets = ArrayList<IScatterDataSet>()
            dataSets.add(set1) // add the datasets
            dataSets.add(set2)
            dataSets.add(set3)
            val data = ScatterData(dataSets)
            chartMood.data = data
            chartMood.invalidate()
        }
    }

    /**
     * Loads a fixed sample week into all four lists and redraws; because isSimulate stops
     * reportWeek, no response replaces these values.
     */
    private fun setSimulate() {
        sleepDatas.clear()
        sleepDatas.addAll(listOf(65, 77, 84, 61, 88, 94, 77))
        breatheDatas.clear()
        breatheDatas.addAll(listOf(1, 1, 1, 2, 1, 2, 1))
        fatigueDatas.clear()
        fatigueDatas.addAll(listOf(1, 3, 1, 2, 1, 2, 1))
        moodDatas.clear()
        moodDatas.addAll(listOf(1, 2, 1, 1, 3, 2, 1))
        showChart()
    }
}
