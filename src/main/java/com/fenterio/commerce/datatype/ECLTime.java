package com.fenterio.commerce.datatype;

/**
 * A time of day, in hours (0-23) and minutes (0-59).
 */
public class ECLTime {
    private final int hour;
    private final int minute;

    public ECLTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        return String.format("%02d:%02d", hour, minute);
    }
}
