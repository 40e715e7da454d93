/*
 * Carries a QR session's auth token, fixed at construction, a timer value that can be changed
 * later, and a transaction link that is null until set.
 */
package com.bellera.app.top.business.models.qr_code;

public class QRData {
  String authToken;
  int timerValue;
  String qrTxnLink;

  public QRData(String authToken, int timerValue) {
    this.authToken = authToken;
    this.timerValue = timerValue;
  }

  public String getAuthToken() {
    return authToken;
  }


  public int getTimerValue() {
    return timerValue;
  }

  public void setTimerValue(int timerValue) {
    this.timerValue = timerValue;
  }

  public String getQrTxnLink() {
    return qrTxnLink;
  }

  public void setQrTxnLink(String qrTxnLink) {
    this.qrTxnLink = qrTxnLink;
  }
}
