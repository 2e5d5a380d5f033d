package com.velritix.family.util;

import android.text.TextUtils;

import com.velritix.family.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day ("HH:mm"), defence sections ("HH:mm~HH:mm", as the time pickers show them) and
 * dates as the server sends them.
 */
public class DateUtil {

    /**
     * Spring Festival (first day of the lunar year) per year, as {year, month, day}.
     */
    private static final int[][] SPRING_FESTIVALS = {
            {2016, 2, 8}, {2017, 1, 28}, {2018, 2, 16}, {2019, 2, 5}, {2020, 1, 25},
            {2021, 2, 12}, {2022, 2, 1}, {2023, 1, 22}, {2024, 2, 10}, {2025, 1, 29},
            {2026, 2, 17}, {2027, 2, 6}, {2028, 1, 26}, {2029, 2, 13}, {2030, 2, 3},
            {2031, 1, 23}, {2032, 2, 11}, {2033, 1, 31}, {2034, 2, 19}, {2035, 2, 8}};

    /**
     * The time of day now, "HH:mm".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Minutes since midnight of "HH:mm" (seconds, if any, are ignored), or -1 when it isn't a time.
     */
    public static int toMinutes(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        String[] parts = time.trim().split(AppConfig.TIME_HO_SPLIT);
        if (parts.length < 2) {
            return -1;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return -1;
            }
            return hour * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The section text of a defence time: start and end as "HH:mm" joined by "~", e.g. "22:00" and
     * "08:00:00" give "22:00~08:00".
     */
    public static String getSecTime(String start, String end) {
        return toHourMinute(start) + AppConfig.TIME_SPLIT + toHourMinute(end);
    }

    /**
     * Start of a section "HH:mm~HH:mm" (the whole text when it has no "~").
     */
    public static String getStartTime(String section) {
        String[] parts = section.split(AppConfig.TIME_SPLIT);
        return toHourMinute(parts[0]);
    }

    /**
     * End of a defence section "HH:mm~HH:mm"; a section without an end ends where it starts.
     */
    public static String getDefEndTime(String section) {
        String[] parts = section.split(AppConfig.TIME_SPLIT);
        return toHourMinute(parts.length > 1 ? parts[1] : parts[0]);
    }

    /**
     * Hour of a time "HH:mm" (or of the start of a section "HH:mm~HH:mm").
     */
    public static int getStartHour(String time) {
        return toMinutes(getStartTime(time)) / 60;
    }

    /**
     * Minute of a time "HH:mm" (or of the start of a section "HH:mm~HH:mm").
     */
    public static int getStartMin(String time) {
        return toMinutes(getStartTime(time)) % 60;
    }

    /**
     * Validity of a one-year policy, e.g. "2016年05月01日至2017年04月30日" from "2016-05-01" and
     * "2017-04-30"; without an end date it ends one year after the start, the day before.
     * A start that isn't a date is shown as it came.
     */
    public static String getOneYearQun(String start, String end) {
        Date startDate = parseDay(start);
        if (startDate == null) {
            return start + AppConfig.TIME_SPLIT + (end == null ? "" : end);
        }
        Date endDate = parseDay(end);
        if (endDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            endDate = calendar.getTime();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return format.format(startDate) + "至" + format.format(endDate);
    }

    /**
     * Whether today is in the Spring Festival season: from New Year's Eve to the Lantern Festival
     * (15th day).
     */
    public static boolean isNewYear() {
        Calendar today = Calendar.getInstance();
        for (int[] day : SPRING_FESTIVALS) {
            if (day[0] != today.get(Calendar.YEAR)) {
                continue;
            }
            Calendar from = Calendar.getInstance();
            from.clear();
            from.set(day[0], day[1] - 1, day[2]);
            from.add(Calendar.DAY_OF_MONTH, -1);
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.DAY_OF_MONTH, 16);
            return !today.before(from) && today.before(to);
        }
        return false;
    }

    /**
     * A server time without its time zone, e.g. "2016-03-05T10:20:30+08:00" gives
     * "2016-03-05 10:20:30"; an empty time gives "".
     */
    public static String subTimeZone(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        String local = time.trim().replaceFirst("^(\\d{4}-\\d{2}-\\d{2})T", "$1 ");
        return local.replaceFirst("\\s*(Z|[+-]\\d{2}:?\\d{2}|(GMT|UTC)([+-]\\d{1,2}(:?\\d{2})?)?)$", "");
    }

    private static String toHourMinute(String time) {
        int minutes = toMinutes(time);
        if (minutes < 0) {
            return time == null ? "" : time.trim();
        }
        return Util.processTimeNumer(minutes / 60) + AppConfig.TIME_HO_SPLIT + Util.processMinNumer(minutes % 60);
    }

    private static Date parseDay(String day) {
        if (TextUtils.isEmpty(day) || day.trim().length() < 10) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(day.trim().substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }
}
