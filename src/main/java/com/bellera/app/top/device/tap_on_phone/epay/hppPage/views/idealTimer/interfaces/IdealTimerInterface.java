/*
 * Called with the started type when an IdealTimer countdown ends.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.idealTimer.interfaces;

public interface IdealTimerInterface {
   void onIdealTimerFinished(String type);
}
