package com.bellera.app.top.uilayer;

import com.bellera.app.top.uilayer.uibatch.BatchManager;

/**
 * Clears stored batch info. It is run through AsyncTask.execute, off the calling thread.
 */
class ClearBatchInfoTask implements Runnable {
   final SettlementStatusCallBack this$3;

   ClearBatchInfoTask(SettlementStatusCallBack callBack) {
      this.this$3 = callBack;
   }

   public void run() {
      BatchManager.clearBatchInfo(this.this$3.this$2.this$1.this$0.context, this.this$3.this$2.this$1.this$0.dao);
   }
}
