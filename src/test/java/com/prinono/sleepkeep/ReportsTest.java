/*
 * Tests the day, week and month report pages of HomeFragment, the main screen's tabs and person
 * switch, demo mode, and the calendar, axis label and placeholder logic behind them. Expected
 * values come from the server's own answer: maker posts the same sn and date straight to
 * /get/<api>, and checkReport compares score, state and every day's chart point with it, using ph
 * for the placeholder a page draws on a missing day. page switches the inner tab by its label and
 * returns that child fragment's view, and y reads a chart point by its x.
 */
package com.prinono.sleepkeep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.*;
import com.prinono.sleepkeep.entity.HomeDayEntity;
import com.prinono.sleepkeep.ui.*;
import com.prinono.sleepkeep.ui.fragment.*;
import com.prinono.sleepkeep.uitls.*;
import java.time.*;
import java.util.*;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class ReportsTest extends AppTest {
    /**
     * Shared by all tests for the expected calendar labels.
     */
    static LocalDate today = LocalDate.now();

    /**
     * First fragment of type c among those fm currently holds, or null.
     */
    static <T> T frag(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    static Fragment home(FragmentActivity a) { return frag(a.getSupportFragmentManager(), HomeFragment.class); }

    /**
     * Idles 100 ms so the pager settles before the child fragment is looked up in HomeFragment's
     * child manager.
     */
    static View page(FragmentActivity a, int tab, Class<? extends Fragment> c) {
        click(home(a).getView().findViewById(R.id.tabs), a.getString(tab));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return frag(home(a).getChildFragmentManager(), c).getView();
    }

    static TextView tv(View v, int id) { return v.findViewById(id); }

    static String text(View v, int id) { return tv(v, id).getText().toString(); }

    /**
     * Scans every data set for an entry at exactly x; NaN when there is none, which no
     * assertEquals with delta 0 accepts.
     */
    static float y(View v, int id, int x) {
        for (Object s : ((Chart<?>) v.findViewById(id)).getData().getDataSets())
            for (int i = 0; i < ((IDataSet<?>) s).getEntryCount(); i++) {
                Entry e = ((IDataSet<?>) s).getEntryForIndex(i);
                if (e.getX() == x) return e.getY();
            }
        return Float.NaN;
    }

    /**
     * Monday to Sunday of d's week: 2019-01-06 is a Sunday, so it gives 2018-12-31---2019-01-06.
     */
    static String week(LocalDate d) {
        LocalDate m = d.with(DayOfWeek.MONDAY);
        return m + "---" + m.plusDays(6);
    }

    /**
     * The DatePicker is the first child of the confirm button's parent; its months are 0-based,
     * hence the -1.
     */
    static void pick(View label, LocalDate d) {
        label.performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) ((ViewGroup) ((TextView) findText(root, "确定")).getParent()).getChildAt(0)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(root, "确定");
    }

    /**
     * Posts without a token and returns the whole response; callers take data or apiAccount from
     * it.
     */
    JsonObject maker(String api, String sn, LocalDate d) throws Exception {
        return JsonParser.parseString(post("/get/" + api, RequestBody.create(MediaType.parse("application/json"),
                "{\"sn\":\"" + sn + "\",\"date\":\"" + d + "\"}"), null)).getAsJsonObject();
    }

    /**
     * The value at i, or ph when the list is shorter or the entry is empty or "0": ["0","","2"]
     * gives ph, ph, 2.
     */
    static int ph(JsonArray a, int i, int ph) {
        String s = i < a.size() ? a.get(i).getAsString() : "";
        return s.isEmpty() || s.equals("0") ? ph : Integer.parseInt(s);
    }

    /**
     * An empty avgsqi must show the no-score view instead; otherwise score and state must match.
     * Sleep points use sleepPh, -10 on week and 0 on month, and the other three charts use -1.
     */
    void checkReport(View p, String api, String sn, LocalDate d, int days, int sleepPh) throws Exception {
        JsonObject r = maker(api, sn, d).getAsJsonObject("data");
        String avg = r.get("avgsqi").getAsString();
        await(() -> avg.isEmpty() ? tv(p, R.id.tvNotScore).isShown() : avg.equals(text(p, R.id.tvScore)) && tv(p, R.id.tvScore).isShown());
        if (!avg.isEmpty()) assertEquals(r.get("sleepRes").getAsString(), text(p, R.id.tvState));
        for (int i = 0; i < days; i++) {
            assertEquals(ph(r.getAsJsonArray("sqis"), i, sleepPh), y(p, R.id.chartSleep, i), 0);
            assertEquals(ph(r.getAsJsonArray("ahis"), i, -1), y(p, R.id.chartBreathe, i), 0);
            assertEquals(ph(r.getAsJsonArray("fatigueLvList"), i, -1), y(p, R.id.chartFatigue, i), 0);
            assertEquals(ph(r.getAsJsonArray("emotionalStateList"), i, -1), y(p, R.id.chartMood, i), 0);
        }
    }

    // Main screen: tabs, no-person toast, person popup switches device, Mine and week follow (device change).
    @Test
    public void mainScreen() throws Exception {
        // No device bound yet: the day page shows no data, and the user icon toasts instead of
        // opening a popup, which must not exist.
        signIn("13800000001");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        await(() -> tv(page(m, R.string.tab_day, HomeDayFragment.class), R.id.tvNotData).isShown());
        home(m).getView().findViewById(R.id.ivUser).performClick();
        assertEquals(m.getString(R.string.msg_not_data), ShadowToast.getTextOfLatestToast());
        assertNull(m.getUserPopup());

        // Bob is bound first and Ann then becomes current, so popup entry 0 is Bob.
        bind("SK20190002", "Bob");
        bind("SK20190001", "Ann");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        await(() -> a.getUserPopup() != null);
        ViewPager pager = a.findViewById(R.id.pager);
        // The tab bar is the pager's sibling; tabs are clicked from last to first so each click
        // moves the page, and the selected label gets a top drawable.
        View tabs = ((ViewGroup) pager.getParent()).getChildAt(1);
        String[] names = {"报告", "实时", "消息", "我的"};
        for (int i = 3; i >= 0; i--) {
            click(tabs, names[i]);
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(findText(tabs, names[i]).getCompoundDrawables()[1]);
        }
        // Each page is stepped back one period before the switch; after it all three must show
        // today's day, week and month again, and the week report reloads for Bob's device.
        View w = page(a, R.string.tab_week, HomeWeekFragment.class);
        w.findViewById(R.id.ivCalendarPrev).performClick();
        View mo = page(a, R.string.tab_month, HomeMonthFragment.class);
        mo.findViewById(R.id.ivCalendarPrev).performClick();
        View d = page(a, R.string.tab_day, HomeDayFragment.class);
        d.findViewById(R.id.ivCalendarPrev).performClick();
        home(a).getView().findViewById(R.id.ivUser).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertEquals("SK20190002", UserHelper.getSn());
        assertEquals("Bob", UserHelper.getName());
        assertEquals(today.toString(), text(d, R.id.tvCalendar));
        assertEquals(week(today), text(w, R.id.tvCalendar));
        assertEquals(today.toString().substring(0, 7), text(mo, R.id.tvCalendar));
        checkReport(w, "report/week", "SK20190002", today, 7, -10);
        click(tabs, "我的");
        assertEquals("Bob", text(frag(a.getSupportFragmentManager(), MineFragment.class).getView(), R.id.tvName));
    }

    // Week page: this week, arrows, calendar pick, server data with placeholders.
    @Test
    public void weekPage() throws Exception {
        signIn("13800000002");
        bind("SK20190001", "Ann");
        View w = page(Robolectric.setupActivity(MainActivity.class), R.string.tab_week, HomeWeekFragment.class);
        assertEquals(week(today), text(w, R.id.tvCalendar));
        w.findViewById(R.id.ivCalendarPrev).performClick();
        assertEquals(week(today.minusWeeks(1)), text(w, R.id.tvCalendar));
        checkReport(w, "report/week", "SK20190001", today.minusWeeks(1), 7, -10);
        // A Sunday, to check that it stays in the week that began on the Monday before; next then
        // steps a full week.
        LocalDate d = LocalDate.of(2019, 1, 6);
        pick(tv(w, R.id.tvCalendar), d);
        assertEquals("2018-12-31---2019-01-06", text(w, R.id.tvCalendar));
        checkReport(w, "report/week", "SK20190001", d, 7, -10);
        w.findViewById(R.id.ivCalendarNext).performClick();
        assertEquals("2019-01-07---2019-01-13", text(w, R.id.tvCalendar));
    }

    // Month page: this month, arrows, calendar pick, 31 slots from server data.
    @Test
    public void monthPage() throws Exception {
        signIn("13800000003");
        bind("SK20190001", "Ann");
        View p = page(Robolectric.setupActivity(MainActivity.class), R.string.tab_month, HomeMonthFragment.class);
        assertEquals(today.toString().substring(0, 7), text(p, R.id.tvCalendar));
        p.findViewById(R.id.ivCalendarPrev).performClick();
        assertEquals(today.minusMonths(1).toString().substring(0, 7), text(p, R.id.tvCalendar));
        // 28 days are compared since every month has them; the chart still holds 31 entries.
        checkReport(p, "report/month", "SK20190001", today.minusMonths(1), 28, 0);
        assertEquals(31, ((Chart<?>) p.findViewById(R.id.chartSleep)).getData().getDataSetByIndex(0).getEntryCount());
        pick(tv(p, R.id.tvCalendar), LocalDate.of(2019, 2, 10));
        assertEquals("2019-02", text(p, R.id.tvCalendar));
        p.findViewById(R.id.ivCalendarNext).performClick();
        assertEquals("2019-03", text(p, R.id.tvCalendar));
    }

    // Day page: today without a record, yesterday's report, heart and AF items, calendar pick.
    @Test
    public void dayPage() throws Exception {
        signIn("13800000004");
        bind("SK20190001", "Ann");
        View p = page(Robolectric.setupActivity(MainActivity.class), R.string.tab_day, HomeDayFragment.class);
        assertEquals(today.toString(), text(p, R.id.tvCalendar));
        await(() -> tv(p, R.id.tvNotData).isShown());
        p.findViewById(R.id.ivCalendarPrev).performClick();
        JsonObject r = maker("report/day", "SK20190001", today.minusDays(1)).getAsJsonObject("data");
        // Today has no record; yesterday's report shows sleepQuality with a percent sign.
        await(() -> (r.get("sleepQuality").getAsString() + "%").equals(text(p, R.id.tvScore)) && tv(p, R.id.tvScore).isShown());
        BaseQuickAdapter<HomeDayEntity, ?> ad = (BaseQuickAdapter<HomeDayEntity, ?>) ((RecyclerView) p.findViewById(R.id.rvDay)).getAdapter();
        // The adapter holds three items, the report, the boxplot and the AF item, so the await
        // needs all three with items 1 and 2 filled.
        await(() -> ad.getData().size() == 3 && ad.getData().get(1).getBoxplot4day() != null && ad.getData().get(2).getAfVO() != null);
        List<HomeDayEntity> items = ad.getData();
        assertEquals(r.get("startTimeStamp").getAsLong(), items.get(0).getSleepReportRes().getStartTimeStamp());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View it = ((RecyclerView) p.findViewById(R.id.rvDay)).getLayoutManager().findViewByPosition(0);
        assertEquals("睡眠时长：" + r.get("sleepLongTime").getAsString(), text(it, R.id.tvSleepTime));
        // Stage chart point 9 must equal entry 9 of the report's dataset.
        assertEquals(r.getAsJsonArray("dataset").get(9).getAsFloat(), y(it, R.id.chartStage, 9), 0);
        JsonObject af = maker("af/day", "SK20190001", today.minusDays(1)).getAsJsonObject("data");
        assertEquals(af.getAsJsonArray("afs").size(), items.get(2).getAfVO().getAfs().size());
        // Picking 2019-01-06 must bring back the no-data view.
        pick(tv(p, R.id.tvCalendar), LocalDate.of(2019, 1, 6));
        assertEquals("2019-01-06", text(p, R.id.tvCalendar));
        await(() -> tv(p, R.id.tvNotData).isShown());
    }

    // Demo mode: back arrow, sample data on all pages, no report requests, back closes.
    @Test
    public void demoMode() throws Exception {
        // Demo mode needs no sign-in: back arrow shown, user icon hidden, and sample points on
        // each page, 65 for week day 0 and 1 for month day 29.
        SimulateActivity s = Robolectric.setupActivity(SimulateActivity.class);
        View h = home(s).getView();
        assertTrue(h.findViewById(R.id.ivBack).isShown());
        assertFalse(h.findViewById(R.id.ivUser).isShown());
        View d = page(s, R.string.tab_day, HomeDayFragment.class);
        assertTrue(tv(d, R.id.tvScore).isShown());
        assertEquals(65, y(page(s, R.string.tab_week, HomeWeekFragment.class), R.id.chartSleep, 0), 0);
        assertEquals(1, y(page(s, R.string.tab_month, HomeMonthFragment.class), R.id.chartBreathe, 29), 0);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After 300 ms more, the server's apiAccount remaining must still be 9999, the test's sign
        // that no report request was sent.
        assertEquals(9999, maker("report/day", "", today).getAsJsonObject("apiAccount").get("remaining").getAsInt());
        h.findViewById(R.id.ivBack).performClick();
        assertTrue(s.isFinishing());
    }

    // Calendar: week steps keep Sunday in the week before; month steps clamp the day.
    @Test
    public void calendarSteps() throws Exception {
        // Each change reports day, week and month. 2019-06-16 is a Sunday, so its week begins
        // 06-10; nextWeek gives 06-23 and prevDate 06-22 in the same week. From 03-31, prevMonth
        // clamps to 02-28, whose week reaches 03-03, and nextMonth keeps day 28 instead of going
        // back to 31.
        CalendarHelper c = new CalendarHelper();
        List<String> out = new ArrayList<>();
        c.setOnCalendarChangeListener((day, wk, ym) -> out.add(day + " " + wk + " " + ym));
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
        c.setDate(f.parse("2019-06-16"));
        c.nextWeek();
        c.prevDate();
        c.setDate(f.parse("2019-03-31"));
        c.prevMonth();
        c.nextMonth();
        assertEquals(Arrays.asList("2019-06-16 2019-06-10---2019-06-16 2019-06", "2019-06-23 2019-06-17---2019-06-23 2019-06",
                "2019-06-22 2019-06-17---2019-06-23 2019-06", "2019-03-31 2019-03-25---2019-03-31 2019-03",
                "2019-02-28 2019-02-25---2019-03-03 2019-02", "2019-03-28 2019-03-25---2019-03-31 2019-03"), out);
    }

    // Day chart: time labels step from the night's start (15 min, 30 s) to the exact minute.
    @Test
    public void dayAxisLabels() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("HH:mm");
        // t is in seconds. Index 2 on the 15-minute formatters is t + 1800 s; the 30-second one
        // starts 60 s early, so index 4 lands on t + 60; each expected label uses the default time
        // zone.
        long t = 1577890860L;
        assertEquals(f.format(new Date((t + 1800) * 1000)), new FifteenMinuteTimeFormatter(t).getFormattedValue(2));
        assertEquals(f.format(new Date((t + 1800) * 1000)), new FifteenMinuteTimeFormatter2(t).getFormattedValue(2));
        assertEquals(f.format(new Date((t + 60) * 1000)), new ThirtySecondTimeFormatter(t - 60).getFormattedValue(4));
    }

    // Report parsing: turns empty and "0" days into placeholders, in week and month; a shorter month clears the last days.
    @Test
    public void reportPlaceholders() throws Exception {
        // A MockWebServer replaces the test server's base URL, set without the trailing slash. A
        // month request for the previous month gets all 31 days filled with score 71; other week
        // and month reports get three days with score 70; everything else, day reports included,
        // gets a bare code 0 answer.
        MockWebServer mock = new MockWebServer();
        String l = "[\"0\",\"\",\"2\"]", body = "{\"code\":0,\"data\":{\"avgsqi\":\"70\",\"sleepRes\":\"中\",\"sqis\":[\"0\",\"\",\"85\"],\"ahis\":" + l
                + ",\"fatigueLvList\":" + l + ",\"emotionalStateList\":" + l + "}}";
        String full = "[" + String.join(",", Collections.nCopies(31, "\"2\"")) + "]", prev = today.minusMonths(1).toString().substring(0, 7);
        String fullBody = "{\"code\":0,\"data\":{\"avgsqi\":\"71\",\"sqis\":" + full + ",\"ahis\":" + full + ",\"fatigueLvList\":" + full + ",\"emotionalStateList\":" + full + "}}";
        mock.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().endsWith("month") && r.getBody().readUtf8().contains(prev)) return new MockResponse().setBody(fullBody);
                return new MockResponse().setBody(r.getPath().contains("report/") && !r.getPath().endsWith("day") ? body : "{\"code\":0}");
            }
        });
        mock.start();
        System.setProperty("okgo.baseUrl", mock.url("").toString().replaceAll("/$", ""));
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        for (int t = 0; t < 2; t++) {
            View p = t == 0 ? page(a, R.string.tab_week, HomeWeekFragment.class) : page(a, R.string.tab_month, HomeMonthFragment.class);
            await(() -> "70".equals(text(p, R.id.tvScore)));
            // Expected points for days 0 to 2: sleep uses -10 on week and 0 on month for "0" and
            // "", then 85; the other charts use -1, -1, 2.
            float[] want = {t == 0 ? -10 : 0, t == 0 ? -10 : 0, 85, -1, -1, 2};
            for (int i = 0; i < 3; i++) {
                assertEquals(want[i], y(p, R.id.chartSleep, i), 0);
                for (int id : new int[]{R.id.chartBreathe, R.id.chartFatigue, R.id.chartMood}) assertEquals(want[i + 3], y(p, id, i), 0);
            }
        }
        // Back to the full previous month and forward again: day 30, filled with 2 before, must
        // return to its placeholder, since this month's list has only three days.
        View p = page(a, R.string.tab_month, HomeMonthFragment.class);
        p.findViewById(R.id.ivCalendarPrev).performClick();
        await(() -> "71".equals(text(p, R.id.tvScore)));
        p.findViewById(R.id.ivCalendarNext).performClick();
        await(() -> "70".equals(text(p, R.id.tvScore)));
        assertEquals(0, y(p, R.id.chartSleep, 30), 0);
        for (int id : new int[]{R.id.chartBreathe, R.id.chartFatigue, R.id.chartMood}) assertEquals(-1, y(p, id, 30), 0);
        mock.shutdown();
    }
}
