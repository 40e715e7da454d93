package android_wifi_api;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the printer vendor's socket reader (no registry serves it): reads from the stream it
 * is given.
 */
public class SocketSDK {

    private final InputStream input;

    public SocketSDK(InputStream input) {
        this.input = input;
    }

    /** Returns the bytes read, or -1 at the end of the stream or on an error. */
    public int read(byte[] buffer) {
        try {
            return input.read(buffer);
        } catch (IOException e) {
            return -1;
        }
    }
}
