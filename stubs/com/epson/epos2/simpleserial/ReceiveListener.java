package com.epson.epos2.simpleserial;

/** Stand-in for the Epson ePOS2 SDK's serial-data callback (no registry serves the SDK). */
public interface ReceiveListener {
    void onSimpleSerialReceive(SimpleSerial serialObj, byte[] data);
}
