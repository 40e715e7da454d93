/*
 * Guides up to three timed NFC tap attempts for a named segment inside a card and reports each
 * outcome to a listener. startFinding stores the segment and arms the next attempt with a
 * countdown. The attempt then ends either through updateUI, when a tap is reported, or through the
 * countdown expiring; both paths go through updateStatus, which picks the row, plays a status
 * animation and, 300 ms later, fires onCompleted. The current attempt is read back from view state
 * (row visibility and loader animations), not from a counter, while the tap and dismiss counters
 * decide the card colour after the third attempt. clearEveryThing resets all of this, and a
 * separate spotter mode shows a prompt that can hide the card after ten seconds.
 */
package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.NfcFinderInterface;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.SpotterDismissInterface;
import com.bellera.app.top.utility.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NfcFinderView extends FrameLayout {
    private NfcFinderInterface nfcFinderInterface;
    private CardView cardView;
    private AppCompatImageView fTopLeftImg, fTopRightImg, fBotLeftImg, fBotRightImg;
    private AppCompatTextView promptTxt, timerTxt;
    private LottieAnimationView animView;
    private LinearLayout attempt1Linear, attempt2Linear, attempt3Linear;
    private LottieAnimationView attempt1AnimView, attempt2AnimView, attempt3AnimView, attempt2LoadingAnim, attempt3LoadingAnim;
    /**
     * Counts attempts ended by a tap; read by getTapDetectedStatus and attemptSuccess, and reset
     * to zero by clearEveryThing.
     */
    public int tapDetectCount=0;
    /**
     * Counts attempts ended by the countdown expiring; used only to choose the card colour once
     * the third attempt closes the segment.
     */
    private int tapDismissCount=0;
    /**
     * Segment key for the current run: it selects the first attempt's timeout and is handed back
     * unchanged in onCompleted.
     */
    private String nextSegment = "";
    /**
     * Holds the most recently started countdown, attempt or spotter, so stopTimer can cancel it;
     * null until a timer first starts.
     */
    private CountDownTimer countDownTimer = null;

    public NfcFinderView(Context context) {
        super(context);
    }

    public NfcFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NfcFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setNfcFinderInterface(NfcFinderInterface nfcFinderInterface){
        this.nfcFinderInterface = nfcFinderInterface;
    }

    private void init(){
        // Inflates straight into this FrameLayout, so initViews can look the children up by id
        // right afterwards.
        inflate(getContext(), R.layout.view_nfc_finder,this);
        initViews();
    }

    private void initViews(){
        this.cardView = findViewById(R.id.vnf_cardView);
        fTopLeftImg = findViewById(R.id.vnf_fTopLeftImg);
        fTopRightImg = findViewById(R.id.vnf_fTopRightImg);
        fBotLeftImg = findViewById(R.id.vnf_fBotLeftImg);
        fBotRightImg = findViewById(R.id.vnf_fBotRightImg);
        promptTxt = findViewById(R.id.vnf_promptTxt);
        timerTxt = findViewById(R.id.vnf_timerTxt);
        animView = findViewById(R.id.vnf_animView);
        attempt1Linear = findViewById(R.id.vnf_attempt1Linear);
        attempt2Linear = findViewById(R.id.vnf_attempt2Linear);
        attempt3Linear = findViewById(R.id.vnf_attempt3Linear);
        attempt1AnimView = findViewById(R.id.vnf_attempt1AnimView);
        attempt2AnimView = findViewById(R.id.vnf_attempt2AnimView);
        attempt3AnimView = findViewById(R.id.vnf_attempt3AnimView);
        attempt2LoadingAnim = findViewById(R.id.vnf_attempt2LoadingAnim);
        attempt3LoadingAnim = findViewById(R.id.vnf_attempt3LoadingAnim);
    }

    /**
     * Each call arms one attempt; setCardSelected works out from the rows which attempt it is.
     */
    public void startFinding(String nextSegment){
        this.nextSegment = nextSegment;
        setCardSelected();
    }

    private void startTimer(long timerValue){
        if (timerTxt.getVisibility()== View.INVISIBLE) timerTxt.setVisibility(View.VISIBLE);
        NumberFormat numberFormat = new DecimalFormat("00");
        // Ticks once a second with the remaining time as mm:ss; on expiry the attempt counts as
        // dismissed through setOnDismiss, which then follows the same updateStatus path as a tap.
        countDownTimer = new CountDownTimer(timerValue, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTxt.setText(getFormattedCountDown(numberFormat, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                setOnDismiss();
            }
        }.start();
    }

    private String getFormattedCountDown(NumberFormat numberFormat, long millisUntilFinished){
        // Example: 65000 ms gives minute 1 and second 5, formatted with the "00" pattern as 01:05;
        // the modulo keeps each part below 60.
        long minute = (millisUntilFinished / 60000) % 60;
        long second = (millisUntilFinished / 1000) % 60;
        return numberFormat.format(minute)+":"+numberFormat.format(second);
    }

    private void stopTimer(boolean isSegmentCovered){
        if (countDownTimer!=null) countDownTimer.cancel();
        // The timer text is hidden only when isSegmentCovered is true (third attempt or reset), so
        // between attempts it keeps its last value until the next timer overwrites it.
        if (isSegmentCovered){ if (timerTxt.getVisibility()==View.VISIBLE) timerTxt.setVisibility(View.INVISIBLE); }
    }

    private void attemptSuccess(boolean isSegmentCovered){
        // Colour applies only when the third attempt closes the segment: two or more taps give
        // green, otherwise three dismissals give red and two give orange. Example: one tap and two
        // dismissals fail the green and red tests, so the card turns orange. A covered segment
        // that matches none of these keeps its current colour.
        if (isSegmentCovered){
            if (tapDetectCount>=2) {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.green_light3));
            }else if (tapDismissCount==3){
                cardView.setCardBackgroundColor(getResources().getColor(R.color.red_light));
            } else if (tapDismissCount>=2) {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.orange_dark4));
            }
        }else{
            cardView.setCardBackgroundColor(getResources().getColor(R.color.white));
        }
        enableFrameAndPromptTxt(false);
        stopTimer(isSegmentCovered);
        // The 300 ms delay puts the colour and status animation on screen before onCompleted
        // reaches the listener.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onCompleted(isSegmentCovered);
            }
        },300);
    }

    private void setCardSelected(){
        cardView.setCardBackgroundColor(getResources().getColor(R.color.primary_overlay));
        enableFrameAndPromptTxt(true);
        Utils.logPrint('E',"-currentSegment-"+this.nextSegment);
        // The rows double as the attempt counter: no row shown means attempt one, and each later
        // call reveals the next hidden row. If all three rows are already visible, no timer
        // starts, yet onStarted still fires.
        if (attempt1Linear.getVisibility()==View.GONE){
            showAnimView();
            // First attempt: segments one and three get 5s, any other segment 10s
            switch (nextSegment){
                case "SEGMENT_ONE":
                case "SEGMENT_THREE":{
                    startTimer(5000);
                    break;
                }
                default:{
                    startTimer(10000);
                    break;
                }
            }
        }else if (attempt1Linear.getVisibility()==View.VISIBLE && attempt2Linear.getVisibility()==View.GONE){
            attempt2Linear.setVisibility(View.VISIBLE);
            // Attempts two and three always get 5 s, whatever the segment.
            startTimer(5000);
        }else if (attempt2Linear.getVisibility()==View.VISIBLE && attempt3Linear.getVisibility()==View.GONE){
            attempt3Linear.setVisibility(View.VISIBLE);
            startTimer(5000);
        }
        onStarted();
    }

    /**
     * Public entry for a detected tap: counts it and closes the open attempt with the success
     * animation. The countdown is then cancelled in attemptSuccess.
     */
    public void updateUI(){
        tapDetectCount++;
        updateStatus("tap_success.json");
    }

    private void setOnDismiss(){
        tapDismissCount++;
        updateStatus("alert.json");
    }

    /**
     * Closes whichever attempt is open. Attempt one is recognised by its row still being hidden.
     * Attempts two and three are told apart by which loader is still animating, so those branches
     * can match only after clearLoadingsAnim has started the loaders. When no branch matches,
     * nothing is shown and onCompleted is not called; only the third branch reports the segment as
     * covered.
     */
    private void updateStatus(String animJson){
        if (attempt1Linear.getVisibility()==View.GONE){
            animView.setVisibility(View.INVISIBLE);
            attempt1Linear.setVisibility(View.VISIBLE);
            showAttemptStatus(attempt1AnimView, animJson);
            attemptSuccess(false);
        }else if (attempt2LoadingAnim.isAnimating() && !attempt3LoadingAnim.isAnimating()){
            cancelLoaderAnimView(attempt2LoadingAnim);
            showAttemptStatus(attempt2AnimView, animJson);
            attemptSuccess(false);
        }else if (attempt3LoadingAnim.isAnimating()){
            cancelLoaderAnimView(attempt3LoadingAnim);
            showAttemptStatus(attempt3AnimView, animJson);
            attemptSuccess(true);
        }
    }

    private void showAnimView(){
        if (animView.getVisibility()==View.INVISIBLE) animView.setVisibility(View.VISIBLE);
        // Loads card_scan.json only when idle, so a repeated call during a run does not restart
        // the scan animation.
        if (!animView.isAnimating()){
            animView.setAnimation("card_scan.json");
            animView.playAnimation();
        }
    }

    private void showAttemptStatus(LottieAnimationView lottieAnimView, String animJson){
        if (animView.getVisibility()==View.VISIBLE) animView.setVisibility(View.INVISIBLE);
        if (lottieAnimView.getVisibility()==View.INVISIBLE) lottieAnimView.setVisibility(View.VISIBLE);
        // An animation already running on this view is left as it is, so a second result for the
        // same row keeps the first animation.
        if (!lottieAnimView.isAnimating()){
            lottieAnimView.setAnimation(animJson);
            lottieAnimView.playAnimation();
        }
    }

    private void cancelLoaderAnimView(LottieAnimationView lottieAnimView){
        if (lottieAnimView.isAnimating()) lottieAnimView.cancelAnimation();
        if (lottieAnimView.getVisibility()==View.VISIBLE) lottieAnimView.setVisibility(View.INVISIBLE);
    }

    private void cancelStatusAnimView(LottieAnimationView lottieAnimView){
        if (lottieAnimView.isAnimating()) lottieAnimView.cancelAnimation();
        if (lottieAnimView.getVisibility()==View.VISIBLE){
            lottieAnimView.setVisibility(View.INVISIBLE);
        }
    }

    private void enableFrameAndPromptTxt(boolean state){
        // GONE rather than INVISIBLE, so the frame corners and prompt give up their layout space
        // while hidden.
        fTopLeftImg.setVisibility(state? View.VISIBLE: View.GONE);
        fTopRightImg.setVisibility(state? View.VISIBLE: View.GONE);
        fBotLeftImg.setVisibility(state? View.VISIBLE: View.GONE);
        fBotRightImg.setVisibility(state? View.VISIBLE: View.GONE);
        promptTxt.setVisibility(state? View.VISIBLE: View.GONE);
    }

    private void onStarted(){
        if (nfcFinderInterface!=null) nfcFinderInterface.onStarted();
    }
    private void onCompleted(boolean isSegmentCovered){
        if (nfcFinderInterface!=null) nfcFinderInterface.onCompleted(nextSegment, isSegmentCovered);
    }

    public int getTapDetectCount(){
        return this.tapDetectCount;
    }

    /**
     * Restores the state that setCardSelected reads as a fresh first attempt: counters at zero,
     * rows gone and status animations stopped. It also restarts the looping loaders that
     * updateStatus needs for attempts two and three.
     */
    public void clearEveryThing(){
        tapDetectCount = 0;
        tapDismissCount = 0;
        cardView.setCardBackgroundColor(getResources().getColor(R.color.white));
        enableFrameAndPromptTxt(false);
        cancelStatusAnimView(animView);
        cancelStatusAnimView(attempt1AnimView);
        cancelStatusAnimView(attempt2AnimView);
        cancelStatusAnimView(attempt3AnimView);
        clearLoadingsAnim();
        attempt1Linear.setVisibility(View.GONE);
        attempt2Linear.setVisibility(View.GONE);
        attempt3Linear.setVisibility(View.GONE);
        // Passing true cancels any attempt or spotter countdown and also hides the timer text.
        stopTimer(true);
    }

    /**
     * Loaders are started here and nowhere else. updateStatus cancels each one as its attempt
     * ends, so another reset is needed before they can mark a new run.
     */
    private void clearLoadingsAnim(){
        if (attempt2LoadingAnim.getVisibility()==View.INVISIBLE) attempt2LoadingAnim.setVisibility(View.VISIBLE);
        if (!attempt2LoadingAnim.isAnimating()){
            attempt2LoadingAnim.setAnimation("nfc_loader.json");
            attempt2LoadingAnim.playAnimation();
            attempt2LoadingAnim.loop(true);
        }
        if (attempt3LoadingAnim.getVisibility()==View.INVISIBLE) attempt3LoadingAnim.setVisibility(View.VISIBLE);
        if (!attempt3LoadingAnim.isAnimating()){
            attempt3LoadingAnim.setAnimation("nfc_loader.json");
            attempt3LoadingAnim.playAnimation();
            attempt3LoadingAnim.loop(true);
        }
    }

    public String getTapDetectedStatus(){
        // Zero taps, or any count above three, fall through to the default.
        switch (tapDetectCount){
            case 1:
            case 2:return "TAP_DETECTED_PARTIALLY";
            case 3:return "TAP_DETECTED_FULLY";
            default:return "NO_TAP_DETECTED";
        }
    }

    /**
     * Spotter mode reuses the card, frame and scan animation but swaps the prompt text and colour.
     * With isAutoDismiss false, no countdown runs and the prompt stays up.
     */
    public void showNFCDetectionPrompt(boolean isAutoDismiss, SpotterDismissInterface spotterDismissInterface) {
        this.cardView.setCardBackgroundColor(getResources().getColor(R.color.semi_transparent4));
        enableFrameAndPromptTxt(true);
        promptTxt.setText(getResources().getString(R.string.tap_spotted_zone));
        promptTxt.setTextColor(getResources().getColor(R.color.black_light));
        showAnimView();
        if (isAutoDismiss) startTimerForSpotter(10000, spotterDismissInterface);
    }
    private void startTimerForSpotter(long timerValue, SpotterDismissInterface spotterDismissInterface){
        if (timerTxt.getVisibility()==View.INVISIBLE) timerTxt.setVisibility(View.VISIBLE);
        NumberFormat numberFormat = new DecimalFormat("00");
        // Shares countDownTimer with the attempt timer, so stopTimer or clearEveryThing also
        // cancels this one. On expiry the listener is told first, then the whole card is set to
        // GONE, and nothing in this class makes it visible again.
        countDownTimer = new CountDownTimer(timerValue, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTxt.setText(getFormattedCountDown(numberFormat, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                spotterDismissInterface.onSpotterDismissed();
                cardView.setVisibility(View.GONE);
            }
        }.start();
    }
}
