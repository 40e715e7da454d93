// Stand-in for an Ingenico PIN pad running RBA (a device): the reader at the far end of the PCL bridge
// (com.ingenico.ipclbridge.iPclBridge starts it on the bridge's loopback port). It takes one connection at a
// time and answers each message the RBA connector sends, one message a line: a kind ("Q" request, "C" custom
// message; "R" the reply, "E" an event), the message's name, then NAME=value fields separated by FS (0x1C).
// Every request gets one reply. Kept state: the configuration parameters (M60 writes, M61 reads, by
// group and index), the variables (M28 sets, M29 gets), the files written (FILE_WRITE: the file's bytes come
// with the message, in hex);
// a reboot (M97) drops the link, and the reader takes the next one. A screen that waits for the customer (a menu,
// "35." custom message or M35; a form, "24." custom message or M24; a numeric entry, M21) is answered, after its
// reply, by an event ("E") with what the run enters on the pad (entries, one a screen, in order): a menu takes a
// choice's number or a button's letter, a form the key pressed, a numeric entry the digits; ESC is the cancel key.
package ingenicoreader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class RbaReader {
    public static final char FS = 0x1c;

    /** Unit data (M07) and health (M08) the reader reports. */
    public String device = "LANE2500-01T";
    public String serialNumber = "2500000001";
    public String deviceName = "Link/2500";
    public final Map<String, String> configuration = new ConcurrentHashMap<>();
    public final Map<String, String> variables = new ConcurrentHashMap<>();
    /** The files written to the reader (FILE_WRITE), by their name on the reader. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every request line received, in order (the message name and its fields). */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** What the run enters on the pad, one entry a screen, taken in order as each screen waits. */
    public final BlockingQueue<String> entries = new LinkedBlockingQueue<>();
    public static final String ESC = "\u001b";

    private ServerSocket server;
    private volatile Socket link;

    public int start(int port) throws java.io.IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "rba-reader");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
            if (link != null) link.close();
        } catch (Exception ignored) {
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                link = s;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                String line;
                while ((line = in.readLine()) != null) {
                    String[] fields = line.split(String.valueOf(FS), -1);
                    received.add(line.substring(2));
                    List<String[]> params = new ArrayList<>();
                    for (int i = 2; i < fields.length; i++) params.add(fields[i].split("=", 2));
                    StringBuilder reply = new StringBuilder("R").append(FS).append(fields[1]);
                    answer(fields[1], params, reply);
                    send(out, reply.toString());
                    String screen = screen(fields[1], params);
                    if (screen != null) waitForEntry(out, screen);
                    if (fields[1].equals("M97_REBOOT")) break;
                }
            } catch (Exception e) {
                // link closed; take the next
            }
        }
    }

    private static void send(Writer out, String line) throws java.io.IOException {
        synchronized (out) {
            out.write(line + "\n");
            out.flush();
        }
    }

    /** The message a screen waiting for the customer answers with, null for any other request. */
    private static String screen(String message, List<String[]> params) {
        if (message.equals("RAW_PINPAD_RESPONSE")) {
            String raw = value(params, "RAW_REQUEST_DATA");
            if (raw != null && raw.startsWith("35.")) return "M35_MENU";
            if (raw != null && raw.startsWith("24.")) return "M24_FORM_ENTRY";
            return null;
        }
        return message.equals("M35_MENU") || message.equals("M24_FORM_ENTRY") || message.equals("M21_NUMERIC_INPUT") ? message : null;
    }

    /** The customer's entry on the screen shown, sent as the screen's event once the run gives it. */
    private void waitForEntry(Writer out, String screen) {
        Thread customer = new Thread(() -> {
            try {
                String entry = entries.take();
                boolean cancel = entry.equals(ESC);
                StringBuilder event = new StringBuilder("E").append(FS).append(screen);
                switch (screen) {
                    case "M35_MENU":
                        put(event, "P35_RES_STATUS", cancel ? "2" : Character.isDigit(entry.charAt(0)) ? "0" : "1");
                        put(event, "P35_RES_ID", cancel ? "" : entry);
                        break;
                    case "M24_FORM_ENTRY":
                        put(event, "P24_RES_EXIT_TYPE", "0");
                        put(event, "P24_RES_KEYID", entry);
                        break;
                    default:
                        put(event, "P21_RES_EXIT_TYPE", cancel ? "1" : "0");
                        put(event, "P21_RES_INPUT_DATA", cancel ? "" : entry);
                        break;
                }
                send(out, event.toString());
            } catch (Exception e) {
                // the link closed while the screen waited
            }
        }, "rba-customer");
        customer.setDaemon(true);
        customer.start();
    }

    private static String value(List<String[]> params, String name) {
        for (String[] p : params) if (p[0].equals(name)) return p.length > 1 ? p[1] : "";
        return null;
    }

    private static void put(StringBuilder reply, String name, String value) {
        reply.append(FS).append(name).append('=').append(value);
    }

    private void answer(String message, List<String[]> params, StringBuilder reply) {
        switch (message) {
            case "M07_UNIT_DATA":
                put(reply, "P07_RES_DEVICE", device);
                put(reply, "P07_RES_UNIT_SERIAL_NUMBER", serialNumber);
                put(reply, "P07_RES_RAM_SIZE", "64");
                put(reply, "P07_RES_FLASH_SIZE", "512");
                put(reply, "P07_RES_DIGITIZER_VERSION", "1");
                put(reply, "P07_RES_SECURITY_MODULE_VERSION", "1");
                put(reply, "P07_RES_OS_VERSION", "1");
                put(reply, "P07_RES_APPLICATION_VERSION", "23.0.0");
                put(reply, "P07_RES_EFTL_VERSION", "1");
                put(reply, "P07_RES_EFTP_VERSION", "1");
                put(reply, "P07_RES_PCI_VERSION", "5");
                put(reply, "P07_RES_MOB_DEV_BATTERY_CHRG_STAT", "N/A");
                put(reply, "P07_RES_MOB_DEV_BATTERY_LEVEL", "N/A");
                break;
            case "M08_HEALTH_STAT":
                put(reply, "P08_RES_DEVICE_NAME", deviceName);
                put(reply, "P08_RES_MANUFACTURING_SERIAL_NUMBER", serialNumber);
                put(reply, "P08_RES_PEN_STATUS", "UNSUPPORTED");
                break;
            case "M60_CONFIGURATION_WRITE": {
                String group = null, index = null;
                for (String[] p : params) {
                    if (p[0].equals("P60_REQ_GROUP_NUM")) group = p[1];
                    else if (p[0].equals("P60_REQ_INDEX_NUM")) index = p[1];
                    else if (p[0].equals("P60_REQ_DATA_CONFIG_PARAM")) configuration.put(group + "_" + index, p[1]);
                }
                put(reply, "P60_RES_STATUS", "2");
                break;
            }
            case "M61_CONFIGURATION_READ": {
                String group = value(params, "P61_REQ_GROUP_NUM");
                String index = value(params, "P61_REQ_INDEX_NUM");
                String data = configuration.get(group + "_" + index);
                put(reply, "P61_RES_STATUS", data != null ? "2" : "3");
                put(reply, "P61_RES_GROUP_NUM", group);
                put(reply, "P61_RES_INDEX_NUM", index);
                put(reply, "P61_RES_DATA_CONFIG_PARAMETER", data != null ? data : "");
                break;
            }
            case "M28_SET_VARIABLE":
                variables.put(value(params, "P28_REQ_VARIABLE_ID"), value(params, "P28_REQ_VARIABLE_DATA"));
                put(reply, "P28_RES_STATUS", "1");
                break;
            case "M29_GET_VARIABLE": {
                String id = value(params, "P29_REQ_VARIABLE_ID");
                String data = variables.get(id);
                put(reply, "P29_RES_STATUS", data != null ? "1" : "-1");
                put(reply, "P29_RES_VARIABLE_ID", id);
                put(reply, "P29_RES_VARIABLE_DATA", data != null ? data : "");
                break;
            }
            case "FILE_WRITE": {
                String data = value(params, "RAW_REQUEST_DATA");
                if (data == null || data.length() % 2 != 0) {
                    put(reply, "P62_RES_STATUS", "3");
                    break;
                }
                byte[] bytes = new byte[data.length() / 2];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
                files.put(value(params, "P62_REQ_FILE_NAME"), bytes);
                put(reply, "P62_RES_STATUS", "0");
                put(reply, "P62_RES_FILE_LENGTH", Integer.toString(bytes.length));
                break;
            }
            default:
                break;
        }
    }
}
