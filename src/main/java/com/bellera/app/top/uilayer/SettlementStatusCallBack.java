package com.bellera.app.top.uilayer;

import android.os.AsyncTask;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.utility.Utils;

import org.json.JSONException;

/**
 * Receives the parsed settlement status. A null status means the reply could not be read, so the
 * dialog is closed and a format error is shown.
 */
class SettlementStatusCallBack implements BatchCallBack {
   final SettlementReplyListener this$2;

   SettlementStatusCallBack(SettlementReplyListener receiver) {
      this.this$2 = receiver;
   }

   public void getData(Object object) {
      if(object != null) {
         // The status must be a String. It matches "Success" ignoring case.
         String status = (String)object;
         Utils.logPrint('I', "spinSettle:::" + this.this$2.this$1.this$0.spinSettle + " =status= " + status);
         if(status.equalsIgnoreCase("Success")) {
            if(this.this$2.this$1.this$0.preference != null) {
               // The auto settlement init flag is cleared on success. On failure it is cleared
               // only for local settlement.
               this.this$2.this$1.this$0.preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
            }

            // Local settlement records success and schedules the next automatic run. Spin
            // settlement reports the batch profiles back through the spin connector.
            if(!this.this$2.this$1.this$0.spinSettle) {
               SettlementParamManager.updateStatus(this.this$2.this$1.this$0, this.this$2.this$1.this$0.dao, "Success");
               SettlementParamManager.checkAndScheduleAutoSettlement(this.this$2.this$1.this$0, this.this$2.this$1.this$0.dao);
               this.this$2.this$1.this$0.printCommonMessage("Success");
               Utils.showToastMsgInThread(this.this$2.this$1.this$0.context, this.this$2.this$1.this$0.getResources().getString(R.string.settlement_msg));
            } else {
               this.this$2.this$1.this$0.localSpinConnector.get().sendSettlementResponse(this.this$2.this$1.this$0.activity, this.this$2.this$1.this$0.batchProfiles);

               boolean printEnable;
               try {
                  // printCopy chooses between printing the batch report and finishing at once. On
                  // the print path, flags and dialog are left to printBatchOut.
                  printEnable = this.this$2.this$1.this$0.printCopy();
                  if(printEnable) {
                     this.this$2.this$1.this$0.printBatchOut(true);
                  } else {
                     // Batch info is cleared on another thread. sendHBAfterSettlement runs
                     // straight after, without waiting for the clear.
                     AsyncTask.execute(new ClearBatchInfoTask(this));
                     this.this$2.this$1.this$0.sendHBAfterSettlement();
                     this.this$2.this$1.this$0.autoSettleFlag = false;
                     this.this$2.this$1.this$0.spinSettle = false;
                     this.this$2.this$1.this$0.closeProgressDialog(this.this$2.this$1.this$0.progressDialog);
                  }
               } catch (JSONException e) {
                  this.this$2.this$1.this$0.closeProgressDialog(this.this$2.this$1.this$0.progressDialog);
                  this.this$2.this$1.this$0.spinSettle = false;
                  Utils.logPrint('E', Utils.stackTraceToString(e));
               }

               // Reached on every spin success path, including after a JSON error.
               this.this$2.this$1.this$0.moveToSettlementScreen();
            }
         } else {
            if(!this.this$2.this$1.this$0.spinSettle) {
               if(this.this$2.this$1.this$0.preference != null) {
                  this.this$2.this$1.this$0.preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
               }

               // Response code "95" is handled like success: status "Success", next auto run
               // scheduled, flags reset and dialog closed.
               if(BaseActivity.getRSPCode().equals("95")) {
                  this.this$2.this$1.this$0.sendHBAfterSettlement();
                  SettlementParamManager.updateStatus(this.this$2.this$1.this$0, this.this$2.this$1.this$0.dao, "Success");
                  SettlementParamManager.checkAndScheduleAutoSettlement(this.this$2.this$1.this$0, this.this$2.this$1.this$0.dao);
                  this.this$2.this$1.this$0.autoSettleFlag = false;
                  this.this$2.this$1.this$0.spinSettle = false;
                  this.this$2.this$1.this$0.closeProgressDialog(this.this$2.this$1.this$0.progressDialog);
               } else {
                  SettlementParamManager.updateStatus(this.this$2.this$1.this$0, this.this$2.this$1.this$0.dao, "Failure");
                  SettlementParamManager.reScheduleSettlement(this.this$2.this$1.this$0, this.this$2.this$1.this$0.dao);
                  this.this$2.this$1.this$0.printCommonMessage("Failure");
               }
            } else {
               this.this$2.this$1.this$0.spinSettle = false;
               // The host display message is used when it holds text. Otherwise the timeout
               // message is shown.
               if(Utils.checkStringValue(BaseActivity.getDisplayMsg())) {
                  this.this$2.this$1.this$0.throwErrorMsg(BaseActivity.getDisplayMsg(), BaseActivity.getDisplayMsg(), true);
               } else {
                  this.this$2.this$1.this$0.throwErrorMsg(this.this$2.this$1.this$0.getString(R.string.txntimeout), Utils.getEnStringResource(this.this$2.this$1.this$0.context, R.string.txntimeout), true);
               }

               // The connector is initialised again before the failure is reported through it.
               this.this$2.this$1.this$0.initLocalSpinConnector();
               this.this$2.this$1.this$0.localSpinConnector.get().sendSettlementResponse(this.this$2.this$1.this$0.activity, this.this$2.this$1.this$0.batchProfiles);
               this.this$2.this$1.this$0.moveToSettlementScreen();
            }

            // This toast appears for every non-success status, local or spin.
            Utils.showToastMsgInThread(this.this$2.this$1.this$0.context, BaseActivity.getDisplayMsg());
         }
      } else {
         if(this.this$2.this$1.this$0.progressDialog != null) {
            this.this$2.this$1.this$0.progressDialog.closeProgressDialog();
         }

         Utils.showToastMsgInThread(this.this$2.this$1.this$0.context, this.this$2.this$1.this$0.context.getString(R.string.respformaterror));
      }

   }
}
