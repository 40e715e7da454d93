package com.telmero.serialadapter;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;

import java.io.ByteArrayOutputStream;

/**
 * The far end of a serial cable for tests: a pseudo-terminal whose slave the code under test opens as
 * its serial port, while the test reads and writes the master as the AMP terminal would.
 */
public class PseudoTerminal implements AutoCloseable {

    interface LibC extends Library {
        LibC C = Native.load("c", LibC.class);

        int posix_openpt(int flags);
        int grantpt(int fd);
        int unlockpt(int fd);
        String ptsname(int fd);
        int tcgetattr(int fd, byte[] termios);
        NativeLong read(int fd, byte[] buf, NativeLong count);
        NativeLong write(int fd, byte[] buf, NativeLong count);
        int close(int fd);
    }

    private static final int O_RDWR = 2, O_NOCTTY = 0400, O_NONBLOCK = 04000, ICANON = 2;

    /** One frame: STX, flag, two length bytes, data, ETX, LRC. */
    public static class Frame {
        public final int flag;
        public final byte[] data;

        Frame(int flag, byte[] data) {
            this.flag = flag;
            this.data = data;
        }
    }

    private final int master;
    public final String portPath;

    public PseudoTerminal() {
        master = LibC.C.posix_openpt(O_RDWR | O_NOCTTY | O_NONBLOCK);
        if (master < 0 || LibC.C.grantpt(master) != 0 || LibC.C.unlockpt(master) != 0) {
            throw new IllegalStateException("no pseudo-terminal");
        }
        portPath = LibC.C.ptsname(master);
    }

    /** Waits until the port has been opened in raw mode, as the serial library opens it. */
    public void awaitOpened(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        byte[] termios = new byte[128];
        while (System.currentTimeMillis() < end) {
            // c_lflag is the fourth 32-bit field
            if (LibC.C.tcgetattr(master, termios) == 0 && (termios[12] & ICANON) == 0) {
                Thread.sleep(200);
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("port not opened");
    }

    public void write(byte[] bytes) {
        LibC.C.write(master, bytes, new NativeLong(bytes.length));
    }

    /** Writes one frame; lrc is the check byte as computed over flag, length, data and ETX. */
    public void writeFrame(int flag, byte[] data) {
        write(frame(flag, data, lrc(flag, data)));
    }

    public static byte lrc(int flag, byte[] data) {
        int lrc = flag ^ (data.length >> 8) ^ (data.length & 0xFF) ^ 3;
        for (byte b : data) lrc ^= b;
        return (byte) lrc;
    }

    public static byte[] frame(int flag, byte[] data, byte lrc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(flag);
        out.write(data.length >> 8);
        out.write(data.length & 0xFF);
        out.write(data, 0, data.length);
        out.write(3);
        out.write(lrc);
        return out.toByteArray();
    }

    private int readByte(long end) throws InterruptedException {
        byte[] one = new byte[1];
        while (System.currentTimeMillis() < end) {
            if (LibC.C.read(master, one, new NativeLong(1)).intValue() == 1) return one[0] & 0xFF;
            Thread.sleep(2);
        }
        throw new AssertionError("nothing received");
    }

    /** Reads the next frame sent to the terminal and checks its ETX and LRC. */
    public Frame readFrame(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (readByte(end) != 2) { }
        int flag = readByte(end);
        int length = readByte(end) << 8 | readByte(end);
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) data[i] = (byte) readByte(end);
        if (readByte(end) != 3 || (byte) readByte(end) != lrc(flag, data)) {
            throw new AssertionError("bad frame");
        }
        return new Frame(flag, data);
    }

    @Override
    public void close() {
        LibC.C.close(master);
    }
}
