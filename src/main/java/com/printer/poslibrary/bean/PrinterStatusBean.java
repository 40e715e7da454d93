package com.printer.poslibrary.bean;

import com.printer.poslibrary.utils.PrintStatusCmd;

/**
 * A printer's answer to the real-time offline-status request (DLE EOT 2): the reply byte and the faults it
 * reports. printStatusCmd is cmd_UnKnow when the reply was not a status byte.
 */
public class PrinterStatusBean {
    public PrintStatusCmd printStatusCmd = PrintStatusCmd.cmd_UnKnow;
    public int status;
    public boolean coverOpen;
    public boolean paperEnd;
    public boolean error;
}
