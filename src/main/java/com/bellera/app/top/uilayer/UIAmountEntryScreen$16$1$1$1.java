package com.bellera.app.top.uilayer;

import com.bellera.app.top.uilayer.uibatch.BatchManager;

/**
 * Clears stored batch info. It is run through AsyncTask.execute, off the calling thread.
 */
class UIAmountEntryScreen$16$1$1$1 implements Runnable {
   final UIAmountEntryScreen$16$1$1 this$3;

   UIAmountEntryScreen$16$1$1$1(UIAmountEntryScreen$16$1$1 callBack) {
      this.this$3 = callBack;
   }

   public void run() {
      BatchManager.clearBatchInfo(this.this$3.this$2.this$1.this$0.context, this.this$3.this$2.this$1.this$0.dao);
   }
}
