/*
 * Async settlement sender: onPreExecute titles the progress dialog, and onDoInBackGround creates a
 * TCPClient bound to a new SettlementReplyListener, stores it on the screen and runs it with the
 * packed ISO bytes. The JSON result is kept for the listener and the callback, which put it in
 * failure reports and pass it to BatchManager; onPostExecute does nothing.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

import org.json.JSONObject;

class SettlementSendTask implements AsyncTaskListener {
   final UIAmountEntryScreen screen;
   final byte[] isoDataPacked;
   final JSONObject result;

   SettlementSendTask(UIAmountEntryScreen screen, JSONObject result, byte[] isoDataPacked) {
      this.screen = screen;
      this.result = result;
      this.isoDataPacked = isoDataPacked;
   }

   public void onDoInBackGround() {
      this.screen.mTcpClient = new TCPClient(new SettlementReplyListener(this));
      this.screen.mTcpClient.run(this.isoDataPacked, this.screen.dao, null, null, this.screen.context);
   }

   public void onPostExecute() {
   }

   public void onPreExecute() {
      if(this.screen.progressDialog != null) {
         // The manual settlement title is used only when spin mode is on and spinSettle is set;
         // every other combination gets the auto-settlement title.
         if(BaseActivity.getSpinMode() && this.screen.spinSettle) {
            this.screen.progressDialog.setDialogTitle(this.screen.getResources().getString(R.string.settlement));
         } else {
            this.screen.progressDialog.setDialogTitle(this.screen.getResources().getString(R.string.auto_settlement));
         }
      }

   }
}
