package com.printer.poslibrary.bean;

/** A printer on the network, reached over TCP. */
public class WiFiConfigBean {
    public String ip;
    public int port;

    public WiFiConfigBean(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return "WiFi " + ip + ":" + port;
    }
}
