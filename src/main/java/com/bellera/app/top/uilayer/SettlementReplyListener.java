/*
 * Receives the outcome of the settlement TCP exchange started by SettlementSendTask and reacts
 * according to the screen's spinSettle flag. For connection failure, refusal, retry and response
 * timeout, a non-spin settlement is marked Failure, rescheduled, printed and toasted. A spin
 * settlement instead clears both settle flags, closes the progress dialog and shows a timeout
 * error, clearing transaction details when BaseActivity.getReversal() returns 0. Each of these
 * four paths then builds a JSON report and sends it as SETTLEMENT_FAIL when logging is enabled,
 * while a received message goes to BatchManager together with a new SettlementStatusCallBack,
 * which finishes the flow.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class SettlementReplyListener implements TCPClient.OnMessageReceived {
   /**
    * Send task that owns this listener; every access to the screen, the dao and the original
    * settlement request goes through it.
    */
   final SettlementSendTask sendTask;

   SettlementReplyListener(SettlementSendTask listener) {
      this.sendTask = listener;
   }

   public void connectionFailure() {
      // With spinSettle false, the failure is written to the settlement parameters and
      // reScheduleSettlement is called before the Failure message is printed and the toast is
      // shown.
      if(!this.sendTask.screen.spinSettle) {
         SettlementParamManager.updateStatus(this.sendTask.screen, this.sendTask.screen.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.sendTask.screen, this.sendTask.screen.dao);
         this.sendTask.screen.printCommonMessage("Failure");
         Utils.showToastMsgInThread(this.sendTask.screen.context, this.sendTask.screen.getResources().getString(R.string.cant_able_to_connect_switch));
      } else {
         // Spin branch: both flags are reset here, so any later check of spinSettle on this screen
         // takes the non-spin branch.
         this.sendTask.screen.spinSettle = false;
         this.sendTask.screen.autoSettleFlag = false;
         if(this.sendTask.screen.progressDialog != null) {
            this.sendTask.screen.progressDialog.closeProgressDialog();
         }

         this.sendTask.screen.throwErrorMsg(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout), true);
         // Transaction details are cleared only when getReversal() returns 0; any other value
         // leaves them in place.
         if(BaseActivity.getReversal() == 0) {
            this.sendTask.screen.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement connection failure");
      // The report is built on both branches; Request holds the original settlement JSON from
      // sendTask.result as text, and TriggeredFrom holds the simple class name of the screen's
      // context.
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.sendTask.screen.context.getClass().getSimpleName());
         req.put("Request", this.sendTask.result.toString());
         req.put("ErrorMsg", "Can\'t able to connect switch, connection failure.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // The SETTLEMENT_FAIL report goes out only when Utils.isLogRequired() is true; otherwise
      // only the local log line remains.
      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.sendTask.screen.context, this.sendTask.screen.dao, "SETTLEMENT_FAIL", req);
      }

   }

   /**
    * Same handling as connectionFailure; only the log line and the reported ErrorMsg differ.
    */
   public void connectionRefuse() {
      if(!this.sendTask.screen.spinSettle) {
         SettlementParamManager.updateStatus(this.sendTask.screen, this.sendTask.screen.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.sendTask.screen, this.sendTask.screen.dao);
         this.sendTask.screen.printCommonMessage("Failure");
         Utils.showToastMsgInThread(this.sendTask.screen.context, this.sendTask.screen.getResources().getString(R.string.cant_able_to_connect_switch));
      } else {
         this.sendTask.screen.spinSettle = false;
         this.sendTask.screen.autoSettleFlag = false;
         if(this.sendTask.screen.progressDialog != null) {
            this.sendTask.screen.progressDialog.closeProgressDialog();
         }

         this.sendTask.screen.throwErrorMsg(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout), true);
         if(BaseActivity.getReversal() == 0) {
            this.sendTask.screen.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement connection refuse");
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.sendTask.screen.context.getClass().getSimpleName());
         req.put("Request", this.sendTask.result.toString());
         req.put("ErrorMsg", "Can\'t able to connect switch, connection refuse.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.sendTask.screen.context, this.sendTask.screen.dao, "SETTLEMENT_FAIL", req);
      }

   }

   /**
    * Same handling as connectionRefuse, including its log text; only the ErrorMsg wording differs.
    */
   public void connectionRetry() {
      if(!this.sendTask.screen.spinSettle) {
         SettlementParamManager.updateStatus(this.sendTask.screen, this.sendTask.screen.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.sendTask.screen, this.sendTask.screen.dao);
         this.sendTask.screen.printCommonMessage("Failure");
         Utils.showToastMsgInThread(this.sendTask.screen.context, this.sendTask.screen.getResources().getString(R.string.cant_able_to_connect_switch));
      } else {
         this.sendTask.screen.spinSettle = false;
         this.sendTask.screen.autoSettleFlag = false;
         if(this.sendTask.screen.progressDialog != null) {
            this.sendTask.screen.progressDialog.closeProgressDialog();
         }

         this.sendTask.screen.throwErrorMsg(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout), true);
         if(BaseActivity.getReversal() == 0) {
            this.sendTask.screen.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement connection refuse");
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.sendTask.screen.context.getClass().getSimpleName());
         req.put("Request", this.sendTask.result.toString());
         req.put("ErrorMsg", "Can not able to connect switch, connection refuse.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.sendTask.screen.context, this.sendTask.screen.dao, "SETTLEMENT_FAIL", req);
      }

   }

   /**
    * A reply arrived: the dialog text switches to the receiving message, then BatchManager
    * processes the bytes together with the original request.
    */
   public void messageReceived(byte[] message) {
      if(this.sendTask.screen.progressDialog != null) {
         this.sendTask.screen.progressDialog.setDialogMessage(this.sendTask.screen.getResources().getString(R.string.RECEIVING_TRANSACTION));
      }

      Utils.logPrint('I', "Settlement response RECEIVED");
      // The new SettlementStatusCallBack keeps this listener, so its getData can reach the same
      // screen, dao and request when the status comes back.
      BatchManager.handleResponse(this.sendTask.screen, message, this.sendTask.screen.dao, this.sendTask.result, new SettlementStatusCallBack(this), false);
   }

   /**
    * The reply did not arrive in time; it takes the same two branches as connectionFailure, but
    * the non-spin toast uses the settlement_timeout text and the spin branch logs autoSettleFlag
    * after clearing it.
    */
   public void responseTimeout() {
      if(!this.sendTask.screen.spinSettle) {
         SettlementParamManager.updateStatus(this.sendTask.screen, this.sendTask.screen.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.sendTask.screen, this.sendTask.screen.dao);
         this.sendTask.screen.printCommonMessage("Failure");
         Utils.showToastMsgInThread(this.sendTask.screen.context, this.sendTask.screen.getString(R.string.settlement_timeout));
      } else {
         this.sendTask.screen.spinSettle = false;
         this.sendTask.screen.autoSettleFlag = false;
         Utils.logPrint('I', "autoSettleFlag2:::" + this.sendTask.screen.autoSettleFlag);
         if(this.sendTask.screen.progressDialog != null) {
            this.sendTask.screen.progressDialog.closeProgressDialog();
         }

         this.sendTask.screen.throwErrorMsg(this.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.sendTask.screen.context, R.string.txntimeout), true);
         if(BaseActivity.getReversal() == 0) {
            this.sendTask.screen.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement response TIMEOUT");
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.sendTask.screen.context.getClass().getSimpleName());
         req.put("Request", this.sendTask.result.toString());
         req.put("ErrorMsg", "Can not able to connect switch, connection timeout.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.sendTask.screen.context, this.sendTask.screen.dao, "SETTLEMENT_FAIL", req);
      }

   }
}
