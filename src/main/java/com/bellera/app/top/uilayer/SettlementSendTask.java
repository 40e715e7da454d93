package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

import org.json.JSONObject;

/**
 * Listener for sending a packed settlement request. The JSON result is kept for the reply handler
 * and for error reports.
 */
class SettlementSendTask implements AsyncTaskListener {
   final UIAmountEntryScreen this$0;
   final byte[] val$isoDataPacked;
   final JSONObject val$result;

   SettlementSendTask(UIAmountEntryScreen screen, JSONObject result, byte[] isoDataPacked) {
      this.this$0 = screen;
      this.val$result = result;
      this.val$isoDataPacked = isoDataPacked;
   }

   public void onDoInBackGround() {
      this.this$0.mTcpClient = new TCPClient(new SettlementReplyListener(this));
      this.this$0.mTcpClient.run(this.val$isoDataPacked, this.this$0.dao, null, null, this.this$0.context);
   }

   public void onPostExecute() {
   }

   public void onPreExecute() {
      if(this.this$0.progressDialog != null) {
         // The title reads settlement only when spin mode and spinSettle are both set. Otherwise
         // it reads auto settlement.
         if(BaseActivity.getSpinMode() && this.this$0.spinSettle) {
            this.this$0.progressDialog.setDialogTitle(this.this$0.getResources().getString(R.string.settlement));
         } else {
            this.this$0.progressDialog.setDialogTitle(this.this$0.getResources().getString(R.string.auto_settlement));
         }
      }

   }
}
