package com.starmicronics.stario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Star printer SDK (com.starmicronics.stario), a device SDK that no registry serves: the members this
 * project calls. No Star printer is attached: a port opens on any named address, as the other Star stand-ins do, reports
 * the printer online and keeps what is written to it; a released port is closed.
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

    /** No printer is attached, so the search finds none. */
    public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
        return new ArrayList<>();
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        if (portName == null || portName.trim().isEmpty()) throw new StarIOPortException("no printer at \"" + portName + "\"");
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
