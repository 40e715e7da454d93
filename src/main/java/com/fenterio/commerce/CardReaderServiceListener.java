package com.fenterio.commerce;

public interface CardReaderServiceListener {
    default void cardReaderServiceDidStart() {}
    default void cardReaderServiceDidStop() {}
}
