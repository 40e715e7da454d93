/*
 * Finishes a settlement once BatchManager has handled the reply, branching on the status string it
 * gets and on the screen's spinSettle flag. A non-spin success records Success and schedules the
 * next auto settlement. A spin success sends the settlement response to the spin connector, then
 * either prints the batch or clears the batch info in the background, and moves to the settlement
 * screen. A failure either records Failure and reschedules, or for a spin settlement shows the
 * error and sends the response. All state lives on the screen reached through
 * replyListener.sendTask.screen.
 */
package com.bellera.app.top.uilayer;

import android.os.AsyncTask;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.utility.Utils;

import org.json.JSONException;

class SettlementStatusCallBack implements BatchCallBack {
   final SettlementReplyListener replyListener;

   SettlementStatusCallBack(SettlementReplyListener receiver) {
      this.replyListener = receiver;
   }

   /**
    * object is expected to be a String status or null; a value of any other type would throw
    * ClassCastException at the cast.
    */
   public void getData(Object object) {
      if(object != null) {
         String status = (String)object;
         Utils.logPrint('I', "spinSettle:::" + this.replyListener.sendTask.screen.spinSettle + " =status= " + status);
         // The match ignores case, so SUCCESS or success also count; any other non-null string
         // takes the failure branch.
         if(status.equalsIgnoreCase("Success")) {
            // AUTO_SETTLEMENT_INIT is reset on success for both spin and non-spin settlements.
            if(this.replyListener.sendTask.screen.preference != null) {
               this.replyListener.sendTask.screen.preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
            }

            if(!this.replyListener.sendTask.screen.spinSettle) {
               SettlementParamManager.updateStatus(this.replyListener.sendTask.screen, this.replyListener.sendTask.screen.dao, "Success");
               SettlementParamManager.checkAndScheduleAutoSettlement(this.replyListener.sendTask.screen, this.replyListener.sendTask.screen.dao);
               this.replyListener.sendTask.screen.printCommonMessage("Success");
               Utils.showToastMsgInThread(this.replyListener.sendTask.screen.context, this.replyListener.sendTask.screen.getResources().getString(R.string.settlement_msg));
            } else {
               // The response goes to the spin connector before any printing or clearing, using
               // the screen's current batchProfiles.
               this.replyListener.sendTask.screen.localSpinConnector.get().sendSettlementResponse(this.replyListener.sendTask.screen.activity, this.replyListener.sendTask.screen.batchProfiles);

               boolean printEnable;
               try {
                  // printCopy chooses between printing the batch report and finishing at once, and
                  // it may throw JSONException.
                  printEnable = this.replyListener.sendTask.screen.printCopy();
                  if(printEnable) {
                     this.replyListener.sendTask.screen.printBatchOut(true);
                  } else {
                     // Batch info is cleared off this thread through AsyncTask.execute, and the
                     // heartbeat, flag resets and dialog close follow without waiting for it; the
                     // print branch above resets none of these.
                     AsyncTask.execute(new ClearBatchInfoTask(this));
                     this.replyListener.sendTask.screen.sendHBAfterSettlement();
                     this.replyListener.sendTask.screen.autoSettleFlag = false;
                     this.replyListener.sendTask.screen.spinSettle = false;
                     this.replyListener.sendTask.screen.closeProgressDialog(this.replyListener.sendTask.screen.progressDialog);
                  }
               } catch (JSONException e) {
                  this.replyListener.sendTask.screen.closeProgressDialog(this.replyListener.sendTask.screen.progressDialog);
                  this.replyListener.sendTask.screen.spinSettle = false;
                  Utils.logPrint('E', Utils.stackTraceToString(e));
               }

               // Reached on every spin-success path, including after the exception.
               this.replyListener.sendTask.screen.moveToSettlementScreen();
            }
         } else {
            if(!this.replyListener.sendTask.screen.spinSettle) {
               if(this.replyListener.sendTask.screen.preference != null) {
                  this.replyListener.sendTask.screen.preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
               }

               // Response code 95 is handled like success here: status Success, next auto
               // settlement scheduled, flags cleared and dialog closed.
               if(BaseActivity.getRSPCode().equals("95")) {
                  this.replyListener.sendTask.screen.sendHBAfterSettlement();
                  SettlementParamManager.updateStatus(this.replyListener.sendTask.screen, this.replyListener.sendTask.screen.dao, "Success");
                  SettlementParamManager.checkAndScheduleAutoSettlement(this.replyListener.sendTask.screen, this.replyListener.sendTask.screen.dao);
                  this.replyListener.sendTask.screen.autoSettleFlag = false;
                  this.replyListener.sendTask.screen.spinSettle = false;
                  this.replyListener.sendTask.screen.closeProgressDialog(this.replyListener.sendTask.screen.progressDialog);
               } else {
                  SettlementParamManager.updateStatus(this.replyListener.sendTask.screen, this.replyListener.sendTask.screen.dao, "Failure");
                  SettlementParamManager.reScheduleSettlement(this.replyListener.sendTask.screen, this.replyListener.sendTask.screen.dao);
                  this.replyListener.sendTask.screen.printCommonMessage("Failure");
               }
            } else {
               // Spin failure: the message from getDisplayMsg() is shown if checkStringValue
               // accepts it, otherwise the timeout text.
               this.replyListener.sendTask.screen.spinSettle = false;
               if(Utils.checkStringValue(BaseActivity.getDisplayMsg())) {
                  this.replyListener.sendTask.screen.throwErrorMsg(BaseActivity.getDisplayMsg(), BaseActivity.getDisplayMsg(), true);
               } else {
                  this.replyListener.sendTask.screen.throwErrorMsg(this.replyListener.sendTask.screen.getString(R.string.txntimeout), Utils.getEnStringResource(this.replyListener.sendTask.screen.context, R.string.txntimeout), true);
               }

               // initLocalSpinConnector is called before get() here, while the success branch uses
               // the connector as it already is.
               this.replyListener.sendTask.screen.initLocalSpinConnector();
               this.replyListener.sendTask.screen.localSpinConnector.get().sendSettlementResponse(this.replyListener.sendTask.screen.activity, this.replyListener.sendTask.screen.batchProfiles);
               this.replyListener.sendTask.screen.moveToSettlementScreen();
            }

            // The display message is toasted for every non-success status, spin or not.
            Utils.showToastMsgInThread(this.replyListener.sendTask.screen.context, BaseActivity.getDisplayMsg());
         }
      } else {
         // A null object counts as a response format error: the dialog is closed and the
         // respformaterror toast is shown, with no status update or flag reset.
         if(this.replyListener.sendTask.screen.progressDialog != null) {
            this.replyListener.sendTask.screen.progressDialog.closeProgressDialog();
         }

         Utils.showToastMsgInThread(this.replyListener.sendTask.screen.context, this.replyListener.sendTask.screen.context.getString(R.string.respformaterror));
      }

   }
}
