/*
 * Contract with two operations, read and close, for a card reader.
 */
package com.bellera.app.invokekozen.swipereader.listeners;

public interface CardReader {
    void read();

    void close();
}
