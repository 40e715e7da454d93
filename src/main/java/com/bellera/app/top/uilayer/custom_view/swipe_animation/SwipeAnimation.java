/*
 * Inflates a swipe hint layout into this frame and loops its two hint images across their lanes.
 * initAnimate builds two endless linear animators from 0 to 1, and each one moves one image by a
 * fraction of its lane's current width. animateSwipeLeft and animateSwipeRight show the card, hide
 * the opposite lane unless both lanes are requested, set the hint text and start the matching
 * animator. The animators are null until initAnimate runs and again after clearBuffer, so an
 * animate call in those states changes visibility and text but nothing moves.
 */
package com.bellera.app.top.uilayer.custom_view.swipe_animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;

/**
 * Hosts the swipe hint layout and slides its left and right hint images across their lanes.
 */
public class SwipeAnimation extends FrameLayout {
    /**
     * Show types are compared case-insensitively, and only SHOW_BOTH is ever tested, so any other
     * value, SHOW_LEFT and SHOW_RIGHT included, hides the opposite lane.
     */
    public String SHOW_RIGHT = "SHOW_RIGHT";
    public String SHOW_LEFT = "SHOW_LEFT";
    public String SHOW_BOTH = "SHOW_BOTH";

    private CardView swipeCardView;
    private LinearLayout swipeRightLinear,swipeLeftLinear;
    private AppCompatImageView swipeRightImage,swipeLeftImage;
    private AppCompatTextView swipeText;

    /**
     * animator1 drives the left image and animator2 the right one; the start calls skip whichever
     * is null.
     */
    private ValueAnimator animator1 = null;
    private ValueAnimator animator2 = null;
    private CountDownTimer countDownTimer = null;
    /**
     * Milliseconds per sweep. It is read only when initAnimate builds the animators, so
     * setDefaultAnimDuration must be called before initAnimate to take effect.
     */
    private int defaultAnimDuration = 2500;

    public SwipeAnimation(@NonNull Context context) {
        super(context);
        init();
    }

    public SwipeAnimation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeAnimation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setDefaultAnimDuration(int defaultAnimDuration) {
        this.defaultAnimDuration = defaultAnimDuration;
    }

    /**
     * findViewById can only find the child views after inflate has attached the layout to this
     * frame, so the lookups must follow it.
     */
    private void init() {
        inflate(getContext(), R.layout.view_swipe_anim, this);
        initViews();
    }

    private void initViews() {
        swipeCardView = findViewById(R.id.vsa_swipeCardView);
        swipeRightLinear = findViewById(R.id.vsa_swipeRightLinear);
        swipeRightImage = findViewById(R.id.vsa_swipeRightImage);
        swipeText = findViewById(R.id.vsa_swipeText);
        swipeLeftLinear = findViewById(R.id.vsa_swipeLeftLinear);
        swipeLeftImage = findViewById(R.id.vsa_swipeLeftImage);
    }

    public void disableCardView(){
        if(swipeCardView.getVisibility() == VISIBLE) swipeCardView.setVisibility(GONE);
    }

    public void initAnimate() {
        animator1 = ValueAnimator.ofFloat(0, 1);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setDuration(defaultAnimDuration);

        // The lane width is read on every frame, so a lane laid out or resized after start is
        // followed; while width is 0 the image stays put. Example: a 300 px lane at value 0.5
        // gives a 150 px shift, and each repeat restarts at 0, so the image jumps back to its
        // start.
        animator1.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float movementValue = (float) (swipeLeftLinear.getWidth() * value);
            swipeLeftImage.setTranslationX(movementValue);
        });


        animator2 = ValueAnimator.ofFloat(0, 1);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(defaultAnimDuration);

        animator2.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float movementValue = (float) (swipeRightLinear.getWidth() * value);
            // Negated so the right image travels leftward: a 300 px lane at value 0.25 gives -75
            // px.
            swipeRightImage.setTranslationX(-movementValue);
        });
    }

    /**
     * showType must be non-null because equalsIgnoreCase is called on it. The left lane is always
     * made visible, and the right lane is hidden unless both are requested.
     */
    public void animateSwipeLeft(String showType) {
        if(swipeCardView.getVisibility() == GONE) swipeCardView.setVisibility(VISIBLE);

        if (!showType.equalsIgnoreCase(SHOW_BOTH)) {
            if(swipeRightLinear.getVisibility() == VISIBLE) swipeRightLinear.setVisibility(GONE);
            swipeText.setText(getResources().getString(R.string.swipe_right));
        } else {
            swipeText.setText(getResources().getString(R.string.swipe));
        }

        if(swipeLeftLinear.getVisibility() == GONE) swipeLeftLinear.setVisibility(VISIBLE);

        if (animator1 != null) animator1.start();
    }

    /**
     * Mirror of animateSwipeLeft, except that the right lane is made visible before the show type
     * is checked.
     */
    public void animateSwipeRight(String showType) {
        if(swipeCardView.getVisibility() == GONE) swipeCardView.setVisibility(VISIBLE);

        if(swipeRightLinear.getVisibility() == GONE) swipeRightLinear.setVisibility(VISIBLE);

        if (!showType.equalsIgnoreCase(SHOW_BOTH)) {
            if(swipeLeftLinear.getVisibility() == VISIBLE) swipeLeftLinear.setVisibility(GONE);
            swipeText.setText(getResources().getString(R.string.swipe_left));
        } else {
            swipeText.setText(getResources().getString(R.string.swipe));
        }

        if (animator2 != null) animator2.start();
    }

    /**
     * Cancelling stops further frame updates, and removing the listeners drops the lambdas that
     * hold the image views. Nulling the fields turns later animate calls into visibility-only
     * updates until initAnimate runs again.
     */
    public void clearBuffer() {
        if (animator1 != null) {
            animator1.cancel();
            animator1.removeAllUpdateListeners();
            animator1 = null;
        }

        if (animator2 != null) {
            animator2.cancel();
            animator2.removeAllUpdateListeners();
            animator2 = null;
        }
    }

}//End of Class
