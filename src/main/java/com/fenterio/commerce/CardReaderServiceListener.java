package com.fenterio.commerce;

public interface CardReaderServiceListener { //GEN
    void cardReaderServiceDidStart();
    void cardReaderServiceDidStop();
}
