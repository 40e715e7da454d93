package com.printer.poslibrary.connect;

import com.printer.poslibrary.bean.WiFiConfigBean;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A printer on the network: a TCP connection to its ip and port. */
public class WiFiInterface extends StreamInterface {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private Socket socket;

    @Override
    public void connect(Object config) throws Exception {
        if (!(config instanceof WiFiConfigBean))
            throw new Exception("Method WiFiInterface.connect's param must be WiFiConfigBean");
        super.connect(config);
    }

    @Override
    protected void open(Object config) throws IOException {
        WiFiConfigBean bean = (WiFiConfigBean) config;
        socket = new Socket();
        socket.connect(new InetSocketAddress(bean.ip, bean.port), CONNECT_TIMEOUT_MS);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    @Override
    protected void close() throws IOException {
        if (socket != null) socket.close();
    }
}
