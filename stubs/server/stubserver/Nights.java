// Stand-in for the device maker's sleep records: seed nights expanded to 30-second epochs, and the reports computed from them.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.*;

final class Nights {

    // Offsets from a night's base rates by epoch value: 0 out of bed, 2 deep, 3 light, 4 REM, 5 awake.
    private static final int[] HEART_OFF = {0, 0, -4, 0, 3, 7}, BREATH_OFF = {0, 0, -1, 0, 1, 2};

    private final Map<String, Night> nights = new HashMap<String, Night>();

    static final class Night {
        long start;
        int[] stages, heart, breath, af;
        int ahi, afTotal, deep, light, rem, awake, away, onset = -1, last, wakeCount, leaveCount, pressure;
        int minHeart, maxHeart, avgHeart, avgBreath, score, fatigue, emotion;
        Map<String, Object> heartBox, breathBox;
    }

    /** Lines "sn daysAgo HH:mm heartBase breathBase ahi afEvents stage/minutes..."; days count back from today. */
    Nights(List<String> lines, Calendar today) {
        for (String line : lines) {
            String[] t = line.trim().split("\\s+");
            if (t.length < 8 || t[0].startsWith("#")) continue;
            Night n = new Night();
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DATE, -Integer.parseInt(t[1]));
            String day = day(c);
            String[] hm = t[2].split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (c.get(Calendar.HOUR_OF_DAY) < 12) c.add(Calendar.DATE, 1);
            n.start = c.getTimeInMillis() / 1000;
            n.ahi = Integer.parseInt(t[5]);
            n.afTotal = Integer.parseInt(t[6]);
            List<Integer> epochs = new ArrayList<Integer>();
            for (int i = 7; i < t.length; i++) {
                String[] seg = t[i].split("/");
                for (int k = 2 * Integer.parseInt(seg[1]); k > 0; k--) epochs.add(Integer.parseInt(seg[0]));
            }
            int size = epochs.size();
            n.stages = new int[size];
            n.heart = new int[size];
            n.breath = new int[size];
            n.af = new int[(size + 29) / 30];
            Random rnd = new Random(line.trim().hashCode());
            for (int i = 0; i < size; i++) {
                int s = n.stages[i] = epochs.get(i);
                if (s == 0) continue;
                n.heart[i] = Integer.parseInt(t[3]) + HEART_OFF[s] + (int) Math.round(rnd.nextGaussian() * 2);
                n.breath[i] = Integer.parseInt(t[4]) + BREATH_OFF[s] + (int) Math.round(rnd.nextGaussian());
            }
            for (int k = 0; k < n.afTotal; k++) n.af[rnd.nextInt(n.af.length)]++;
            summarize(n);
            nights.put(t[0] + " " + day, n);
        }
    }

    /** The night that starts on the evening of day (yyyy-MM-dd), or null. */
    Night find(String sn, String day) {
        return nights.get(sn + " " + day);
    }

    private static void summarize(Night n) {
        int[] s = n.stages;
        for (int i = 0; i < s.length; i++) {
            if (s[i] >= 2 && s[i] <= 4) {
                if (n.onset < 0) n.onset = i;
                n.last = i;
            }
            if (s[i] == 2) n.deep++;
            else if (s[i] == 3) n.light++;
            else if (s[i] == 4) n.rem++;
            else if (s[i] == 5) n.awake++;
            else n.away++;
            boolean change = i > 0 && s[i] != s[i - 1];
            if (change) n.pressure++;
            if ((i == 0 || change) && s[i] == 0) n.leaveCount++;
            if ((i == 0 || change) && s[i] == 5 && n.onset >= 0) n.wakeCount++;
        }
        if (s.length > 0 && s[s.length - 1] == 5 && n.onset >= 0) n.wakeCount--;
        int wakeAfterOnset = 0;
        for (int i = Math.max(n.onset, 0); i <= n.last; i++) if (s[i] == 5) wakeAfterOnset++;
        n.heartBox = data4k(n.heart, 0, s.length);
        n.breathBox = data4k(n.breath, 0, s.length);
        n.minHeart = (Integer) n.heartBox.get("min");
        n.maxHeart = (Integer) n.heartBox.get("max");
        n.avgHeart = average(n.heart);
        n.avgBreath = average(n.breath);
        double inBed = Math.max(1, s.length - n.away), sleepMin = (n.deep + n.light + n.rem) / 2.0;
        double score = 100 - Math.max(0, 420 - sleepMin) / 6 - Math.max(0, 15 - n.deep * 100 / inBed) * 1.5
                - Math.max(0, 15 - n.rem * 100 / inBed) - wakeAfterOnset / 6.0 - n.wakeCount * 2 - n.leaveCount * 3
                - Math.max(0, n.ahi - 5) * 1.5;
        n.score = (int) Math.max(30, Math.min(100, Math.round(score)));
        n.fatigue = n.score >= 80 ? 3 : n.score >= 65 ? 2 : 1;
        n.emotion = n.avgHeart >= 70 ? 1 : n.score >= 75 ? 2 : 3;
    }

    /** SleepReportRes of one night. */
    Map<String, Object> report(Night n) {
        int inBed = Math.max(1, n.stages.length - n.away), sleepMin = (n.deep + n.light + n.rem) / 2;
        long end = n.start + n.stages.length * 30L;
        List<Integer> dataset = new ArrayList<Integer>();
        for (int s : n.stages) dataset.add(s == 0 ? 5 : s);
        long deep = Math.round(n.deep * 100.0 / inBed), light = Math.round(n.light * 100.0 / inBed);
        long rem = Math.round(n.rem * 100.0 / inBed);
        String heartText = String.format(Locale.ROOT, "夜间平均心率%d次/分，最低%d次/分，最高%d次/分，%s%s", n.avgHeart, n.minHeart,
                n.maxHeart, n.avgHeart < 50 ? "偏低，建议咨询医生。" : n.avgHeart > 80 ? "偏高，注意休息。" : "处于正常范围。",
                n.afTotal > 0 ? "监测到" + n.afTotal + "次心律不齐。" : "");
        String sleepText = "本次睡眠" + duration(sleepMin) + "，深睡占" + deep + "%，夜间清醒" + n.wakeCount + "次，离床"
                + n.leaveCount + "次，睡眠质量" + level(n.score) + "。";
        return map("ahi", n.ahi, "ahiType", n.ahi >= 5 ? 1 : 2, "averageheart", n.avgHeart,
                "boxpolt4weekandmonth4breath", n.breathBox, "boxpolt4weekandmonth4heart", n.heartBox, "dataset", dataset,
                "deepSleep", duration(n.deep / 2), "deepType", range(deep, 15, 30), "emotionalState", n.emotion,
                "endHour", hour(end), "endTimeStamp", end, "fatigueLv", n.fatigue, "heartInterpretation", heartText,
                "leaveCount", n.leaveCount, "leaveTime", duration(n.away / 2), "lightSleep", duration(n.light / 2),
                "ligthType", range(light, 40, 60), "maxheart", n.maxHeart, "minheart", n.minHeart,
                "percentdeep", "" + deep, "percentlight", "" + light, "percentrem", "" + rem,
                "percentwake", "" + Math.max(0, 100 - deep - light - rem), "pressure", n.pressure,
                "remSleep", duration(n.rem / 2), "remType", range(rem, 15, 25), "sleepInterpretation", sleepText,
                "sleepLongTime", duration(sleepMin), "sleepQuality", "" + n.score, "sleepTime", sleepMin,
                "sleepTimeStamp", n.start + Math.max(n.onset, 0) * 30L,
                "sleeptype", n.score >= 90 ? 1 : n.score >= 75 ? 2 : n.score >= 60 ? 3 : 4, "startHour", hour(n.start),
                "startTimeStamp", n.start, "wakeCount", n.wakeCount, "wakeTime", n.awake / 2);
    }

    /** Boxplot4day: heart-rate quartiles per 15 minutes. */
    Map<String, Object> boxplot(Night n) {
        List<Map<String, Object>> boxes = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < n.stages.length; i += 30) boxes.add(data4k(n.heart, i, Math.min(i + 30, n.stages.length)));
        return map("data4ks", boxes, "startTimeStamp", n.start);
    }

    /** AfVO: irregular-heartbeat events per 15 minutes. */
    Map<String, Object> af(Night n) {
        List<Integer> afs = new ArrayList<Integer>();
        for (int a : n.af) afs.add(a);
        return map("startTimeStamp", n.start, "afs", afs);
    }

    /** HistoryRecord4WeekVO over the given days, one entry a day from first. */
    Map<String, Object> history(String sn, Calendar first, int days) {
        List<String> sqis = new ArrayList<String>(), ahis = new ArrayList<String>(), press = new ArrayList<String>();
        List<String> fatigue = new ArrayList<String>(), emotion = new ArrayList<String>();
        List<Object> heart = new ArrayList<Object>(), breath = new ArrayList<Object>();
        int count = 0, sqi = 0, ahi = 0, hr = 0, br = 0, pr = 0, sleep = 0, deep = 0, max = 0, min = 100;
        Calendar c = (Calendar) first.clone();
        for (int i = 0; i < days; i++, c.add(Calendar.DATE, 1)) {
            Night n = find(sn, day(c));
            boolean none = n == null;
            sqis.add(none ? "" : "" + n.score);
            ahis.add(none ? "" : n.ahi >= 5 ? "1" : "2");
            press.add(none ? "" : "" + n.pressure);
            fatigue.add(none ? "" : "" + n.fatigue);
            emotion.add(none ? "" : "" + n.emotion);
            heart.add(none ? data4k(new int[0], 0, 0) : n.heartBox);
            breath.add(none ? data4k(new int[0], 0, 0) : n.breathBox);
            if (none) continue;
            count++;
            sqi += n.score;
            ahi += n.ahi;
            hr += n.avgHeart;
            br += n.avgBreath;
            pr += n.pressure;
            sleep += (n.deep + n.light + n.rem) / 2;
            deep += n.deep * 100 / Math.max(1, n.deep + n.light + n.rem);
            max = Math.max(max, n.score);
            min = Math.min(min, n.score);
        }
        StringBuilder advice = new StringBuilder();
        if (count > 0 && sleep / count < 420) advice.append("睡眠时间偏短，建议提前上床，保证7小时以上睡眠。");
        if (count > 0 && deep / count < 15) advice.append("深睡比例偏低，睡前避免剧烈运动和咖啡因。");
        if (count > 0 && ahi / count >= 5) advice.append("夜间呼吸暂停偏多，建议关注呼吸健康，必要时就医。");
        if (count > 0 && advice.length() == 0) advice.append("睡眠状况良好，请继续保持规律作息。");
        return map("ahis", ahis, "avgAhi", avg(ahi, count), "avgBreath", avg(br, count), "avgHeart", avg(hr, count),
                "avgPress", avg(pr, count), "avgsqi", avg(sqi, count), "boxPlot4Breath4WeekAndMonth", breath,
                "boxPlot4Heart4WeekAndMonth", heart, "emotionalStateList", emotion, "fatigueLvList", fatigue,
                "maxsqi", count == 0 ? "" : "" + max, "minsqi", count == 0 ? "" : "" + min, "press", press,
                "sleepRes", count == 0 ? "" : level(Math.round((float) sqi / count)),
                "sleepSuggestion", advice.toString(), "sqis", sqis);
    }

    /** Data4k of the non-zero values in v[from, to); all zero when there are none. */
    private static Map<String, Object> data4k(int[] v, int from, int to) {
        int[] x = new int[to - from];
        int k = 0;
        for (int i = from; i < to; i++) if (v[i] > 0) x[k++] = v[i];
        x = Arrays.copyOf(x, k);
        Arrays.sort(x);
        return map("min", k == 0 ? 0 : x[0], "max", k == 0 ? 0 : x[k - 1],
                "q1", quantile(x, 0.25), "q2", quantile(x, 0.5), "q3", quantile(x, 0.75));
    }

    private static double quantile(int[] x, double p) {
        if (x.length == 0) return 0;
        double pos = p * (x.length - 1);
        int i = (int) pos;
        double q = i + 1 < x.length ? x[i] + (pos - i) * (x[i + 1] - x[i]) : x[i];
        return Math.round(q * 10) / 10.0;
    }

    private static int average(int[] v) {
        int sum = 0, k = 0;
        for (int x : v) if (x > 0) { sum += x; k++; }
        return k == 0 ? 0 : Math.round((float) sum / k);
    }

    private static String avg(int sum, int count) {
        return count == 0 ? "" : "" + Math.round((float) sum / count);
    }

    private static String level(int score) {
        return score >= 90 ? "优" : score >= 75 ? "良" : score >= 60 ? "中" : "差";
    }

    private static String range(long percent, int low, int high) {
        return percent < low ? "偏低" : percent > high ? "偏高" : "正常";
    }

    private static String duration(int minutes) {
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分" : minutes + "分";
    }

    private static long hour(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
