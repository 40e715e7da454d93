/*
 * Immutable pair of integer timer values, one for a status screen and one for an HPP screen; the
 * constructor stores both arguments unchanged and the getters return them as given.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.timer;

public class ScreenIdealTimer {
    private int statusScreenTimerInSecs;
    private int hppScreenTimerInSecs;


    public ScreenIdealTimer(int statusScreenTimerInMs,int hppScreenTimerInMs){
        this.statusScreenTimerInSecs = statusScreenTimerInMs;
        this.hppScreenTimerInSecs = hppScreenTimerInMs;
     }

    public int getStatusScreenTimer(){
        return statusScreenTimerInSecs;
    }
    public int getHppScreenTimer(){
        return hppScreenTimerInSecs;
    }



}
