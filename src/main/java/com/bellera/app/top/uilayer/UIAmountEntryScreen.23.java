package com.bellera.app.top.uilayer;

import android.content.Context;
import android.view.KeyEvent;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/*
 * Handles hardware key presses for the tag layout, the amount entry
 * and the favourite bottom sheet.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    CommonAppPreference preference;
    private BottomSheetBehavior favSheetBehavior = null;
    private boolean settlementEnabled = false,tipAdjustEnabled = false,cashEnabled = false,giftEnabled = false,preSaleStatus = false;
    private void P3KeyActionForTagLayoutAndAmountEntry(int keyCode){
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter acts only when Spin mode is off, or in PIN pad mode on a model that is the
                // PIN pad master.
                if ((getPinPadMode() && Utils.isPinPadMaster(Utils.getModel(),context)) || (!getSpinMode())) {
                    checkForTagLayout("Hardware keyboard Enter");}
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isTagViewIsEnabled()) {
                    enableTagEditTextLayout(false);
                }
                break;
        }
    }

    private boolean isFavBottomSheetExpanded(){
        // favSheetBehavior starts null, so it must be set before this is called.
        return favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Raw codes are Android key codes: 8 to 15 are digit keys 1 to 8, and 4, 66 and 67 are Back,
     * Enter and Delete. Any other key is ignored.
     */
    private void P3KeyActionForFavBottomSheet(int keyCode){
        switch (keyCode) {
            case 8: //Reprint
                setEditTxtDefaultValue();
                intentsToRePrintReceipt(context);
                break;
            case 9: // Upgrade
                setEditTxtDefaultValue();
                upGradeAppFlow();
                break;
            case 10: // Settlement
                if(settlementEnabled){
                    {setEditTxtDefaultValue();
                    settlementFlow();}
                }
                break;
            case 11: // Reports
                setEditTxtDefaultValue();
                reportsFlow();
                break;
            case 12: // Tip Adjust
                if(tipAdjustEnabled) {
                    // Tip Adjust and Gift Card keep the entered amount; the other menu actions
                    // reset it.
                    tipAdjustFlow();}
                break;
            case 13: // Pre Sale
                // The amount is reset even when Pre Sale is disabled.
                setEditTxtDefaultValue();
                if(preSaleStatus) {
                    intentsToPreSalePage();}
                break;
            case 14: // Gift Card
                if(giftEnabled) {
                    giftFlow();}
                break;
            case 15: // EBT Cash
                if (cashEnabled) {
                    if (getSpinMode()) {
                        // In Spin mode, the accept flag and the pending Spin buffer are cleared
                        // before the EBT alert opens.
                        preference.putBoolean("spinAcceptFlag", false);
                        LocalSpinConnector.spinBuffer = null;
                    }
                    setEditTxtDefaultValue();
                    closeFavBottomSheet();
                    showEBTAlert();
                }
                break;
            case 4: //Back
            case 66: //Enter
            case 67: //Clear
                closeFavBottomSheet();
                break;
        }
    }
}
