// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.rkl;

import com.newland.nsdk.core.api.internal.futurex.FutureX;
import com.newland.nsdk.core.api.internal.keymanager.KeyManager;
import com.newland.nsdk.plugin.rkl.internal.InternalFutureXRKLAPI;
import com.newland.rkl.exception.RKLException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Remote key loading: reads the key host's address and the key slots (comma-separated) from the configuration file (host, port,
 * slot), asks the host for the terminal's device group's key ("LOAD group"; the host stand-in is stubs/rklhost)
 * and loads the initial key and key serial number it answers into the key store. Ends with code 0, or -1 and the
 * host's or the link's error.
 */
public class RKLProcessor {
    private static final RKLProcessor instance = new RKLProcessor();
    private InternalFutureXRKLAPI api;

    public static RKLProcessor getInstance() {
        return instance;
    }

    public void setAPI(InternalFutureXRKLAPI api) throws RKLException {
        if (api == null) {
            throw new RKLException("No RKL API");
        }
        this.api = api;
    }

    public void start(String configuration, RKLListener listener) {
        listener.onStatusChanged(RKLStatus.STARTED, 0, configuration);
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(configuration)) {
            settings.load(in);
        } catch (Exception e) {
            end(listener, 1, "configuration unreadable: " + e.getMessage());
            return;
        }
        String group = ((FutureX) api.moduleManager.getModule("FUTUREX")).getDeviceGroup();
        listener.onStatusChanged(RKLStatus.CONNECTING, 0, settings.getProperty("host") + ":" + settings.getProperty("port"));
        String answer;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(settings.getProperty("host"), Integer.parseInt(settings.getProperty("port"))), 10000);
            socket.setSoTimeout(10000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write("LOAD " + group + "\n");
            out.flush();
            answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (Exception e) {
            end(listener, 2, "No key host reachable: " + e.getMessage());
            return;
        }
        String[] fields = answer == null ? new String[0] : answer.split(" ", 3);
        if (fields.length == 3 && fields[0].equals("KEY")) {
            listener.onStatusChanged(RKLStatus.LOADING, 0, group);
            KeyManager keys = (KeyManager) api.moduleManager.getModule("KEY_MANAGER");
            for (String slot : settings.getProperty("slot", "98").split(",")) {
                keys.loadDukptKey((byte) Integer.parseInt(slot.trim()), hex(fields[1]), hex(fields[2]));
            }
            listener.onStatusChanged(RKLStatus.ENDED, 0, "{\"code\":\"0\",\"message\":\"Keys loaded\"}");
        } else if (fields.length == 3 && fields[0].equals("ERROR")) {
            end(listener, Integer.parseInt(fields[1]), fields[2]);
        } else {
            end(listener, 3, "Unexpected answer from the key host");
        }
    }

    private static void end(RKLListener listener, int detail, String message) {
        listener.onStatusChanged(RKLStatus.ENDED, -1,
                "{\"code\":\"-1\",\"detailErrorCode\":" + detail + ",\"message\":\"error message = " + message.replace("\"", "'") + "\"}");
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
