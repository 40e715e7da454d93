package com.pax.api;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the PAX terminal's port manager that the device library holds (no registry serves it;
 * the device is not rebuilt). An open port is a loopback plug: what is sent on it is received back.
 * Failures are thrown as the device throws them, with the device's code in exceptionCode.
 */
public class PortManager {

    /** A failed port call. */
    public static class PortException extends Exception {
        public final int exceptionCode;

        PortException(int exceptionCode) {
            super("port error " + exceptionCode);
            this.exceptionCode = exceptionCode;
        }
    }

    private static final int OCCUPIED = -16, NOT_OPEN = 3, TIMEOUT = -255;
    private static final PortManager INSTANCE = new PortManager();
    private final Map<Byte, LinkedBlockingQueue<Byte>> open = new HashMap<>();

    public static PortManager getInstance() {
        return INSTANCE;
    }

    private synchronized LinkedBlockingQueue<Byte> line(byte port) throws PortException {
        LinkedBlockingQueue<Byte> line = open.get(port);
        if (line == null) throw new PortException(NOT_OPEN);
        return line;
    }

    public synchronized void portOpen(byte port, String attr) throws PortException {
        if (open.containsKey(port)) throw new PortException(OCCUPIED);
        open.put(port, new LinkedBlockingQueue<>());
    }

    public synchronized void portClose(byte port) throws PortException {
        line(port);
        open.remove(port);
    }

    public void portSends(byte port, byte[] data) throws PortException {
        LinkedBlockingQueue<Byte> line = line(port);
        for (byte b : data) line.add(b);
    }

    /** Up to expectLength bytes, those that arrive within timeout ms; none is a time-out. */
    public byte[] portRecvs(byte port, int timeout, int expectLength) throws PortException, InterruptedException {
        LinkedBlockingQueue<Byte> line = line(port);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + timeout;
        while (received.size() < expectLength) {
            Byte b = line.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (b == null) break;
            received.write(b);
        }
        if (received.size() == 0) throw new PortException(TIMEOUT);
        return received.toByteArray();
    }

    public void portReset(byte port) throws PortException {
        line(port).clear();
    }

    /** 0 when all that was sent has gone out, which on a loopback is at once. */
    public byte portTxPoolCheck(byte port) throws PortException {
        line(port);
        return 0;
    }
}
