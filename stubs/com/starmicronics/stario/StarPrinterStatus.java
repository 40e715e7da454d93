package com.starmicronics.stario;

/** Stand-in for com.starmicronics.stario.StarPrinterStatus (device SDK that no registry serves): the members this project calls. */
public class StarPrinterStatus {
    public Object coverOpen; //GEN??
    public Object offline; //GEN??
    public Object receiptPaperEmpty; //GEN??
}
