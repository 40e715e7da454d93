/*
 * Wraps the caller's InitializeListener for SoftPosService, forwarding each callback through
 * handle by selector. On the ready path it first checks the service's primary and secondary
 * readiness, reloading once, before reporting ready. Both the ready and register-needed outcomes
 * call access$102 with true on the service.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.InitializeListener;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import orion.acquila.libra.support.PcgRandom;

class SoftPosService$3$1 implements InitializeListener {
   final SoftPosService$3 this$1;

   SoftPosService$3$1(SoftPosService$3 outer) {
      this.this$1 = outer;
   }

   // Routes each callback to its handler by selector
   private Object handle(int selector, Object... args) {
      // A remainder matching none of the four cases notifies nobody.
      int code = selector % (PcgRandom.nextInt() ^ -353732616);
      switch (code) {
         case 769:
            SoftPosError error = (SoftPosError)args[0];
            this.this$1.val$initializeListener.onInitializeError(error);
            break;
         case 801:
            // Readiness needs at least one of primary or secondary; a reload is tried only when
            // both are false.
            if (!SoftPosService.access$000(this.this$1.this$0).isPrimaryReady() && !SoftPosService.access$000(this.this$1.this$0).isSecondaryReady()) {
               // Reload once before reporting that the POS cannot be used
               SoftPosService.access$200(this.this$1.this$0).reload();
               if (!SoftPosService.access$000(this.this$1.this$0).isPrimaryReady() && !SoftPosService.access$000(this.this$1.this$0).isSecondaryReady()) {
                  SoftPosError initError = new SoftPosError();
                  initError.setErrorCode(InternalErrorCodes.E106);
                  this.this$1.val$initializeListener.onInitializeError(initError);
                  // Breaking here skips access$102, so after a failed reload onPOSReady is never
                  // called.
                  break;
               }
            }
            SoftPosService.access$102(this.this$1.this$0, true);
            this.this$1.val$initializeListener.onPOSReady();
            break;
         case 803:
            // The list reaches the caller's listener as received, with no check of its element
            // type.
            ArrayList missingPermissions = (ArrayList)args[0];
            this.this$1.val$initializeListener.onPermissionNeed(missingPermissions);
            break;
         case 814:
            // Register-needed makes the same access$102 call as the ready path before notifying.
            SoftPosService.access$102(this.this$1.this$0, true);
            this.this$1.val$initializeListener.onRegisterNeed();
            break;
      }

      return null;
   }

   /**
    * Runs handle with any selector; the error branch casts args[0] to SoftPosError.
    */
   public Object dispatch(int selector, Object... args) {
      return this.handle(selector, args);
   }

   @Override
   public void onInitializeError(SoftPosError error) {
      this.handle(86939, error);
   }

   @Override
   public void onPOSReady() {
      this.handle(68506);
   }

   @Override
   public void onPermissionNeed(ArrayList<String> missingPermission) {
      this.handle(74663, missingPermission);
   }

   @Override
   public void onRegisterNeed() {
      this.handle(95601);
   }


}
