/*
 * Closes the PIN pad client socket once a settlement status send ends in success, failure or
 * decline, logging which happened.
 */
package com.bellera.app.top.uilayer.uibatch;

import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.utility.Utils;

class SettlementStatusListener implements ClientPinPadSocketClass.onDataListener {
    @Override
    public void onSuccess(String approvalMessage) {
        Utils.logPrint('I',"settlement status sent");
        ClientPinPadSocketClass.closeSocket();
    }

    @Override
    public void onFailure(String failureMessage) {
        Utils.logPrint('I',"settlement status send failed");
        ClientPinPadSocketClass.closeSocket();
    }

    @Override
    public void onDecline(String displayMessage) {
        Utils.logPrint('I',"settlement status send failed");
        ClientPinPadSocketClass.closeSocket();
    }

    @Override
    public void onInterimResp(String interimResp) {
    }

    @Override
    public void onApprovalResp(String actualOrWriteResp) {
    }
}
