package com.telmero.serialadapter;

import android.content.Context;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

/**
 * The USB serial port under SerialAdapter, on jSerialComm. config is "baud,dataBits,parity,stopBits",
 * for example "115200,8,0,1". Init opens the port named by the system property telmero.serial.port,
 * or else the first port the system lists.
 */
class USBPort {

    private SerialPort port;

    USBPort() throws IOException {
    }

    void Init(Context context, String config) {
        if (port != null && port.isOpen()) {
            return;
        }
        String name = System.getProperty("telmero.serial.port");
        SerialPort[] ports = name != null ? new SerialPort[]{SerialPort.getCommPort(name)} : SerialPort.getCommPorts();
        if (ports.length == 0) {
            return;
        }
        String[] parts = config.split(",");
        port = ports[0];
        port.setComPortParameters(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[3].trim()), Integer.parseInt(parts[2].trim()));
        port.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
        port.openPort();
    }

    boolean GetConnectedStatus() {
        return port != null && port.isOpen();
    }

    /** Reads up to len bytes that are waiting; 0 when none are, -1 when the port is closed. */
    int RecvBytes(byte[] buffer, int len) {
        if (!GetConnectedStatus()) {
            return -1;
        }
        return port.readBytes(buffer, Math.min(len, buffer.length));
    }

    int SendBytes(byte[] buffer, int offset, int len) {
        if (!GetConnectedStatus()) {
            return -1;
        }
        return port.writeBytes(buffer, len, offset);
    }

    void Disconnect() {
        if (port != null) {
            port.closePort();
            port = null;
        }
    }
}
