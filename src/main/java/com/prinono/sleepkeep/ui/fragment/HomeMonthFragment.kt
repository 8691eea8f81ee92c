/*
 * Shows a month of sleep reports as a line chart of daily sleep scores, scatter charts of
 * breathing, fatigue and mood levels, and an average-score panel. Four integer lists hold the
 * shared state: bindUI fills them with empty markers, reportMonth overwrites them from the server
 * reply, setSimulate swaps in generated values, and showChart turns them into chart entries. A
 * CalendarHelper chooses the month. The date dialog, the previous and next arrows, the lazy load
 * and each SnEvent all set its date, and its listener updates the header and requests the report.
 * initChart has to run before showChart because it sets the axis ranges and label formatters.
 */
package com.prinono.sleepkeep.ui.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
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

class HomeMonthFragment : BaseFragment() {

  /**
   * Assigned only in bindUI, so onLazyLoad, onSnEvent and the click handlers need bindUI to have
   * run first; reading this lateinit property earlier throws.
   */
  private lateinit var mCalendarHelper: CalendarHelper

  /**
   * Sleep score for each slot, filled in reply order, where 0 means no score; plotted on the 0 to
   * 100 axis.
   */
  private val sleepDatas = ArrayList<Int>()
  /**
   * Breathing level for each slot, with -1 marking an empty day; showChart puts only value 1 into
   * the first scatter set.
   */
  private val breatheDatas = ArrayList<Int>()
  /**
   * Fatigue and mood levels use the same -1 empty marker; showChart gives values 1 and 2 their own
   * sets and puts every other value into a third.
   */
  private val fatigueDatas = ArrayList<Int>()
  private val moodDatas = ArrayList<Int>()

  /**
   * Axis label strings read in bindUI; each formatter truncates the tick value to Int and uses it
   * as the index.
   */
  private lateinit var breatheValues: Array<String>
  private lateinit var fatigueValues: Array<String>
  private lateinit var moodValues: Array<String>

  /**
   * Copied from the parent HomeFragment in bindUI. When true, calendar changes update only the
   * header and the charts keep the generated data.
   */
  private var isSimulate = false

  override fun getLayoutId(): Int {
    return R.layout.fragment_home_month
  }

  override fun useEventBus(): Boolean {
    return true
  }

  /**
   * Resetting to today goes through the calendar listener, so each SnEvent re-requests the current
   * month.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSnEvent(event: SnEvent) {
    mCalendarHelper.setDate(Date())
  }

  /**
   * Requests the current month the first time this fragment loads.
   */
  override fun onLazyLoad() {
    mCalendarHelper.setDate(Date())
  }

  override fun bindUI(rootView: View?) {
    breatheValues = resources.getStringArray(R.array.breathe)
    fatigueValues = resources.getStringArray(R.array.fatigue)
    moodValues = resources.getStringArray(R.array.mood)

    // Clearing before refilling keeps each list at exactly 31 slots when bindUI runs again for a
    // new view; otherwise every run would append another 31.
    sleepDatas.clear();breatheDatas.clear();fatigueDatas.clear();moodDatas.clear()
    // 31 slots cover the longest month. Sleep starts at 0 and the other three start at the -1
    // empty marker.
    for (i in 1..31) {
      sleepDatas.add(0)
      breatheDatas.add(-1)
      fatigueDatas.add(-1)
      moodDatas.add(-1)
    }
    initChart()
    showChart()

    mCalendarHelper = CalendarHelper()
    mCalendarHelper.setOnCalendarChangeListener(object : CalendarHelper.OnCalendarChangeListener {
      override fun onCalendar(day: String, week: String, year: String) {
        // Any exception here is swallowed, including findViewById on a null view or a failure
        // inside reportMonth, so a date change after the view is gone does nothing.
        try {
          val tvCalendar = this@HomeMonthFragment.view!!.findViewById<TextView>(R.id.tvCalendar)
          tvCalendar.text = year
          if (isSimulate) return
          reportMonth(day)
        } catch (e: Exception) {
        }
      }
    })

    // 是否是模拟数据状态
    val parent = parentFragment as HomeFragment
    // parentFragment must be a HomeFragment, otherwise this cast throws ClassCastException.
    isSimulate = parent.isSimulate()
    if (isSimulate)
      setSimulate()
  }

