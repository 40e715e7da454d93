package com.fenterio.commerce;

public enum ECLTransactionMode { //GEN
    ICC_FALLBACK_TO_SWIPE_MODE;
}
