/*
 * Process-wide static Track1 and Track2 strings, both starting empty and reassignable.
 */
package com.bellera.app.top.utility;

public class TransInfo {
    public static String Track2="";
    public static String Track1="";
}
