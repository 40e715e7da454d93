package com.starmicronics.stario;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Star printer SDK (com.starmicronics.stario), a device SDK that no registry serves: the members this
 * project calls. A LAN port ("TCP:") is a connection to the printer's raw printing port (9100) at its address, which gets
 * what is written to it, and the printer is online while that connection holds; a USB port opens only on a printer the USB
 * search finds; no Bluetooth printer is paired. Every block written is kept as well; a released port is closed. The LAN
 * search probes one address.
 */
public class StarIOPort {

    /** Every block of bytes written to any port, in order. */
    public static final List<byte[]> SENT = Collections.synchronizedList(new ArrayList<byte[]>());

    private final String portName;
    /** The LAN printer's connection; null for a USB printer. */
    private final Socket socket;
    private boolean open = true;

    private StarIOPort(String portName, Socket socket) {
        this.portName = portName;
        this.socket = socket;
    }

    public static String getStarIOVersion() {
        return "stand-in";
    }

    /**
     * The LAN search ("TCP:") finds a printer that answers on the raw printing port (9100) at the address the
     * printer search is pointed at (-Dposlibrary.search.address); the USB search finds the printer built into an Elo
     * station (a device whose manufacturer is Elo, as the Elo stand-in in stubs/com/elo takes it); no other search finds one.
     */
    public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
        List<PortInfo> found = new ArrayList<>();
        if ("USB:".equals(target) && "Elo".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            found.add(new PortInfo("USB:ELO-STAR-01", "", "TSP143IIIU"));
        }
        String address = System.getProperty("poslibrary.search.address");
        if ("TCP:".equals(target) && address != null) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, 9100), 1000);
                found.add(new PortInfo("TCP:" + address, "00:11:62:00:00:01", "TSP143"));
            } catch (IOException e) {
                // nothing answers there
            }
        }
        return found;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        // A port name is an interface prefix ("TCP:", "BT:", "USB:") and the printer's address.
        String name = portName == null ? "" : portName.toUpperCase(java.util.Locale.ROOT);
        String address = name.replaceFirst("^[A-Z]+:", "").trim();
        if (name.startsWith("TCP:") && !address.isEmpty()) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, 9100), Math.max(timeoutMillis, 1));
                return new StarIOPort(portName, socket);
            } catch (IOException e) {
                try { socket.close(); } catch (IOException ignored) { }
            }
        } else if (name.startsWith("USB:")) {
            for (PortInfo found : searchPrinter("USB:")) {
                if (found.getPortName().equalsIgnoreCase(portName)) return new StarIOPort(portName, null);
            }
        }
        throw new StarIOPortException("no printer at \"" + portName + "\"");
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        if (port == null) return;
        port.open = false;
        try {
            if (port.socket != null) port.socket.close();
        } catch (IOException ignored) {
            // already gone
        }
    }

    /** How long endCheckedBlock waits for the printer to finish. */
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        requireOpen();
        StarPrinterStatus status = new StarPrinterStatus();
        status.rawLength = 7;
        status.offline = socket != null && closedByPrinter();
        return status;
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        requireOpen();
        byte[] block = new byte[length];
        System.arraycopy(data, offset, block, 0, length);
        try {
            if (socket != null) socket.getOutputStream().write(block);
        } catch (IOException e) {
            throw new StarIOPortException("port " + portName + ": " + e.getMessage());
        }
        SENT.add(block);
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        requireOpen();
        Map<String, String> info = new HashMap<>();
        info.put("ModelName", "stand-in");
        info.put("FirmwareVersion", getStarIOVersion());
        return info;
    }

    /** The LAN printer has closed its end (or the line broke): a read finds the end of its stream or fails. */
    private boolean closedByPrinter() {
        try {
            socket.setSoTimeout(1);
            return socket.getInputStream().read() < 0;
        } catch (java.net.SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    private void requireOpen() throws StarIOPortException {
        if (!open) throw new StarIOPortException("port " + portName + " is closed");
    }
}
