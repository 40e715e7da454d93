package com.printer.poslibrary.driver;

import com.printer.poslibrary.enumerate.ConnectStateEnum;
import com.printer.poslibrary.utils.PrintListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A link to a printer that runs on a thread of its own. */
public abstract class BaseDriver extends Thread {

    public PrintListener printListener;

    public abstract ConnectStateEnum getConnectState();

    /** Reads one reply: blocks for the first bytes, then takes whatever else is already waiting. */
    public static byte[] input2byte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        do {
            len = inputStream.read(buffer);
            if (len > 0) out.write(buffer, 0, len);
        } while (len > 0 && inputStream.available() > 0);
        return out.toByteArray();
    }
}
