/*
 * Async sender for a single packed transaction: onPreExecute and onDoInBackGround set the progress
 * dialog text, and onDoInBackGround then creates a TCPClient tied to a TransactionReplyListener,
 * stores it on the screen and runs it. onPostExecute closes the dialog whenever one exists.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

class TransactionSendTask implements AsyncTaskListener {
   final UIAmountEntryScreen screen;
   final byte[] isoDataPacked;
   final Transaction transaction;

   TransactionSendTask(UIAmountEntryScreen screen, Transaction transaction, byte[] isoDataPacked) {
      this.screen = screen;
      this.transaction = transaction;
      this.isoDataPacked = isoDataPacked;
   }

   public void onDoInBackGround() {
      if(this.screen.progressDialog != null) {
         // The text changes to the receiving message before the connection is started.
         this.screen.progressDialog.setDialogMessage(this.screen.getResources().getString(R.string.RECEIVING_TRANSACTION));
      }

      // The client is stored in screen.mTcpClient, replacing any earlier one, so the screen holds
      // the active connection.
      this.screen.mTcpClient = new TCPClient(new TransactionReplyListener(this));
      this.screen.mTcpClient.run(this.isoDataPacked, this.screen.dao, null, null, this.screen.context);
   }

   public void onPostExecute() {
      if(this.screen.progressDialog != null) {
         this.screen.progressDialog.closeProgressDialog();
      }

   }

   public void onPreExecute() {
      if(this.screen.progressDialog != null) {
         this.screen.progressDialog.setDialogMessage(this.screen.getResources().getString(R.string.SENDING_TRANSACTION));
      }

   }
}
