package com.fenterio.terminal.ingenico.util;

import java.util.Date;

public class TimeUtils {
    public static long getTimeDiffMillis(String string0, String string1) { return 0L; } //GEN
    public static Date normalizeDate(Date date) { return null; } //GEN
    public static long getTimeDifference(String string0, String string1, String string2) { return 0L; } //GEN
    public static Date toLocalTime(Date date) { return null; } //GEN??
    public static long parseTime(String string0, String string1) { return 0L; } //GEN
}
