/*
 * Adapts ResultListener2 callbacks to a SoftPosActionListener. Each callback passes a fixed
 * selector and its arguments to handle. Failures become SoftPosError objects sent to onError, and
 * results become an onSuccess call. No state is kept beyond the two fields set at construction.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.SoftPosActionListener;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResultListener2;

class SoftPosService$12 implements ResultListener2 {
   final SoftPosService this$0;
   final SoftPosActionListener val$listener;

   SoftPosService$12(SoftPosService service, SoftPosActionListener listener) {
      this.this$0 = service;
      this.val$listener = listener;
   }

   // Routes each callback to its handler by selector
   private Object handle(int selector, Object... args) {
      // The branch is picked by the remainder of selector divided by PcgRandom.nextInt() XORed
      // with a fixed mask. A remainder that matches no case notifies nobody, and handle returns
      // null. A zero divisor would throw ArithmeticException.
      int code = selector % (PcgRandom.nextInt() ^ -353732616);
      switch (code) {
         case 299:
            // These casts rely on onFailure's argument order: code first, then detail.
            InternalErrorCodes errorCodes = (InternalErrorCodes)args[0];
            String errorDetail = (String)args[1];
            SoftPosError error = new SoftPosError();
            error.setErrorCode(errorCodes);
            error.setInternalErrorMessage(errorDetail);
            this.val$listener.onError(error);
            break;
         case 546:
            Object result = args[0];
            this.val$listener.onSuccess();
            break;
         case 1002:
            int internalCode = (Integer)args[0];
            int internalSubCode = (Integer)args[1];
            String internalMessage = (String)args[2];
            SoftPosError internalError = new SoftPosError();
            // Every internal error is reported under E104, with the raw code, sub-code and message
            // attached beside it.
            internalError.setErrorCode(InternalErrorCodes.E104);
            internalError.setInternalErrorCode(internalCode);
            internalError.setInternalErrorSubCode(internalSubCode);
            internalError.setInternalErrorMessage(internalMessage);
            this.val$listener.onError(internalError);
      }

      return null;
   }

   @Override
   public void onFailure(InternalErrorCodes errorCodes, String errorDetail) {
      this.handle(63080, errorCodes, errorDetail);
   }

   @Override
   public void onResult(Object result) {
      this.handle(107643, result);
   }

   /**
    * Lets callers run handle with any selector; the arguments must match what the chosen branch
    * casts.
    */
   public Object dispatch(int selector, Object... args) {
      return this.handle(selector, args);
   }

   @Override
   public void onInternalError(int errorCode, int subErrorCode, String errorMessage) {
      this.handle(20698, errorCode, subErrorCode, errorMessage);
   }


}
