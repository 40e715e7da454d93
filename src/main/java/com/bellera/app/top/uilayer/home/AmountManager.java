/*
 * Provides shared UI helpers: two non-cancellable warning dialogs, plus storage and lookup of the
 * device's TPN. The TPN is kept in two places, a static value on BaseActivity and the "tpn" key in
 * CommonAppPreference. setTpn writes both, and getTpn reads them in priority order before falling
 * back to the device profile. Both dialog methods cast the context to Activity, so they need an
 * Activity context.
 */
package com.bellera.app.top.uilayer.home;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

public class AmountManager {

    /**
     * Single shared instance, created on the first getInstance call; the class keeps no other
     * state.
     */
    static AmountManager amountManager;

    public static AmountManager getInstance(){
        if(amountManager == null){
            amountManager = new AmountManager();
        }
        return amountManager;
    }

    /**
     * Shows the debit transaction warning with one highlighted OK button. The dialog closes on OK
     * or by itself after ScreenTimeOut.SCREEN_TIME_OUT, and nothing is reported back to the
     * caller.
     */
    public void showDebitTxnWarning(Context context){
        PopUpDialog popUpDialog =new PopUpDialog((Activity) context);
        popUpDialog.setTitle(context.getString(R.string.warning),context.getResources().getColor(R.color.white),context.getResources().getColor(R.color.primary));
        popUpDialog.setPosButtonTxt(context.getString(R.string.ok),context.getResources().getColor(R.color.white),context.getResources().getColor(R.color.primary));
        popUpDialog.setAlertBackgroundColor(context.getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(false);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT,unused -> popUpDialog.dissmissDialog());
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                popUpDialog.dissmissDialog();
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.setContent(context.getResources().getString(R.string.debit_txn_with_txn_mode),context.getResources().getColor(R.color.black),context.getResources().getColor(R.color.white));
        popUpDialog.showPopUpDialog();

    }

    /**
     * Stores the profile's TPN only when Utils.checkStringValue accepts it; a null profile or
     * rejected TPN leaves both stored values unchanged. With a null context, only the BaseActivity
     * value is updated.
     */
    public void setTpn(Context context, DeviceProfile deviceProfile)
    {
        if(deviceProfile!=null && Utils.checkStringValue(deviceProfile.getTPN())){
            BaseActivity.setDeviceTPNNumber(deviceProfile.getTPN());
            if (context!=null){
                CommonAppPreference commonAppPreference=new CommonAppPreference(context);
                commonAppPreference.putString("tpn", deviceProfile.getTPN());
            }
        }
    }
    /**
     * Returns the first TPN that passes Utils.checkStringValue, checking the BaseActivity value,
     * then the saved preference, then the profile, and returns an empty string if none passes. For
     * example, with no BaseActivity value and a saved "tpn", the saved value wins even if the
     * profile holds a different TPN.
     */
    public String getTpn(Context context, DeviceProfile deviceProfile)
    {
        CommonAppPreference commonAppPreference=new CommonAppPreference(context);
         if(Utils.checkStringValue(BaseActivity.getDeviceTPNNumber())) {
             return BaseActivity.getDeviceTPNNumber();
        }else if(Utils.checkStringValue(commonAppPreference.getString("tpn", "")))
        {
           return commonAppPreference.getString("tpn", "");
         }else if(deviceProfile!=null && Utils.checkStringValue(deviceProfile.getTPN()))
        {
            return deviceProfile.getTPN();
        }else {
            return "";
        }

    }

    /**
     * Shows the message with one neutral OK button. Whether the user presses OK or the
     * SCREEN_TIME_OUT_POPUP timer ends it, the dialog is dismissed and callBack receives
     * "Success", so the caller cannot tell the two apart.
     */
    public void showWarning(Context context, String message, StatusCallBack callBack){
        PopUpDialog popUpDialog =new PopUpDialog((Activity) context);
        popUpDialog.setTitle(context.getString(R.string.warning),context.getResources().getColor(R.color.white),context.getResources().getColor(R.color.primary));
        popUpDialog.setNeuButtonTxt(context.getString(R.string.ok),context.getResources().getColor(R.color.white),context.getResources().getColor(R.color.primary));
        popUpDialog.setAlertBackgroundColor(context.getResources().getColor(R.color.primary));
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setContent(message,context.getResources().getColor(R.color.black),context.getResources().getColor(R.color.white));
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, unused -> {popUpDialog.dissmissDialog();
            callBack.getStatus("Success");
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                popUpDialog.dissmissDialog();
                callBack.getStatus("Success");
            }
        });
        popUpDialog.showPopUpDialog();
    }
}
