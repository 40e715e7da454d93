/*
 * Wraps jSerialComm SerialPort objects so the system's serial ports can be listed and passed
 * around as AMPSerialPort instances; getSerialPorts queries the ports once and wraps each one in a
 * new instance.
 */
package com.misalia.serialAdapter.model;

import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.List;

public class AMPSerialPort {

    SerialPort serialPort;

    public AMPSerialPort(SerialPort serialPort){
        this.serialPort = serialPort;
    }

    /**
     * The list is empty when getCommPorts returns an empty array.
     */
    public static List<AMPSerialPort> getSerialPorts() {
        SerialPort[] serialPortSystem = SerialPort.getCommPorts();
        List<AMPSerialPort> AMPSerialPortList = new ArrayList<>();
        for (SerialPort serialPort : serialPortSystem) {
            AMPSerialPortList.add(new AMPSerialPort(serialPort));
        }
        return AMPSerialPortList;
    }

    public SerialPort getSerialPort() {
        return serialPort;
    }

    public void setSerialPort(SerialPort serialPort) {
        this.serialPort = serialPort;
    }
}
