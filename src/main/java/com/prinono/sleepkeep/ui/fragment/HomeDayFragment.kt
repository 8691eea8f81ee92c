/*
 * Shows one night's sleep report as a list of up to three items: the report with its stage chart,
 * a heart-rate chart per quarter hour, and an AF bar chart, with the score animated in a ring
 * above. Each calendar change posts the day and the current sn to the report endpoint. A night
 * with a report fills the list at once, with empty heart and AF items that updateItem fills when
 * their own requests answer. In simulate mode, which is read from the parent HomeFragment, built
 * sample data replaces every request. Every request is tagged with the fragment, so a new day, or
 * the base class's onDestroy, cancels it.
 */
package com.prinono.sleepkeep.ui.fragment

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.charts.*
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.*
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.lzy.okgo.OkGo
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.BOBOCallback
import com.prinono.sleepkeep.entity.*
import com.prinono.sleepkeep.event.SnEvent
import com.prinono.sleepkeep.support.BaseFragment
import com.prinono.sleepkeep.uitls.CalendarHelper
import com.prinono.sleepkeep.uitls.UserHelper
import kotlinx.android.synthetic.main.fragment_home_day.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

/**
 * 首页单天报告：睡眠评分、睡眠分期、心率箱线图和心律不齐。
 */
class HomeDayFragment : BaseFragment() {

    /**
     * The item types serve both as the adapter's layout keys and as the key updateItem searches
     * for; endpoint paths are appended to URL.
     */
    companion object {
        const val TYPE_REPORT = 1
        const val TYPE_HEART = 2
        const val TYPE_AF = 3
        private const val URL = "http://api.vendor.example/get/"
    }

    /** Also used by HomeDayClickListener. */
    lateinit var mCalendarHelper: CalendarHelper

    private lateinit var mAdapter: DayAdapter

    /**
     * Set once in bindUI from the parent; while it is true, calendar changes never reach
     * reportDay.
     */
    private var isSimulate = false

    override fun getLayoutId() = R.layout.fragment_home_day

    override fun useEventBus() = true

    /**
     * A new device puts the calendar back on today; reportDay reads UserHelper.sn afresh on each
     * call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSnEvent(event: SnEvent) {
        mCalendarHelper.setDate(Date())
    }

    /**
     * This runs the first time the page is both prepared and visible. mCalendarHelper already
     * exists here, because bindUI runs in onViewCreated, before onActivityCreated.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        mCalendarHelper.setDate(Date())
    }

    override fun bindUI(rootView: View?) {
        mAdapter = DayAdapter(resources.getStringArray(R.array.day_stages))
        rvDay.layoutManager = LinearLayoutManager(rvDay.context)
        rvDay.adapter = mAdapter
        circleScore.setMaxNum(100f)
        circleScore.setTextView(tvScore)
        circleScore.setOnAnimationListener(DayCircleAnimationListener())

        mCalendarHelper = CalendarHelper()
        mCalendarHelper.setOnCalendarChangeListener(object : CalendarHelper.OnCalendarChangeListener {
            override fun onCalendar(day: String, week: String, year: String) {
                if (view == null) return
                tvCalendar.text = day
                // In simulate mode only the label changes; the sample data stays.
                if (!isSimulate) reportDay(day)
            }
        })
        // The parent must be a HomeFragment; the cast throws otherwise.
        isSimulate = (parentFragment as HomeFragment).isSimulate()
        if (isSimulate) setSimulate()
    }

    override fun bindEvent() {
        // HomeDayClickListener gets this fragment and uses its mCalendarHelper.
        tvCalendar.setOnClickListener(HomeDayClickListener(this))
        ivCalendarPrev.setOnClickListener { mCalendarHelper.prevDate() }
        ivCalendarNext.setOnClickListener { mCalendarHelper.nextDate() }
    }

    /**
     * Clears the page, then asks for the night's report; only a night with a record asks for its
     * heart boxplot and AF counts, which fill their items when they come. A new day cancels the
     * requests still pending for the one before.
     */
    private fun reportDay(day: String) {
        OkGo.getInstance().cancelTag(this)
        layoutScore.visibility = View.GONE
        tvNotData.visibility = View.GONE
        // Emptying the list first means a stale heart or AF answer finds no item in updateItem.
        mAdapter.setNewData(null)
        // One body serves all three endpoints: the sn and the day string from the calendar.
        val body = mGson.toJson(HistoryVI(UserHelper.sn, day))
        OkGo.post<SleepReportRes>(URL + "report/day").tag(this).upJson(body)
            .execute(object : BOBOCallback<SleepReportRes>(this) {
                override fun onSuccess(res: SleepReportRes?) {
                    if (view == null) return
                    showReport(res, null, null)
                    if (res == null) return
                    // Sent only after showReport has added the empty heart and AF items, so
                    // updateItem finds them whichever request answers first. The tag and the
                    // callback owner are the fragment, not the inner callback that this would name
                    // here.
                    OkGo.post<Boxplot4day>(URL + "boxplot/day").tag(this@HomeDayFragment).upJson(body)
                        .execute(object : BOBOCallback<Boxplot4day>(this@HomeDayFragment) {
                            override fun onSuccess(vo: Boxplot4day?) = updateItem(TYPE_HEART) { it.boxplot4day = vo }
                        })
                    OkGo.post<AfVO>(URL + "af/day").tag(this@HomeDayFragment).upJson(body)
                        .execute(object : BOBOCallback<AfVO>(this@HomeDayFragment) {
                            override fun onSuccess(vo: AfVO?) = updateItem(TYPE_AF) { it.afVO = vo }
                        })
                }
            })
    }

