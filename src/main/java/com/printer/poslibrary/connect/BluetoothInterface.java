package com.printer.poslibrary.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;

import com.printer.poslibrary.bean.BluetoothEdrConfigBean;

import java.io.IOException;
import java.util.UUID;

/** A printer on classic Bluetooth: an RFCOMM link to its serial port profile. */
public class BluetoothInterface extends StreamInterface {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;

    @Override
    public void connect(Object config) throws Exception {
        if (!(config instanceof BluetoothEdrConfigBean))
            throw new Exception("Method BluetoothInterface.connect's param must be BluetoothEdrConfigBean");
        super.connect(config);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void open(Object config) throws IOException {
        socket = ((BluetoothEdrConfigBean) config).mBluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
        socket.connect();
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    @Override
    protected void close() throws IOException {
        if (socket != null) socket.close();
    }
}
