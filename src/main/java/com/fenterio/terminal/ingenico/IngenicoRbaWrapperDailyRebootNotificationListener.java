package com.fenterio.terminal.ingenico;

public interface IngenicoRbaWrapperDailyRebootNotificationListener {
    default void onCardReaderWillPerformDailyReboot(long p0) {}
    default void onCardReaderWillReconnect() {}
}