    /** No report: the no-data text and an empty list. Otherwise the score and the three items. */
    private fun showReport(res: SleepReportRes?, box: Boxplot4day?, af: AfVO?) {
        tvNotData.visibility = if (res == null) View.VISIBLE else View.GONE
        layoutScore.visibility = if (res == null) View.GONE else View.VISIBLE
        if (res == null) return mAdapter.setNewData(null)
        // sleepQuality is text, and anything that is not a number shows as 0. A value of "86"
        // fills 86 of the 100 set in bindUI, animated over 2000 ms.
        circleScore.setProgressNum(res.sleepQuality.toFloatOrNull() ?: 0f, 2000)
        val heart = HomeDayEntity(TYPE_HEART)
        heart.boxplot4day = box
        val afItem = HomeDayEntity(TYPE_AF)
        afItem.afVO = af
        // A report always comes with heart and AF items, even with null data, so their charts stay
        // empty until updateItem fills them.
        mAdapter.setNewData(mutableListOf(HomeDayEntity(TYPE_REPORT, res), heart, afItem))
    }

    private fun updateItem(type: Int, update: (HomeDayEntity) -> Unit) {
        if (view == null) return
        // Finds the item by type rather than position. With the list emptied by a day change,
        // index is -1 and the answer is dropped.
        val index = mAdapter.data.indexOfFirst { it.itemType == type }
        if (index < 0) return
        update(mAdapter.data[index])
        // Rebinds only that row, and convert rebuilds its chart.
        mAdapter.notifyItemChanged(index)
    }

    /** Sample night of 8 hours in 90-minute cycles of light, deep, light, REM, awake. */
    private fun setSimulate() {
        val t = 1577890800L // 2020-01-01 23:00 +08:00, in seconds
        // 960 points over 8 hours make each point 30 s. Every 180 points (90 min) give light 20,
        // deep 50, light 60, REM 40 and awake 10, which is 10, 25, 30, 20 and 5 minutes.
        val stages = List(960) { val p = it % 180; if (p < 20) 3 else if (p < 70) 2 else if (p < 130) 3 else if (p < 170) 4 else 5 }
        val k = Data4k(55, 78, 60.0, 64.0, 69.0)
        // Positional, in SleepReportRes's order; shown: dataset, deep/light/REM, sleepLongTime, sleepQuality, startTimeStamp, wakeCount.
        val res = SleepReportRes(3, 1, 64, Data4k(12, 20, 14.0, 16.0, 18.0), k, stages, "2小时13分", "1", 1,
            7, t + 28800, 1, "", 0, "0", "4小时0分", "1", 78, 55, "28", "50", "18", "4", 1, "1小时27分", "1",
            "", "7小时40分", "86", t, t, 1, 23, t, 5, t + 28800)
        // 32 quarter hours cover the same 8 hours. The varying fields cycle with the index, so the
        // lines are not flat.
        val box = Boxplot4day(List(32) { Data4k(55 + it % 4, 72 + it % 6, 60.0, 63.0 + it % 5, 67.0) }, t)
        // The AF counts are non-zero only at indices 3, 10, 17, 24 and 31, with 1, 2, 3, 1 and 2
        // episodes.
        showReport(res, box, AfVO(t, List(32) { if (it % 7 == 3) 1 + it % 3 else 0 }))
    }

