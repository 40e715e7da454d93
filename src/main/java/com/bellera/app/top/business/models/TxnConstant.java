/*
 * Holds process-wide mutable static flags and values, shared by every caller and never reset here.
 * PIN alone starts as null.
 */
package com.bellera.app.top.business.models;

public class TxnConstant {

public static  boolean PIN_BY_PASS_RES = false;
public static  String  PIN;
public static  String  PIN_KSN = "";
public static  boolean PIN_OFFLINE = false;
public static  boolean pin_status = false;
public static  boolean no_cvm = false;
public static  String  no_cvmstr = "";
public static  boolean txn_status = false;
public static  String  TAG_9F33 = "";
public static  int pin_ui = 0;
public static  boolean pin_by_pass = true;

}
