/*
 * Runnable that clears the stored batch information, reaching the screen's context and dao through
 * the settlement callback, reply listener and send-task chain.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.uilayer.uibatch.BatchManager;

class ClearBatchInfoTask implements Runnable {
   final SettlementStatusCallBack statusCallBack;

   ClearBatchInfoTask(SettlementStatusCallBack callBack) {
      this.statusCallBack = callBack;
   }

   public void run() {
      BatchManager.clearBatchInfo(this.statusCallBack.replyListener.sendTask.screen.context, this.statusCallBack.replyListener.sendTask.screen.dao);
   }
}
