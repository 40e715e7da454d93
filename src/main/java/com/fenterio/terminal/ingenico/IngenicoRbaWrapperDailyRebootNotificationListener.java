package com.fenterio.terminal.ingenico;

public interface IngenicoRbaWrapperDailyRebootNotificationListener { //GEN
    void onCardReaderWillPerformDailyReboot(long p0);
    void onCardReaderWillReconnect();
}
