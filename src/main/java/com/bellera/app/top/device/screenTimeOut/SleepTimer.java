/*
 * Writes the system screen-off timeout and reports the result to an optional listener.
 * setSleepTimeOutNEVER picks a long model-dependent value, and setSleepTimeOutFromParam writes
 * ScreenTimeOut.SLEEP_TIME. Each write reports true, or false when Settings.System.putInt throws,
 * as it does without WRITE_SETTINGS permission.
 */
package com.bellera.app.top.device.screenTimeOut;

import android.content.Context;
import android.provider.Settings;

import com.bellera.app.top.utility.Utils;

public class SleepTimer {
    private SleepTimerListener sleepTimerListener = null;
    private final Context context;



    public SleepTimer(Context context){
        this.context = context;
    }

    public void setSleepTimerListener(SleepTimerListener sleepTimerListener) {
        this.sleepTimerListener = sleepTimerListener;
    }

    /**
     * Tordedex devices get 5 hours. Other models get Integer.MAX_VALUE ms.
     */
    public void setSleepTimeOutNEVER() {
        Utils.logPrint('E',"charger-CONNECTED-TIMEOUT-NEVER");
        if(Utils.isTordedexPOSModel(Utils.getModel())){
            setScreenTimeOut(ScreenTimeOut.NEVER_TIMEOUT_FOR_TORDEDEX);
        }else{
            setScreenTimeOut(ScreenTimeOut.NEVER_TIMEOUT_FOR_WIZAR);
        }
    }

    public void setSleepTimeOutFromParam(){
        Utils.logPrint('E',"charger-REMOVED-PARAM-TIME-"+ ScreenTimeOut.SLEEP_TIME);
        setScreenTimeOut(ScreenTimeOut.SLEEP_TIME);
    }

    /**
     * The listener hears success only after the write returns without an exception, and the value
     * is in milliseconds.
     */
    private void setScreenTimeOut(int millis){
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    millis);
            setTimeoutListener(true);
        }catch (Exception e){
            setTimeoutListener(false);
            Utils.logPrint('E',"-timeout-set--EXP--"+e.getMessage());
        }
    }

    private void setTimeoutListener(boolean status){
        if(sleepTimerListener != null){
            sleepTimerListener.onSetTimeOut(status);
        }
    }

    /**
     * Returns 0 when the read fails, so a failed read cannot be told apart from a stored 0.
     */
    private int getScreenTimeOut(){
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        }catch (Exception e){
            Utils.logPrint('E',"-timeout-get--EXP--"+e.getMessage());
        }
        return 0;
    }

}
