package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.utility.Utils;

/**
 * Receives the host reply for one transaction. Every outcome inserts the invoice first and clears
 * "txnProcessFlag" last, so the flag is released on success and on each failure.
 */
class TransactionReplyListener implements TCPClient.OnMessageReceived {
   final TransactionSendTask this$1;

   TransactionReplyListener(TransactionSendTask listener) {
      this.this$1 = listener;
   }

   /**
    * Failure, refusal, retry and response timeout are handled identically. The latest transaction
    * is recorded with SpinManager and a timeout prompt is shown.
    */
   public void connectionFailure() {
      this.this$1.this$0.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.this$1.this$0, this.this$1.this$0.dao);
      Utils.logPrint('I', "timeout response");
      // The second argument is the English form of the same message.
      this.this$1.this$0.throwErrorMsgWithPrompt(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout));
      this.this$1.this$0.preference.putBoolean("txnProcessFlag", false);
   }

   public void connectionRefuse() {
      this.this$1.this$0.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.this$1.this$0, this.this$1.this$0.dao);
      Utils.logPrint('I', "timeout response");
      this.this$1.this$0.throwErrorMsgWithPrompt(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout));
      this.this$1.this$0.preference.putBoolean("txnProcessFlag", false);
   }

   public void connectionRetry() {
      this.this$1.this$0.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.this$1.this$0, this.this$1.this$0.dao);
      Utils.logPrint('I', "timeout response");
      this.this$1.this$0.throwErrorMsgWithPrompt(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout));
      this.this$1.this$0.preference.putBoolean("txnProcessFlag", false);
   }

   public void messageReceived(byte[] message) {
      this.this$1.this$0.insertInvoice();
      // Within this handler, only a received reply skips the SpinManager record; it passes the
      // bytes and the original transaction to handleResponse.
      this.this$1.this$0.handleResponse(message, this.this$1.val$transaction);
      this.this$1.this$0.preference.putBoolean("txnProcessFlag", false);
   }

   public void responseTimeout() {
      this.this$1.this$0.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.this$1.this$0, this.this$1.this$0.dao);
      Utils.logPrint('I', "timeout response");
      this.this$1.this$0.throwErrorMsgWithPrompt(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout));
      this.this$1.this$0.preference.putBoolean("txnProcessFlag", false);
   }
}
