package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the host reply to a settlement request. All failure paths share one shape. Local
 * settlement marks the status "Failure", reschedules and prints. Spin settlement resets its flags
 * and shows a timeout prompt. Every failure then builds a report.
 */
class SettlementReplyListener implements TCPClient.OnMessageReceived {
   final SettlementSendTask this$1;

   SettlementReplyListener(SettlementSendTask listener) {
      this.this$1 = listener;
   }

   public void connectionFailure() {
      // spinSettle picks the branch. When it is false, the failure is recorded and a new
      // settlement attempt is scheduled.
      if(!this.this$1.this$0.spinSettle) {
         SettlementParamManager.updateStatus(this.this$1.this$0, this.this$1.this$0.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.this$1.this$0, this.this$1.this$0.dao);
         this.this$1.this$0.printCommonMessage("Failure");
         Utils.showToastMsgInThread(this.this$1.this$0.context, this.this$1.this$0.getResources().getString(R.string.cant_able_to_connect_switch));
      } else {
         // Both flags are cleared before the prompt, so a later settlement does not find them
         // still set.
         this.this$1.this$0.spinSettle = false;
         this.this$1.this$0.autoSettleFlag = false;
         if(this.this$1.this$0.progressDialog != null) {
            this.this$1.this$0.progressDialog.closeProgressDialog();
         }

         this.this$1.this$0.throwErrorMsg(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout), true);
         // Transaction details are cleared only when getReversal() returns 0.
         if(BaseActivity.getReversal() == 0) {
            this.this$1.this$0.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement connection failure");
      // The report carries the calling class name, the original request JSON and an error text. A
      // failed put only leaves that field out; the report is still sent.
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.this$1.this$0.context.getClass().getSimpleName());
         req.put("Request", this.this$1.val$result.toString());
         req.put("ErrorMsg", "Can\'t able to connect switch, connection failure.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // The report is sent only when logging is required.
      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.this$1.this$0.context, this.this$1.this$0.dao, "SETTLEMENT_FAIL", req);
      }

   }

   public void connectionRefuse() {
      if(!this.this$1.this$0.spinSettle) {
         SettlementParamManager.updateStatus(this.this$1.this$0, this.this$1.this$0.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.this$1.this$0, this.this$1.this$0.dao);
         this.this$1.this$0.printCommonMessage("Failure");
         Utils.showToastMsgInThread(this.this$1.this$0.context, this.this$1.this$0.getResources().getString(R.string.cant_able_to_connect_switch));
      } else {
         this.this$1.this$0.spinSettle = false;
         this.this$1.this$0.autoSettleFlag = false;
         if(this.this$1.this$0.progressDialog != null) {
            this.this$1.this$0.progressDialog.closeProgressDialog();
         }

         this.this$1.this$0.throwErrorMsg(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout), true);
         if(BaseActivity.getReversal() == 0) {
            this.this$1.this$0.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement connection refuse");
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.this$1.this$0.context.getClass().getSimpleName());
         req.put("Request", this.this$1.val$result.toString());
         req.put("ErrorMsg", "Can\'t able to connect switch, connection refuse.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.this$1.this$0.context, this.this$1.this$0.dao, "SETTLEMENT_FAIL", req);
      }

   }

   public void connectionRetry() {
      if(!this.this$1.this$0.spinSettle) {
         SettlementParamManager.updateStatus(this.this$1.this$0, this.this$1.this$0.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.this$1.this$0, this.this$1.this$0.dao);
         this.this$1.this$0.printCommonMessage("Failure");
         Utils.showToastMsgInThread(this.this$1.this$0.context, this.this$1.this$0.getResources().getString(R.string.cant_able_to_connect_switch));
      } else {
         this.this$1.this$0.spinSettle = false;
         this.this$1.this$0.autoSettleFlag = false;
         if(this.this$1.this$0.progressDialog != null) {
            this.this$1.this$0.progressDialog.closeProgressDialog();
         }

         this.this$1.this$0.throwErrorMsg(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout), true);
         if(BaseActivity.getReversal() == 0) {
            this.this$1.this$0.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement connection refuse");
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.this$1.this$0.context.getClass().getSimpleName());
         req.put("Request", this.this$1.val$result.toString());
         req.put("ErrorMsg", "Can not able to connect switch, connection refuse.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.this$1.this$0.context, this.this$1.this$0.dao, "SETTLEMENT_FAIL", req);
      }

   }

   public void messageReceived(byte[] message) {
      // The dialog switches to receiving before the reply is parsed.
      if(this.this$1.this$0.progressDialog != null) {
         this.this$1.this$0.progressDialog.setDialogMessage(this.this$1.this$0.getResources().getString(R.string.RECEIVING_TRANSACTION));
      }

      Utils.logPrint('I', "Settlement response RECEIVED");
      // The reply is parsed against the same request JSON. The outcome arrives through the nested
      // BatchCallBack, not here.
      BatchManager.handleResponse(this.this$1.this$0, message, this.this$1.this$0.dao, this.this$1.val$result, new SettlementStatusCallBack(this), false);
   }

   public void responseTimeout() {
      if(!this.this$1.this$0.spinSettle) {
         SettlementParamManager.updateStatus(this.this$1.this$0, this.this$1.this$0.dao, "Failure");
         SettlementParamManager.reScheduleSettlement(this.this$1.this$0, this.this$1.this$0.dao);
         this.this$1.this$0.printCommonMessage("Failure");
         // A timeout shows the settlement-timeout text, unlike the connect-failure text on the
         // other paths.
         Utils.showToastMsgInThread(this.this$1.this$0.context, this.this$1.this$0.getString(R.string.settlement_timeout));
      } else {
         this.this$1.this$0.spinSettle = false;
         this.this$1.this$0.autoSettleFlag = false;
         Utils.logPrint('I', "autoSettleFlag2:::" + this.this$1.this$0.autoSettleFlag);
         if(this.this$1.this$0.progressDialog != null) {
            this.this$1.this$0.progressDialog.closeProgressDialog();
         }

         this.this$1.this$0.throwErrorMsg(this.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$1.this$0.context, R.string.txntimeout), true);
         if(BaseActivity.getReversal() == 0) {
            this.this$1.this$0.clearTransactionDetails();
         }
      }

      Utils.logPrint('I', "Settlement response TIMEOUT");
      JSONObject req = new JSONObject();

      try {
         req.put("TriggeredFrom", this.this$1.this$0.context.getClass().getSimpleName());
         req.put("Request", this.this$1.val$result.toString());
         req.put("ErrorMsg", "Can not able to connect switch, connection timeout.");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if(Utils.isLogRequired()) {
         AsosManager.getInstance().sendSos(this.this$1.this$0.context, this.this$1.this$0.dao, "SETTLEMENT_FAIL", req);
      }

   }
}
