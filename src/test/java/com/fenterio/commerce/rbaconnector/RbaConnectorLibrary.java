package com.fenterio.commerce.rbaconnector;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.fenterio.commerce.PlatformInformation;
import com.ingenico.rba_sdk.Comm_Settings;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the reader maker's native RBA connector (the libraries rbaconnector and RBA_SDK, which the tree does
 * not hold): RbaOperation's native methods, as a shadow that Robolectric applies (robolectric.properties). It talks
 * to the reader over TCP, one message a line: a kind ("Q" request, "C" custom message from here; "R" the reply to
 * the last request, "E" an event from the reader), the MESSAGE_ID's name, then PARAMETER_ID=value fields and
 * T&lt;hex tag&gt;=&lt;hex data&gt; tag fields, separated by FS (0x1C). A reply's fields are what getStringParam and
 * getTagParam read until the next; an event is handed to the message callback.
 */
@Implements(RbaOperation.class)
public class RbaConnectorLibrary {
    public static final char FS = 0x1c;

    private static RbaOperation.ConnectionNotification connection;
    private static RbaOperation.MessageNotification messages;
    private static Socket socket;
    private static Writer out;
    private static boolean closing;
    private static final int RESPONSE_TIMEOUT_SECONDS = 10;
    private static final Map<PARAMETER_ID, String> received = new ConcurrentHashMap<>();
    private static final Map<Integer, List<String[]>> receivedTags = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> tagPositions = new ConcurrentHashMap<>();
    private static final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private static final Object EXCHANGE = new Object();

    @Resetter
    public static void reset() {
        disconnect_();
        connection = null;
        messages = null;
        received.clear();
        receivedTags.clear();
        tagPositions.clear();
    }

    @Implementation
    public static String getVersion() {
        return "Simulator (stand-in)";
    }

    /** Keeps the callbacks the library is handed, then runs RbaOperation's own initialize (its native part is this). */
    @Implementation
    public static ERROR_ID initialize(RbaOperation.LogNotification log, RbaOperation.ConnectionNotification conn,
                                      RbaOperation.MessageNotification msg, PlatformInformation platformInformation) {
        connection = conn;
        messages = msg;
        return reflector(Original.class).initialize(log, conn, msg, platformInformation);
    }

    @ForType(RbaOperation.class)
    interface Original {
        @Static
        @Direct
        ERROR_ID initialize(RbaOperation.LogNotification log, RbaOperation.ConnectionNotification conn,
                            RbaOperation.MessageNotification msg, PlatformInformation platformInformation);
    }

    @Implementation
    protected static int shutdown_() {
        disconnect_();
        return ERROR_ID.RESULT_SUCCESS.ordinal();
    }

    @Implementation
    protected static int connect_(Comm_Settings settings) {
        if (settings.IP_Address == null || settings.Port_Num == null) {
            return ERROR_ID.RESULT_ERROR_NOT_AVAILABLE.ordinal();
        }
        return connectViaIp_(false, settings.IP_Address, Integer.parseInt(settings.Port_Num), null);
    }

