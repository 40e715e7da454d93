package com.fenterio.commerce;

public enum ECLTransactionMode {
    ICC_FALLBACK_TO_SWIPE_MODE;
}
