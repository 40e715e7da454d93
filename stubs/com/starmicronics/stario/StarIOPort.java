package com.starmicronics.stario;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the Star printer SDK (com.starmicronics.stario), a device SDK that no registry serves: the members this project calls. This host has no Star printer attached. */
public class StarIOPort {

    public static String getStarIOVersion() {
        return "stand-in";
    }

    /** No printer is attached, so the search finds none. */
    public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
        return new ArrayList<>();
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        throw new StarIOPortException("no printer at " + portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
    }

    /** How long endCheckedBlock waits for the printer to finish. */
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        throw new StarIOPortException("not connected");
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        throw new StarIOPortException("not connected");
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        throw new StarIOPortException("not connected");
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        throw new StarIOPortException("not connected");
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        throw new StarIOPortException("not connected");
    }

}