    /** One layout per item type; charts are set up again on every bind. */
    private class DayAdapter(private val stages: Array<String>) :
        BaseMultiItemQuickAdapter<HomeDayEntity, BaseViewHolder>(null) {

        init {
            addItemType(TYPE_REPORT, R.layout.item_day_report)
            addItemType(TYPE_HEART, R.layout.item_day_heart)
            addItemType(TYPE_AF, R.layout.item_day_af)
        }

        override fun convert(helper: BaseViewHolder?, item: HomeDayEntity?) {
            if (helper == null || item == null) return
            when (item.itemType) {
                TYPE_REPORT -> {
                    val res = item.sleepReportRes
                    val chart = helper.getView<LineChart>(R.id.chartStage)
                    setup(chart, ThirtySecondTimeFormatter(res.startTimeStamp))
                    // Stages 2..5 (deep, light, REM, awake), one label each.
                    chart.axisLeft.apply { axisMinimum = 2f; axisMaximum = 5f; labelCount = 3 }
                    chart.axisLeft.valueFormatter = YValueFormatter(stages)
                    // One point per stored stage value, at its index, plotted against the 2-to-5
                    // axis.
                    chart.data = LineData(line(res.dataset.map { it.toDouble() }, "#5C29F3"))
                    val context = helper.itemView.context
                    helper.setText(R.id.tvSleepTime, context.getString(R.string.day_sleep_time, res.sleepLongTime))
                    helper.setText(R.id.tvDeepSleep, context.getString(R.string.day_deep_sleep, res.deepSleep))
                    helper.setText(R.id.tvLightSleep, context.getString(R.string.day_light_sleep, res.lightSleep))
                    helper.setText(R.id.tvRemSleep, context.getString(R.string.day_rem_sleep, res.remSleep))
                    helper.setText(R.id.tvWakeCount, context.getString(R.string.day_wake_count, res.wakeCount))
                }
                TYPE_HEART -> {
                    // Median per quarter hour between lighter min and max lines.
                    val box = item.boxplot4day
                    val chart = helper.getView<LineChart>(R.id.chartHeart)
                    // Without a boxplot, the axis formatter starts at 0 and the chart gets no
                    // data.
                    setup(chart, FifteenMinuteTimeFormatter(box?.startTimeStamp ?: 0))
                    chart.data = if (box == null) null else LineData(
                        line(box.data4ks.map { it.max.toDouble() }, "#FFB4AE"),
                        line(box.data4ks.map { it.q2 }, "#FF392A"),
                        line(box.data4ks.map { it.min.toDouble() }, "#FFB4AE"))
                }
                TYPE_AF -> {
                    val af = item.afVO
                    val chart = helper.getView<BarChart>(R.id.chartAf)
                    setup(chart, FifteenMinuteTimeFormatter2(af?.startTimeStamp ?: 0))
                    chart.axisLeft.axisMinimum = 0f
                    // Without AF counts, the chart is cleared and convert returns; a later
                    // updateItem binds the row again with data.
                    if (af == null) return chart.setData(null)
                    // Bar i is the count for the i-th quarter hour after startTimeStamp.
                    val set = BarDataSet(af.afs.mapIndexed { i, n -> BarEntry(i.toFloat(), n.toFloat()) }, "")
                    set.color = Color.parseColor("#ED8717")
                    set.setDrawValues(false)
                    chart.data = BarData(listOf<IBarDataSet>(set))
                }
            }
        }

        /**
         * Gives every chart the same look: no description, legend, touch input or right axis, and
         * an x axis at the bottom with about four labels from the given time formatter.
         */
        private fun setup(chart: BarLineChartBase<*>, xFormatter: ValueFormatter) {
            chart.description.isEnabled = false
            chart.legend.isEnabled = false
            chart.setTouchEnabled(false)
            chart.axisRight.isEnabled = false
            chart.xAxis.apply { position = XAxis.XAxisPosition.BOTTOM; labelCount = 4; valueFormatter = xFormatter }
        }

        /** Values at x = 0, 1, 2, ... */
        private fun line(values: List<Double>, color: String): LineDataSet {
            val set = LineDataSet(values.mapIndexed { i, v -> Entry(i.toFloat(), v.toFloat()) }, "")
            set.color = Color.parseColor(color)
            set.setDrawValues(false)
            set.setDrawCircles(false)
            return set
        }
    }
}
