package com.fenterio.commerce;

public class ECLDimension {
    public ECLDimension(int width, int height) { }
}
