/*
 * Runs a restartable countdown, sized in seconds from a ScreenIdealTimer setting, that reports its
 * type string when it expires. startIdealTimer records the type and replaces any running
 * countdown. stopIdealTimer cancels the countdown and, when asked, starts a new one with the same
 * type.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.idealTimer;

import android.os.CountDownTimer;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.timer.ScreenIdealTimer;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.idealTimer.interfaces.IdealTimerInterface;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;

import java.util.concurrent.TimeUnit;

public class IdealTimer {

    public static final String IDEAL_HPP_PAGE    = "IDEAL_HPP_PAGE";

    private String               type                    = null;
    private CountDownTimer       screenIdealCountDownTimer = null;
    private ScreenIdealTimer screenIdealTimer = null;

    private IdealTimerInterface  idealTimerInterface     = null;

    public IdealTimer(ScreenIdealTimer screenIdealTimer){
        // When no settings are supplied, defaults of 30 and 120 are used; only the
        // getHppScreenTimer value is read here.
        this.screenIdealTimer = screenIdealTimer != null ?
                screenIdealTimer : new ScreenIdealTimer(30, 120);
    }

    public void setIdealTimerInterface(IdealTimerInterface idealTimerInterface) {
        this.idealTimerInterface = idealTimerInterface;
    }

    public void startIdealTimer(String type){
        this.type = type;
        // The previous countdown is cancelled first, so this instance never has two timers running
        // at once.
        stopIdealTimer(false);
        screenIdealCountDownTimer = new CountDownTimer(getDialogTimer(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                HPPUtils.logPrint("HPP--IdealTimerTicking-"+TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)+"-"+type);
            }

            @Override
            public void onFinish() {
                if(idealTimerInterface != null)
                    idealTimerInterface.onIdealTimerFinished(type);
                HPPUtils.logPrint("HPP--IdealTimerFinished-"+type);
            }
        }.start();
    }

    /**
     * isRepeat restarts the countdown only if one was running. With nothing active, this call does
     * nothing.
     */
    public void stopIdealTimer(boolean isRepeat){
        if(screenIdealCountDownTimer != null){
            screenIdealCountDownTimer.cancel();
            screenIdealCountDownTimer = null;
            if(isRepeat){
                startIdealTimer(type);
            }
        }
    }

    /**
     * Converts seconds to the milliseconds CountDownTimer expects; for example, 120 becomes
     * 120000.
     */
    private int getDialogTimer(){
        return  (getTimerValue() * 1000);
    }

    private int getTimerValue() {
        // Every type currently reads the same HPP screen value.
        switch (type){
            case IDEAL_HPP_PAGE:
                return screenIdealTimer.getHppScreenTimer();
            default:
                return screenIdealTimer.getHppScreenTimer();
        }
    }

}
