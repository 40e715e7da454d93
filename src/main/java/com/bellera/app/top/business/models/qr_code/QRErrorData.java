/*
 * Wraps one error message string, set in the constructor and read through its getter.
 */
package com.bellera.app.top.business.models.qr_code;

public class QRErrorData {

  String errorMessage;
  public QRErrorData(String errorMessage){
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
