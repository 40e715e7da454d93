package com.fenterio.commerce;

public class ECLDimension {
    public ECLDimension(int p0, int p1) { }
}
