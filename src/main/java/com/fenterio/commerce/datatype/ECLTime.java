package com.fenterio.commerce.datatype;

public class ECLTime {
    private Object hour;
    public Object getHour() { return hour; } //GEN??
    private Object minute;
    public Object getMinute() { return minute; } //GEN??
    public ECLTime(int p0, int p1) { } //GEN
}
