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
 * project calls. No Star printer is attached: a port opens on any address named, as the other Star stand-ins do, reports
 * the printer online and keeps what is written to it; a released port is closed. The LAN search probes one address.
 */
public class StarIOPort {

    /** Every block of bytes written to any port, in order. */
    public static final List<byte[]> SENT = Collections.synchronizedList(new ArrayList<byte[]>());

    private final String portName;
    private boolean open = true;

    private StarIOPort(String portName) {
        this.portName = portName;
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
        if (portName == null || portName.replaceFirst("^[A-Za-z]+:", "").trim().isEmpty()) {
            throw new StarIOPortException("no printer at \"" + portName + "\"");
        }
        return new StarIOPort(portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) port.open = false;
    }

    /** How long endCheckedBlock waits for the printer to finish. */
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        requireOpen();
        StarPrinterStatus status = new StarPrinterStatus();
        status.rawLength = 7;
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
        SENT.add(block);
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        requireOpen();
        Map<String, String> info = new HashMap<>();
        info.put("ModelName", "stand-in");
        info.put("FirmwareVersion", getStarIOVersion());
        return info;
    }

    private void requireOpen() throws StarIOPortException {
        if (!open) throw new StarIOPortException("port " + portName + " is closed");
    }
}
