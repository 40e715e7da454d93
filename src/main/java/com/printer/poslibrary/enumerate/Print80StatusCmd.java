/*
 * Status-query kinds as plain constants with no command bytes attached.
 */
package com.printer.poslibrary.enumerate;

public enum Print80StatusCmd {
   cmd_Connect_status,cmd_Opencover,cmd_Exhausted_paper,cmd_other_error,cmd_outpaper,cmd_IsPrinting
}
