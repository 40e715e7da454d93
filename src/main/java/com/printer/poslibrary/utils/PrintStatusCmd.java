package com.printer.poslibrary.utils;

/**
 * Reordering these constants changes their ordinal() values and the order returned by values().
 */
public enum PrintStatusCmd {
    /**
     * not know cmd
     */
    cmd_UnKnow,
    /**
     * Print and feed paper normally
     */
    cmd_Normal,
    /**
     * Print finish
     */
    cmd_PrintFinish,
    /**
     * Control command for printer RPP-02N
     */
    cmd_Print_RPP02N,
    /**
     * Control command for printer RPP-300
     */
    cmd_print_RPP300,
    /**
     * Control command for printer 100402
     */
    cmd_print_100402,
    /**
     * Control command for printer RP310
     */
    cmd_print_RP310,
    /**
     * Control command for label printing
     */
    cmd_print_label,
    /**
     * Control command for printer RP326
     */
    cmd_print_RP326,
}
