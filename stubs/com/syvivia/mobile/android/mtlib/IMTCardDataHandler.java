package com.syvivia.mobile.android.mtlib;

/** Stand-in for the card reader SDK's card-data input side (no registry serves the SDK). */
public interface IMTCardDataHandler {
    void setSOM(byte[] SOM);

    void setEOM(byte[] EOM);

    void setFS(byte FS);

    void clearData();

    boolean isDataReady();

    void setData(byte[] bytes);

    void handleData(byte[] bytes);

    byte[] getData();

    void clearBuffers();

    void setDataThreshold(int threshold);
}
