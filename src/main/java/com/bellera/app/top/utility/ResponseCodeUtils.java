/*
 * Three numeric error codes, 31 through 33, kept as static non-final ints.
 */
package com.bellera.app.top.utility;

public class ResponseCodeUtils {

    public static int error_code_tip_adjust = 31;
    public static int error_code_pre_auth = 32;
    public static int error_code_ticket = 33;

}
