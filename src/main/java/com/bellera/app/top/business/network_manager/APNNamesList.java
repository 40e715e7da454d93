/*
 * Keeps a fixed table of six carrier APN settings and finds those that match a SIM operator code.
 * getApnNamesArrayList builds a new list from the constants on each call, and getAPNNameFromList
 * scans it, copying each entry whose operator code equals the given code, ignoring case. Each
 * operator code is its MCC string followed by its MNC string, so matching depends on that
 * concatenation.
 */
package com.bellera.app.top.business.network_manager;

import android.content.Context;

import com.bellera.app.top.business.models.APNNames;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class APNNamesList {


  public static final String VERIZON = "Verizon ";

  public static final String VERIZON_APN = "vzwinternet";

  public static final String VERIZON_MCC = "311";

  public static final String VERIZON_MNC = "480";

  /**
   * String concatenation, not addition: "311" + "480" gives "311480".
   */
  public static final String VERIZON_OPERATOR_CODE = VERIZON_MCC+VERIZON_MNC;


  public static final String ATANDT = "AT&T (Contoso)";

  public static final String ATANDT_APN = "iot0119.com.attz";

  public static final String ATANDT_MCC = "310";
  public static final String ATANDT_MNC = "170";

  /**
   * Same MCC and MNC as the entry below, so both share the code "310170" and a lookup for it
   * returns two entries.
   */
  public static final String ATANDT_OPERATOR_CODE = ATANDT_MCC+ATANDT_MNC;


  public static final String ATANDT_PAYROC = "AT&T (Northwind)";

  public static final String ATANDT_PAYROC_APN = "optconnect01.com.attz";

  public static final String ATANDT_PAYROC_MCC = "310";
  public static final String ATANDT_PAYROC_MNC = "170";

  public static final String ATANDT_PAYROC_OPERATOR_CODE = ATANDT_PAYROC_MCC+ATANDT_PAYROC_MNC;


  public static final String JASPER = "Jasper";

  public static final String JASPER_APN = "contoso.apn.example";

  public static final String JASPER_MCC = "901";
  public static final String JASPER_MNC = "161";

  public static final String JASPER_OPERATOR_CODE = JASPER_MCC+JASPER_MNC;


  public static final String T_MOBILE = "tmobile 5g";

  public static final String T_MOBILE_APN = "fast.t-mobile.com";
  public static final String T_MOBILE_MCC = "310";
  public static final String T_MOBILE_MNC = "260";

  /**
   * Shares "310260" with the GPRS entry below; a lookup for that code returns both, in list order.
   */
  public static final String T_MOBILE_OPERATOR_CODE = T_MOBILE_MCC+T_MOBILE_MNC;




  public static final String T_MOBILE_GPRS = "T-Mobile GPRS";

  public static final String T_MOBILE_GPRS_APN = "epc.tmobile.com";
  public static final String T_MOBILE_GPRS_MCC = "310";
  public static final String T_MOBILE_GPRS_MNC = "260";

  public static final String T_MOBILE_GPRS_OPERATOR_CODE = T_MOBILE_GPRS_MCC+T_MOBILE_GPRS_MNC;




  /**
   * A new list is built on each call, so callers may modify the result without touching later
   * calls; the add order sets the order of lookup results.
   */
  public ArrayList<APNNames> getApnNamesArrayList(Context context) {
    ArrayList<APNNames> mAPNNamesArrayList = new ArrayList<>();
    mAPNNamesArrayList.add(new APNNames(VERIZON, VERIZON_APN, VERIZON_MCC, VERIZON_MNC, VERIZON_OPERATOR_CODE,"",""));
    mAPNNamesArrayList.add(new APNNames(ATANDT, ATANDT_APN, ATANDT_MCC, ATANDT_MNC, ATANDT_OPERATOR_CODE,"",""));
    mAPNNamesArrayList.add(new APNNames(ATANDT_PAYROC, ATANDT_PAYROC_APN, ATANDT_PAYROC_MCC, ATANDT_PAYROC_MNC, ATANDT_PAYROC_OPERATOR_CODE,"",""));
    mAPNNamesArrayList.add(new APNNames(JASPER, JASPER_APN, JASPER_MCC, JASPER_MNC, JASPER_OPERATOR_CODE,"",""));
    mAPNNamesArrayList.add(new APNNames(T_MOBILE, T_MOBILE_APN, T_MOBILE_MCC, T_MOBILE_MNC, T_MOBILE_OPERATOR_CODE,"",""));
    mAPNNamesArrayList.add(new APNNames(T_MOBILE_GPRS, T_MOBILE_GPRS_APN, T_MOBILE_GPRS_MCC, T_MOBILE_GPRS_MNC, T_MOBILE_GPRS_OPERATOR_CODE,"",""));
    return mAPNNamesArrayList;
  }

  /**
   * Returns an empty list when no code matches, never null; a null simOperatorCode throws
   * NullPointerException at equalsIgnoreCase. Example: "310170" yields two entries, "999999"
   * yields none.
   */
  public ArrayList<APNNames> getAPNNameFromList(Context context, String simOperatorCode) {
    ArrayList<APNNames> mAPNNamesArrayList = getApnNamesArrayList(context);
    ArrayList<APNNames> operatorCodeApnNamesArrayList = new ArrayList<>();
    String operatorCode;
    APNNames apNNames;
    for (int i = 0; i < mAPNNamesArrayList.size(); i++) {
      operatorCode = mAPNNamesArrayList.get(i).getOperatorCode();
      // Logs both codes on every iteration, whether or not they match.
      Utils.logPrint('I', "operatorCode---" + operatorCode);
      Utils.logPrint('I', "operatorCode simOperatorCode---" + simOperatorCode);
      if (simOperatorCode.equalsIgnoreCase(operatorCode)) {
        // Each match is copied field by field into a new APNNames, setting only operator name,
        // code, APN name, MCC and MNC.
        apNNames = new APNNames();
        apNNames.setOperatorName(mAPNNamesArrayList.get(i).getOperatorName());
        apNNames.setOperatorCode(operatorCode);
        apNNames.setApnName(mAPNNamesArrayList.get(i).getApnName());
        apNNames.setMcc(mAPNNamesArrayList.get(i).getMcc());
        apNNames.setMnc(mAPNNamesArrayList.get(i).getMnc());
        Utils.logPrint('I', "operatorCode apnNames---" + apNNames.getApnName());
        operatorCodeApnNamesArrayList.add(apNNames);
      }
    }
    return operatorCodeApnNamesArrayList;
  }
}
