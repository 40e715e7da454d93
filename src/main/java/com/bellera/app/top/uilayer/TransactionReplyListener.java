/*
 * Handles the TCP outcome of a single transaction sent by TransactionSendTask. Every callback
 * first calls insertInvoice on the screen and ends by setting the txnProcessFlag preference to
 * false. Failure, refusal, retry and timeout all record the latest transaction with SpinManager
 * and show the timeout prompt; a received message is handed to the screen's handleResponse with
 * the original Transaction.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.utility.Utils;

class TransactionReplyListener implements TCPClient.OnMessageReceived {
   final TransactionSendTask sendTask;

   TransactionReplyListener(TransactionSendTask listener) {
      this.sendTask = listener;
   }

   /**
    * Unlike the settlement listener, there is no spin-mode branch and no failure report here; all
    * four callbacks that have no reply share this same body.
    */
   public void connectionFailure() {
      this.sendTask.screen.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.sendTask.screen, this.sendTask.screen.dao);
      Utils.logPrint('I', "timeout response");
      this.sendTask.screen.throwErrorMsgWithPrompt(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout));
      this.sendTask.screen.preference.putBoolean("txnProcessFlag", false);
   }

   public void connectionRefuse() {
      this.sendTask.screen.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.sendTask.screen, this.sendTask.screen.dao);
      Utils.logPrint('I', "timeout response");
      this.sendTask.screen.throwErrorMsgWithPrompt(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout));
      this.sendTask.screen.preference.putBoolean("txnProcessFlag", false);
   }

   public void connectionRetry() {
      this.sendTask.screen.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.sendTask.screen, this.sendTask.screen.dao);
      Utils.logPrint('I', "timeout response");
      this.sendTask.screen.throwErrorMsgWithPrompt(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout));
      this.sendTask.screen.preference.putBoolean("txnProcessFlag", false);
   }

   public void messageReceived(byte[] message) {
      this.sendTask.screen.insertInvoice();
      // handleResponse gets the Transaction object that the send task was built with, alongside
      // the raw reply bytes.
      this.sendTask.screen.handleResponse(message, this.sendTask.transaction);
      // txnProcessFlag is cleared only after handleResponse returns.
      this.sendTask.screen.preference.putBoolean("txnProcessFlag", false);
   }

   public void responseTimeout() {
      this.sendTask.screen.insertInvoice();
      SpinManager.getInstance().insertLatestTxn(this.sendTask.screen, this.sendTask.screen.dao);
      Utils.logPrint('I', "timeout response");
      this.sendTask.screen.throwErrorMsgWithPrompt(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout));
      this.sendTask.screen.preference.putBoolean("txnProcessFlag", false);
   }
}
