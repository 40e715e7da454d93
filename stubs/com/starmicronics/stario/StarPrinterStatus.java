package com.starmicronics.stario;

/** Stand-in for the Star printer SDK (com.starmicronics.stario), a device SDK that no registry serves: the members this project calls. This host has no Star printer attached. */
public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
