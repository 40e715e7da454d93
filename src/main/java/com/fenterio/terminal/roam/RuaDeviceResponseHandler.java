package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.connectivity.RuaDeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

/**
 * Passes the reader's answers to one command on to the handler that sent it, together with the
 * status handler of the connection the command went over. All commands share one response
 * timeout, in seconds.
 */
public class RuaDeviceResponseHandler implements DeviceResponseHandler {
    private static volatile int responseTimeout = 30;

    private final DeviceResponseHandler handler;
    private final RuaDeviceStatusHandler statusHandler;
    private final Command command;

    public RuaDeviceResponseHandler(DeviceResponseHandler handler, RuaDeviceStatusHandler statusHandler) {
        this(handler, statusHandler, null);
    }

    public RuaDeviceResponseHandler(DeviceResponseHandler handler, RuaDeviceStatusHandler statusHandler, Command command) {
        this.handler = handler;
        this.statusHandler = statusHandler;
        this.command = command;
    }

    public static void setResponseTimeout(int seconds) {
        responseTimeout = seconds;
    }

    public static int getResponseTimeout() {
        return responseTimeout;
    }

    public Command getCommand() {
        return command;
    }

    public RuaDeviceStatusHandler getStatusHandler() {
        return statusHandler;
    }

    @Override
    public void onResponse(Map<Parameter, Object> response) {
        handler.onResponse(response);
    }

    @Override
    public void onProgress(ProgressMessage message, String additionalMessage) {
        handler.onProgress(message, additionalMessage);
    }
}
