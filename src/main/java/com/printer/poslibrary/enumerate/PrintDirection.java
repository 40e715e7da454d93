/*
 * Print direction as one of two plain constants.
 */
package com.printer.poslibrary.enumerate;

public enum PrintDirection {
   NORMAL, REVERSE
}
