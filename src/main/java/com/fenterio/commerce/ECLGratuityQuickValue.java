package com.fenterio.commerce;

public class ECLGratuityQuickValue {
}
