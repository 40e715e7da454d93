package com.starmicronics.stario;

/** Stand-in for the Star printer SDK (com.starmicronics.stario), a device SDK that no registry serves: the members this project calls. This host has no Star printer attached. */
public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
    public boolean receiptPaperNearEmptyInner;
    public boolean cutterError;
    /** Bytes of raw status the printer sent; 0 when none came. */
    public int rawLength;
}
