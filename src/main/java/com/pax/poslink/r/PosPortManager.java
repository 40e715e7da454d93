/*
 * Drives a PortManager class loaded at runtime through NeptuneBase.loadDex, calling its methods by
 * reflection for one fixed port number. The constructor resolves the singleton and the method
 * handles; the other methods invoke them. Failures are read from the cause's exceptionCode field
 * and mapped by toErrorCode to local negative codes, and errorMessages gives text for each of
 * those codes.
 */
package com.pax.poslink.r;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class PosPortManager {

    private Object portManager;
    private Method openMethod;
    private Method closeMethod;
    private Method sendMethod;
    private Method receiveMethod;
    private Method resetMethod;
    private Method txPoolCheckMethod;
    private byte port;

    /**
     * Every port-manager method takes this port byte first, so one instance serves exactly one
     * port.
     */
    public PosPortManager(Context context, byte port) {
        this.port = port;
        try {
            Class<?> clz = NeptuneBase.loadDex(context).loadClass("com.pax.api.PortManager");
            portManager = clz.getMethod("getInstance").invoke(null);
            openMethod = clz.getMethod("portOpen", byte.class, String.class);
            closeMethod = clz.getMethod("portClose", byte.class);
            receiveMethod = clz.getMethod("portRecvs", byte.class, int.class, int.class);
            sendMethod = clz.getMethod("portSends", byte.class, byte[].class);
            resetMethod = clz.getMethod("portReset", byte.class);
            txPoolCheckMethod = clz.getMethod("portTxPoolCheck", byte.class);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Returns 0 on success, or the mapped code of the exception's cause, since invoke wraps the
     * thrown exception. Returns -1 when no code can be read from the cause.
     */
    public int open(String serialPortName) {
        try {
            openMethod.invoke(portManager, port, serialPortName);
        } catch (Exception e) {
            try {
                return toErrorCode(e.getCause());
            } catch (Exception t) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            return -1;
        }
        return 0;
    }

    // maps PortManager exception codes to the codes used here
    private static final Map<Integer, Integer> errorCodeMap = ErrorMapBuilder.create()
            .put(-16, -116).put(3, -103).put(16, -216)
            .put(2, -202).put(5, -205)
            .put(-255, -101).build();


    /**
     * Failures are logged and swallowed, so the caller gets no signal.
     */
    public void send(byte[] buf) {
        try {
            sendMethod.invoke(portManager, port, buf);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Unlike send, failures reach the caller, with port-manager exceptions wrapped in
     * InvocationTargetException.
     */
    public void sendOrThrow(byte[] buf) throws Exception {
        sendMethod.invoke(portManager, port, buf);
    }

    /**
     * A timeout (-101) or unknown code (-99) returns an empty array without logging, and other
     * failures are logged and also return one. Callers therefore cannot tell a failure from no
     * data by the result alone.
     */
    public byte[] receive(int timeout, int expectLength) {
        byte[] result;
        try {
            result = (byte[]) receiveMethod.invoke(portManager, port, timeout, expectLength);
        } catch (Exception e) {
            try {
                int error = toErrorCode(e.getCause());
                if (error == -101 || error == -99) {
                    return new byte[0];
                }
            } catch (Exception ignore) {}
            LogStaticWrapper.getLog().exceptionLog(e);
            return new byte[0];
        }

        return result;
    }

    /**
     * True only when the pool check returns 0; any failure reports false.
     */
    public boolean isTxPoolIdle() {
        try {
            return ((byte) txPoolCheckMethod.invoke(portManager, port)) == 0;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        return false;
    }

    /**
     * Returns 0 on success, otherwise the mapped code; -103 is returned without logging, while
     * other codes are logged first.
     */
    public int reset() {
        try {
            resetMethod.invoke(portManager, port);
        } catch (Exception e) {
            try {
                int code = toErrorCode(e.getCause());
                if (code == -103) {
                    return code;
                }
                LogStaticWrapper.getLog().exceptionLog(e);
                return code;
            } catch (Exception ignore) {}
        }
        return 0;
    }

    /**
     * A mapped -202 is ignored silently; every other failure is logged.
     */
    public void close() {
        try {
            closeMethod.invoke(portManager, port);
        } catch (Exception e) {
            try {
                int code = toErrorCode(e.getCause());
                if (code == -202) {
                    return;
                }
            } catch (Exception ignore) {}
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Reads the public int field exceptionCode from the cause; listed codes are translated, and
     * any other code is logged and becomes -99. Throws when the field is absent or inaccessible,
     * or when throwable is null.
     */
    private static int toErrorCode(Throwable throwable) throws NoSuchFieldException, IllegalAccessException {
        Field codeField = throwable.getClass().getField("exceptionCode");
        int code = codeField.getInt(throwable);
        if (errorCodeMap.containsKey(code)) {
            return errorCodeMap.get(code);
        }
        LogStaticWrapper.getLog().e("PortManager Error=" + code);
        return -99;
    }

    /**
     * Covers every code toErrorCode can return: the six mapped values plus -99.
     */
    public static final Map<Integer, String> errorMessages = ErrorMapBuilder.create()
            .put(-116, "CHANNEL IS OCCUPIED")
            .put(-103, "CHANNEL IS NOT OPEN")
            .put(-216, "DEVICE NOT FIND")
            .put(-202, "INVALID CHANNEL NUMBER")
            .put(-205, "NO AVAILABLE PORTS")
            .put(-101, "TIMEOUT RECEIVING DATA")
            .put(-99, "UNKNOWN ERROR")
            .build();

}
