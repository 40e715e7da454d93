package com.zebra.sdk.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Stand-in for the Zebra Link-OS SDK's network link (no registry serves the SDK): a TCP socket to address:port. */
public class TcpConnection extends StreamConnection {
    public static final int DEFAULT_ZPL_TCP_PORT = 9100;
    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public void open() throws ConnectionException {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), readTimeoutMs);
            socket.setSoTimeout(readTimeoutMs);
            output = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            throw new ConnectionException("Cannot open " + address + ":" + port + ": " + e.getMessage());
        }
    }

    @Override
    public void close() {
        output = null;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