    @Implementation
    protected static synchronized int connectViaIp_(boolean compatibilityMode, String ipAddress, int port, List<RBASdkAttribute> attributes) {
        if (connection == null) {
            return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED.ordinal();
        }
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ipAddress, port), 5000);
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            closing = false;
            replies.clear();
        } catch (Exception e) {
            return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION.ordinal();
        }
        Socket connected = socket;
        RbaOperation.ConnectionNotification notification = connection;
        Thread listen = new Thread(() -> listen(connected, notification), "rba-connector");
        listen.setDaemon(true);
        listen.start();
        return ERROR_ID.RESULT_SUCCESS.ordinal();
    }

    /**
     * The library's own thread: takes each line the reader sends. The connection, the events and the loss of the
     * link are reported in order on a thread of their own, so that a callback may send and wait for its reply.
     */
    private static void listen(Socket s, RbaOperation.ConnectionNotification notification) {
        ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "rba-callbacks");
            t.setDaemon(true);
            return t;
        });
        callbacks.execute(notification::connected);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split(String.valueOf(FS), -1);
                MESSAGE_ID id = MESSAGE_ID.valueOf(fields[1]);
                if (fields[0].equals("R")) {
                    keep(id, fields);
                    replies.offer(fields[1]);
                } else {
                    keep(id, fields);
                    callbacks.execute(() -> messages.message(id));
                }
            }
        } catch (Exception e) {
            // the link dropped; reported below unless the host closed it
        }
        boolean asked;
        synchronized (RbaConnectorLibrary.class) {
            asked = closing || socket != s;
            if (socket == s) {
                socket = null;
                out = null;
            }
        }
        if (!asked) {
            callbacks.execute(notification::disconnected);
        }
        callbacks.shutdown();
    }

    private static void keep(MESSAGE_ID id, String[] fields) {
        List<String[]> tags = new ArrayList<>();
        for (int i = 2; i < fields.length; i++) {
            String[] pair = fields[i].split("=", 2);
            if (pair[0].startsWith("T")) {
                tags.add(pair);
            } else {
                received.put(PARAMETER_ID.valueOf(pair[0]), pair.length > 1 ? pair[1] : "");
            }
        }
        receivedTags.put(id.ordinal(), tags);
        tagPositions.put(id.ordinal(), 0);
    }

    @Implementation
    protected static synchronized int disconnect_() {
        if (socket == null) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED.ordinal();
        }
        closing = true;
        try {
            socket.close();
        } catch (Exception ignored) {
        }
        socket = null;
        out = null;
        return ERROR_ID.RESULT_SUCCESS.ordinal();
    }

    @Implementation
    protected static int getConnectionStatus_() {
        return socket != null && socket.isConnected() ? 1 : 0;
    }

    @Implementation
    protected static String getStringParam_(int paramId) {
        return received.get(PARAMETER_ID.values()[paramId]);
    }

    @Implementation
    protected static int getTagParam_(int messageId, ByteArrayOutputStream output) {
        List<String[]> tags = receivedTags.get(messageId);
        int position = tagPositions.getOrDefault(messageId, 0);
        if (tags == null || position >= tags.size()) {
            return 0;
        }
        tagPositions.put(messageId, position + 1);
        String[] tag = tags.get(position);
        String hex = tag.length > 1 ? tag[1] : "";
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            output.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return Integer.parseInt(tag[0].substring(1), 16);
    }

    @Implementation
    protected static int resetTagParam_(int messageId, int tagId) {
        tagPositions.put(messageId, 0);
        return ERROR_ID.RESULT_SUCCESS.ordinal();
    }

    @Implementation
    protected static int processMessageWithParameters_(int id, List<ParamData> params, List<TagParamData> tagParams) {
        StringBuilder line = new StringBuilder("Q").append(FS).append(MESSAGE_ID.values()[id].name());
        if (params != null) {
            for (ParamData param : params) {
                line.append(FS).append(param.parameterId.name()).append('=').append(param.value == null ? "" : param.value);
                // A file write carries the file it names, read here as the library does.
                if (param.parameterId == PARAMETER_ID.P62_REQ_OS_FILE_NAME) {
                    try {
                        line.append(FS).append("RAW_REQUEST_DATA=").append(hex(Files.readAllBytes(Paths.get(String.valueOf(param.value)))));
                    } catch (Exception e) {
                        received.put(PARAMETER_ID.P62_RES_STATUS, "2");
                        return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION.ordinal();
                    }
                }
            }
        }
        if (tagParams != null) {
            for (TagParamData tag : tagParams) {
                if (tag.tag != null && tag.tag >= 0 && tag.data != null) {
                    line.append(FS).append('T').append(Integer.toHexString(tag.tag)).append('=').append(hex(tag.data));
                }
            }
        }
        return send(line.toString());
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }

    @Implementation
    protected static int sendCustomMessage_(String message, boolean printTimeline) {
        return send("C" + FS + "RAW_PINPAD_RESPONSE" + FS + "RAW_REQUEST_DATA=" + message);
    }

    /**
     * Sends one line and waits for the reader's reply to it. One request at a time, as the reader answers them: two
     * threads sending at once would each clear the other's reply.
     */
    private static int send(String line) {
        synchronized (EXCHANGE) {
            try {
                synchronized (RbaConnectorLibrary.class) {
                    if (out == null) {
                        return ERROR_ID.RESULT_ERROR_NOT_CONNECTED.ordinal();
                    }
                    replies.clear();
                    out.write(line + "\n");
                    out.flush();
                }
                return replies.poll(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS) != null
                        ? ERROR_ID.RESULT_SUCCESS.ordinal() : ERROR_ID.RESULT_ERROR_TIMEOUT.ordinal();
            } catch (Exception e) {
                return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION.ordinal();
            }
        }
    }

    @Implementation
    public static void saveCurrentTimeouts() {
    }

    @Implementation
    protected static void setDefaultLogLevel_(int logLevel) {
    }

    @Implementation
    protected static int setTimeouts_(int commandResponseTimeout, int rebootResponseTimeout, int cardWaitTimeout) {
        return ERROR_ID.RESULT_SUCCESS.ordinal();
    }

    @Implementation
    protected static int restoreTimeouts_() {
        return ERROR_ID.RESULT_SUCCESS.ordinal();
    }

    @Implementation
    protected static int setProcessMessageSyncMode_() {
        return ERROR_ID.RESULT_SUCCESS.ordinal();
    }
}
