package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

/**
 * Background-task listener that sends one packed transaction to the host. The progress dialog text
 * moves from sending to receiving, then the dialog closes.
 */
class TransactionSendTask implements AsyncTaskListener {
   final UIAmountEntryScreen this$0;
   final byte[] val$isoDataPacked;
   final Transaction val$transaction;

   TransactionSendTask(UIAmountEntryScreen screen, Transaction transaction, byte[] isoDataPacked) {
      this.this$0 = screen;
      this.val$transaction = transaction;
      this.val$isoDataPacked = isoDataPacked;
   }

   public void onDoInBackGround() {
      // The dialog may be absent, so every update to it is guarded.
      if(this.this$0.progressDialog != null) {
         this.this$0.progressDialog.setDialogMessage(this.this$0.getResources().getString(R.string.RECEIVING_TRANSACTION));
      }

      // The client is stored on the screen and replaces any earlier one. Its replies go to the
      // nested handler.
      this.this$0.mTcpClient = new TCPClient(new TransactionReplyListener(this));
      this.this$0.mTcpClient.run(this.val$isoDataPacked, this.this$0.dao, null, null, this.this$0.context);
   }

   public void onPostExecute() {
      if(this.this$0.progressDialog != null) {
         this.this$0.progressDialog.closeProgressDialog();
      }

   }

   public void onPreExecute() {
      if(this.this$0.progressDialog != null) {
         this.this$0.progressDialog.setDialogMessage(this.this$0.getResources().getString(R.string.SENDING_TRANSACTION));
      }

   }
}
