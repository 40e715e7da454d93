package com.fenterio.terminal.ingenico.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Times of day as the reader reports them ("HHmm", "HHmmss"), compared with the host's clock. */
public class TimeUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Milliseconds since midnight of a time of day in the given format. */
    public static long parseTime(String time, String format) throws ParseException {
        if (time == null) {
            throw new ParseException("no time", 0);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(format).parse(time.trim()));
        return millisOfDay(calendar);
    }

    /** How far the reader's time of day is ahead of the host's, in milliseconds. */
    public static long getTimeDiffMillis(String terminalTime, String format) throws ParseException {
        return parseTime(terminalTime, format) - millisOfDay(Calendar.getInstance());
    }

    /** Milliseconds from terminalTime until time, both times of day; a time already past is taken as tomorrow's. */
    public static long getTimeDifference(String time, String terminalTime, String format) throws ParseException {
        long difference = parseTime(time, format) - parseTime(terminalTime, format);
        return difference < 0 ? difference + DAY_MS : difference;
    }

    /** The same time of day on the day the date's day starts from, so shifting across midnight wraps. */
    public static Date normalizeDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long millisOfDay = millisOfDay(calendar);
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTimeInMillis() + millisOfDay);
    }

    /** A moment read in the host's time zone; Date holds the instant, so it is returned as it is. */
    public static Date toLocalTime(Date date) {
        return date;
    }

    private static long millisOfDay(Calendar calendar) {
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
    }
}