  override fun bindEvent() {
    view!!.findViewById<TextView>(R.id.tvCalendar).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // The dialog's date goes through mCalendarHelper, so the header and the report follow the
        // same path as the arrow buttons.
        CalendarDialog(context)
          .setOnCalendarChangeListener(object : CalendarDialog.OnCalendarChangeListener {
            override fun onCalendar(date: Date) {
              mCalendarHelper.setDate(date)
            }
          })
          .show()
      }
    })

    // The arrows only step the helper's month; its listener then updates the header and reloads
    // the report.
    view!!.findViewById<ImageView>(R.id.ivCalendarPrev).setOnClickListener {
      mCalendarHelper.prevMonth()
    }

    view!!.findViewById<ImageView>(R.id.ivCalendarNext).setOnClickListener {
      mCalendarHelper.nextMonth()
    }
  }

  /**
   * Posts the user's serial number and the given date string as JSON. On a non-null reply it
   * updates the score panel, refills the four lists and redraws.
   */
  private fun reportMonth(date: String){
    OkGo.post<HistoryRecord4WeekVO>("https://api.sleepkeep.example/get/report/month")
      .tag(this)
      .upJson(mGson.toJson(HistoryVI(
          UserHelper.sn,
          date
      )))
      .execute(object : BOBOCallback<HistoryRecord4WeekVO>(this) {
        override fun onSuccess(result: HistoryRecord4WeekVO?) {
          if (result == null) return

          // The panel and the tvNotScore text swap visibility, so only one of them shows. An empty
          // avgsqi hides the score, otherwise avgsqi and sleepRes are shown.
          if (TextUtils.isEmpty(result.avgsqi)){
            this@HomeMonthFragment.view!!.findViewById<RelativeLayout>(R.id.layoutScore).visibility = View.GONE
            this@HomeMonthFragment.view!!.findViewById<TextView>(R.id.tvNotScore).visibility = View.VISIBLE
          } else {
            this@HomeMonthFragment.view!!.findViewById<TextView>(R.id.tvScore).text = result.avgsqi
            this@HomeMonthFragment.view!!.findViewById<TextView>(R.id.tvState).text = result.sleepRes
            this@HomeMonthFragment.view!!.findViewById<RelativeLayout>(R.id.layoutScore).visibility = View.VISIBLE
            this@HomeMonthFragment.view!!.findViewById<TextView>(R.id.tvNotScore).visibility = View.GONE
          }

          // All 31 slots go back to empty first, so days past a shorter month's reply show nothing.
          for (i in 0..30) { sleepDatas[i] = 0; breatheDatas[i] = -1; fatigueDatas[i] = -1; moodDatas[i] = -1 }

          /*
          睡眠
           */
          var idx = 0
          // Fills slots from index 0 in reply order; any entry that is not an integer string makes
          // toInt() throw.
          result.sqis.forEach {
            // Empty and "0" both store 0 here. For example, ["80","","0"] gives 80, 0, 0 in slots
            // 0 to 2.
            if (TextUtils.isEmpty(it) || it == "0")
              sleepDatas[idx] = 0
            else
              sleepDatas[idx] = it.toInt()
            idx ++
          }

          /*
          呼吸
           */
          idx = 0
          // Unlike sleep, an empty or "0" entry stores -1, so a blank day is not plotted as level
          // 0. For example, ["1","0","2"] gives 1, -1, 2.
          result.ahis.forEach {
            if (TextUtils.isEmpty(it) || it == "0")
              breatheDatas[idx] = -1
            else
              breatheDatas[idx] = it.toInt()
            idx ++
          }

          /*
          疲劳
           */
          idx = 0
          // Same rule as breathing: empty or "0" becomes -1 and any other entry is parsed.
          result.fatigueLvList.forEach {
            if (TextUtils.isEmpty(it) || it == "0")
              fatigueDatas[idx] = -1
            else
              fatigueDatas[idx] = it.toInt()
            idx ++
          }

          /*
          情绪
           */
          idx = 0
          // Same rule again for mood levels.
          result.emotionalStateList.forEach {
            if (TextUtils.isEmpty(it) || it == "0")
              moodDatas[idx] = -1
            else
              moodDatas[idx] = it.toInt()
            idx ++
          }

          // Redraws only after all four lists are refilled, so the charts never show a mix of old
          // and new slots.
          showChart()
        }
      })
  }

  /**
   * Sleep spans 0 to 100. Breathing tops out at 2.2 with two labels, while fatigue and mood top
   * out at 3.2 with three labels, just above their highest whole levels.
   */
  private fun initChart() {
    ChartHelper.setMonthChart(view!!.findViewById<LineChart>(R.id.chartSleep))
    view!!.findViewById<LineChart>(R.id.chartSleep).axisLeft.axisMinimum = 0f
    view!!.findViewById<LineChart>(R.id.chartSleep).axisLeft.axisMaximum = 100f
    view!!.findViewById<LineChart>(R.id.chartSleep).animateXY(2000, 2000)

    ChartHelper.setMonthChart(view!!.findViewById<ScatterChart>(R.id.chartBreathe))
    view!!.findViewById<ScatterChart>(R.id.chartBreathe).axisLeft.axisMinimum = 0f
    view!!.findViewById<ScatterChart>(R.id.chartBreathe).axisLeft.axisMaximum = 2.2f
    view!!.findViewById<ScatterChart>(R.id.chartBreathe).axisLeft.labelCount = 2
    view!!.findViewById<ScatterChart>(R.id.chartBreathe).axisLeft.valueFormatter =
      object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
          // For example, a tick at 1.0 reads breatheValues[1] and a tick at 2.2 truncates to index
          // 2.
          return breatheValues[value.toInt()]
        }
      }
    view!!.findViewById<ScatterChart>(R.id.chartBreathe).animateX(2000)

    ChartHelper.setMonthChart(view!!.findViewById<ScatterChart>(R.id.chartFatigue))
    view!!.findViewById<ScatterChart>(R.id.chartFatigue).axisLeft.axisMinimum = 0f
    view!!.findViewById<ScatterChart>(R.id.chartFatigue).axisLeft.axisMaximum = 3.2f
    view!!.findViewById<ScatterChart>(R.id.chartFatigue).axisLeft.labelCount = 3
    view!!.findViewById<ScatterChart>(R.id.chartFatigue).axisLeft.valueFormatter =
      object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
          return fatigueValues[value.toInt()]
        }
      }
    view!!.findViewById<ScatterChart>(R.id.chartFatigue).animateX(2000)

    ChartHelper.setMonthChart(view!!.findViewById<ScatterChart>(R.id.chartMood))
    view!!.findViewById<ScatterChart>(R.id.chartMood).axisLeft.axisMinimum = 0f
    view!!.findViewById<ScatterChart>(R.id.chartMood).axisLeft.axisMaximum = 3.2f
    view!!.findViewById<ScatterChart>(R.id.chartMood).axisLeft.labelCount = 3
    view!!.findViewById<ScatterChart>(R.id.chartMood).axisLeft.valueFormatter = object : ValueFormatter() {
      override fun getFormattedValue(value: Float): String {
        return moodValues[value.toInt()]
      }
    }
    view!!.findViewById<ScatterChart>(R.id.chartMood).animateX(2000)
  }

  /**
   * For each chart, an existing data object gets its sets' values replaced and is notified.
   * Otherwise new styled sets are built and attached.
   */
  private fun showChart() {
    /*
    睡眠
     */
    val sleepEntries = sleepDatas.mapIndexed { index: Int, value: Int -> BarEntry(index.toFloat(), value.toFloat()) }
    // The update branch swaps the first set's values, then notifyDataChanged recomputes the data
    // bounds and notifyDataSetChanged and invalidate make the chart redraw with them.
    if ((view!!.findViewById<LineChart>(R.id.chartSleep).data !== null &&
          view!!.findViewById<LineChart>(R.id.chartSleep).data.dataSetCount > 0)) {
      // BarEntry extends Entry, so these entries are accepted by the LineDataSet.
      val set = view!!.findViewById<LineChart>(R.id.chartSleep).data.getDataSetByIndex(0) as LineDataSet
      set.values = sleepEntries
      view!!.findViewById<LineChart>(R.id.chartSleep).data.notifyDataChanged()
      view!!.findViewById<LineChart>(R.id.chartSleep).notifyDataSetChanged()
      view!!.findViewById<LineChart>(R.id.chartSleep).invalidate()
    } else {
      val set = LineDataSet(sleepEntries, "")
      set.setDrawValues(false)
      // Cubic Bezier mode at intensity 0.2 draws a smoothed curve through the daily points instead
      // of straight segments.
      set.mode = LineDataSet.Mode.CUBIC_BEZIER
      set.cubicIntensity = 0.2f
      set.setDrawFilled(true)
      set.setDrawCircles(false)
      view!!.findViewById<LineChart>(R.id.chartSleep).data = LineData(set)
      view!!.findViewById<LineChart>(R.id.chartSleep).invalidate()
    }

    /*
    呼吸
     */
    val breatheDatasYES = ArrayList<Entry>()
    val breatheDatasNO = ArrayList<Entry>()
    // mapIndexed is used only for its side effects. The index becomes the x position, so each day
    // keeps its slot on the x axis. Value 1 goes to the first list and everything else, including
    // -1, goes to the second.
    breatheDatas.mapIndexed { index: Int, value: Int ->
      if (value == 1)
        breatheDatasYES.add(Entry(index.toFloat(), value.toFloat()))
      else
        breatheDatasNO.add(Entry(index.toFloat(), value.toFloat()))
    }
    if (view!!.findViewById<ScatterChart>(R.id.chartBreathe).data !== null &&
      view!!.findViewById<ScatterChart>(R.id.chartBreathe).data.dataSetCount > 2) {

      (view!!.findViewById<ScatterChart>(R.id.chartBreathe).data.getDataSetByIndex(0) as ScatterDataSet)
        .values = breatheDatasYES
      (view!!.findViewById<ScatterChart>(R.id.chartBreathe).data.getDataSetByIndex(1) as ScatterDataSet)
        .values = breatheDatasNO
      view!!.findViewById<ScatterChart>(R.id.chartBreathe).data.notifyDataChanged()
      view!!.findViewById<ScatterChart>(R.id.chartBreathe).notifyDataSetChanged()
      view!!.findViewById<ScatterChart>(R.id.chartBreathe).invalidate()
    } else {

      // Set order matters: index 0 holds the value-1 points and index 1 the rest, matching the
      // getDataSetByIndex calls in the update branch.
      val setYES = ChartHelper.breatheSet(breatheDatasYES)
      setYES.color = Color.parseColor("#FA6A61")
      setYES.scatterShapeSize = 18f
      val setNO = ChartHelper.breatheSet(breatheDatasNO)
      setNO.color = Color.parseColor("#38C8B1")
      setNO.scatterShapeSize = 18f
      val dataSets = ArrayList<IScatterDataSet>()
      dataSets.add(setYES)
      dataSets.add(setNO)
      view!!.findViewById<ScatterChart>(R.id.chartBreathe).data = ScatterData(dataSets)
      view!!.findViewById<ScatterChart>(R.id.chartBreathe).invalidate()
    }

    /*
    疲劳
     */
    val fatigueDatas1 = ArrayList<Entry>()
    val fatigueDatas2 = ArrayList<Entry>()
    val fatigueDatas3 = ArrayList<Entry>()
    // Value 1 goes to the first list, 2 to the second, and anything else to the third. For
    // example, [1,2,3,-1] puts x 0 in the first, x 1 in the second, and x 2 and x 3 in the third.
    fatigueDatas.mapIndexed { index: Int, value: Int ->
      when(value) {
        1 -> {
          fatigueDatas1.add(Entry(index.toFloat(), value.toFloat()))
        }
        2 -> {
          fatigueDatas2.add(Entry(index.toFloat(), value.toFloat()))
        }
        else -> {
          fatigueDatas3.add(Entry(index.toFloat(), value.toFloat()))
        }
      }
    }
    if (view!!.findViewById<ScatterChart>(R.id.chartFatigue).data !== null &&
      view!!.findViewById<ScatterChart>(R.id.chartFatigue).data.dataSetCount > 3) {

      (view!!.findViewById<ScatterChart>(R.id.chartFatigue).data.getDataSetByIndex(0) as ScatterDataSet)
        .values = fatigueDatas1
      (view!!.findViewById<ScatterChart>(R.id.chartFatigue).data.getDataSetByIndex(1) as ScatterDataSet)
        .values = fatigueDatas2
      (view!!.findViewById<ScatterChart>(R.id.chartFatigue).data.getDataSetByIndex(2) as ScatterDataSet)
        .values = fatigueDatas3
      view!!.findViewById<ScatterChart>(R.id.chartFatigue).data.notifyDataChanged()
      view!!.findViewById<ScatterChart>(R.id.chartFatigue).notifyDataSetChanged()
      view!!.findViewById<ScatterChart>(R.id.chartFatigue).invalidate()
    } else {

      // Sets are added in the same order as the lists, so indices 0, 1 and 2 line up with the
      // update branch.
      val setData10 = ChartHelper.fatigueSet(fatigueDatas1)
      setData10.color = Color.parseColor("#F86C64")
      setData10.scatterShapeSize = 18f
      val setData11 = ChartHelper.fatigueSet(fatigueDatas2)
      setData11.color = Color.parseColor("#ED8717")
      setData11.scatterShapeSize = 18f
      val setData12 = ChartHelper.fatigueSet(fatigueDatas3)
      setData12.color = Color.parseColor("#3AC7AE")
      setData12.scatterShapeSize = 18f
      val dataSets1 = ArrayList<IScatterDataSet>()
      dataSets1.add(setData10)
      dataSets1.add(setData11)
      dataSets1.add(setData12)
      view!!.findViewById<ScatterChart>(R.id.chartFatigue).data = ScatterData(dataSets1)
      view!!.findViewById<ScatterChart>(R.id.chartFatigue).invalidate()
    }

    /*
    情绪
     */
    val moodDatas1 = ArrayList<Entry>()
    val moodDatas2 = ArrayList<Entry>()
    val moodDatas3 = ArrayList<Entry>()
    // Same three-way split as fatigue: 1, then 2, then every other value including -1.
    moodDatas.mapIndexed { index: Int, value: Int ->
      when(value) {
        1 -> {
          moodDatas1.add(Entry(index.toFloat(), value.toFloat()))
        }
        2 -> {
          moodDatas2.add(Entry(index.toFloat(), value.toFloat()))
        }
        else -> {
          moodDatas3.add(Entry(index.toFloat(), value.toFloat()))
        }
      }
    }
    if (view!!.findViewById<ScatterChart>(R.id.chartMood).data !== null &&
          view!!.findViewById<ScatterChart>(R.id.chartMood).data.dataSetCount > 3) {

      (view!!.findViewById<ScatterChart>(R.id.chartMood).data.getDataSetByIndex(0) as ScatterDataSet)
        .values = moodDatas1
      (view!!.findViewById<ScatterChart>(R.id.chartMood).data.getDataSetByIndex(1) as ScatterDataSet)
        .values = moodDatas2
      (view!!.findViewById<ScatterChart>(R.id.chartMood).data.getDataSetByIndex(2) as ScatterDataSet)
        .values = moodDatas3
      view!!.findViewById<ScatterChart>(R.id.chartMood).data.notifyDataChanged()
      view!!.findViewById<ScatterChart>(R.id.chartMood).notifyDataSetChanged()
      view!!.findViewById<ScatterChart>(R.id.chartMood).invalidate()
    } else {

      val setData20 = ChartHelper.moodSet(moodDatas1)
      setData20.color = Color.parseColor("#FF6764")
      setData20.scatterShapeSize = 18f
      val setData21 = ChartHelper.moodSet(moodDatas2)
      setData21.color = Color.parseColor("#42CAB0")
      setData21.scatterShapeSize = 18f
      val setData22 = ChartHelper.moodSet(moodDatas3)
      setData22.color = Color.parseColor("#36A5D8")
      setData22.scatterShapeSize = 18f
      val dataSets2 = java.util.ArrayList<IScatterDataSet>()
      dataSets2.add(setData20)
      dataSets2.add(setData21)
      dataSets2.add(setData22)
      view!!.findViewById<ScatterChart>(R.id.chartMood).data = ScatterData(dataSets2)
      view!!.findViewById<ScatterChart>(R.id.chartMood).invalidate()
    }
  }

  /**
   * Replaces all four lists with 30 slots. Sleep gets 0 to 99, because Math.random() is below 1
   * and the product is truncated. The other three are fixed at 1, so their points land only in the
   * first scatter set.
   */
  private fun setSimulate(){
    sleepDatas.clear()
    breatheDatas.clear()
    fatigueDatas.clear()
    moodDatas.clear()
    for(i in 1..30) {
      sleepDatas.add((Math.random()*100).toInt())
      breatheDatas.add(1)
      fatigueDatas.add(1)
      moodDatas.add(1)
    }

    showChart()
  }
}
