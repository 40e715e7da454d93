package com.zebra.sdk.comm;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in helper for the Zebra Link-OS SDK's links (no registry serves the SDK): writes to the stream open sets. */
abstract class StreamConnection implements Connection {
    protected OutputStream output;
    protected int readTimeoutMs = 5000;

    @Override
    public boolean isConnected() {
        return output != null;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (output == null) throw new ConnectionException("Connection is not open");
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void setMaxTimeoutForRead(int timeoutMs) {
        readTimeoutMs = timeoutMs;
    }
}
