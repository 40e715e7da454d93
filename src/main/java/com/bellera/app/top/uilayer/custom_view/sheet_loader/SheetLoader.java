/*
 * A full-screen overlay that inflates a printing-sheet layout and shows print progress or print
 * alerts to the user. It has two layers: a backdrop view that swallows touches, and a card that
 * slides in from the bottom edge. Callers show the sheet with showLoaderSheet(true) before calling
 * setLoaderDescription, because description updates are ignored while the card is hidden. Each
 * status code sets the Lottie asset, whether it loops, and the title and message text. Most alert
 * codes also reveal an OK button that hides the sheet and notifies the registered
 * ActionCallBackListener. On detach the cached child views and the listener are set to null, so
 * the view-touching methods expect the view to still be attached.
 */
package com.bellera.app.top.uilayer.custom_view.sheet_loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.ActionCallBackListener;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

public class SheetLoader extends FrameLayout {


    /**
     * Child views are looked up once in initViews, after inflation, and are reused by every later
     * call. onDetachedFromWindow sets them back to null.
     */
    private LinearLayout fadeLinear=null;
    private CardView printingCardView=null;
    private LottieAnimationView animationView=null;
    private AppCompatTextView printTypeTxt=null;
    private AppCompatTextView printDescriptionTxt=null;
    private AppCompatTextView pintOkButton=null;


    /**
     * Read at click time by the OK-button handlers, not when the handler is installed. A listener
     * set or cleared after setLoaderDescription therefore still decides who is notified. It may be
     * null, in which case pressing OK only hides the sheet.
     */
    private ActionCallBackListener actionCallBackListener=null;

    /**
     * Every constructor ends in init(), so the layout is inflated whichever way the view is built,
     * from XML or from code.
     */
    public SheetLoader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public SheetLoader(@NonNull Context context) {
        super(context);
        init();
    }

    public SheetLoader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * The listener is notified only by the OK button of the -4, 2002 and default alert cases. It
     * is cleared again on detach.
     */
    public void setActionCallBackListener(ActionCallBackListener actionCallBackListener) {
        this.actionCallBackListener = actionCallBackListener;
    }

    /**
     * Passing this as the root attaches the inflated layout's views as children of this frame.
     * That has to happen before initViews, or its findViewById calls would find nothing.
     */
    private void init(){
        inflate(getContext(),R.layout.sheet_printing_loader,this);
        initViews();
    }

    private void initViews(){

        fadeLinear=findViewById(R.id.spl_fadeLinear);
        printingCardView=findViewById(R.id.spl_printingCardView);
        animationView=findViewById(R.id.spl_animView);
        printTypeTxt=findViewById(R.id.spl_printTypeTxt);
        printDescriptionTxt=findViewById(R.id.spl_printDescriptionTxt);
        pintOkButton=findViewById(R.id.spl_pintOkButton);


        // The empty listener makes the backdrop clickable, so it consumes taps instead of letting
        // them reach the views underneath the overlay.
        fadeLinear.setOnClickListener(view -> {});// this ensures blocking touch

    }

    /**
     * The backdrop switches visibility at once, while only the card animates.
     * beginDelayedTransition must run before the card's visibility changes so it captures the
     * starting state. Called afterwards, the card would just pop in or out with no slide.
     */
    public void showLoaderSheet(boolean visibility){
        fadeLinear.setVisibility(visibility?VISIBLE:GONE);
        TransitionManager.beginDelayedTransition(printingCardView,getTransitionInstance());
        printingCardView.setVisibility(visibility?VISIBLE:GONE);
    }

    /**
     * Only true has an effect. Passing false leaves whatever background the layout or an earlier
     * call set, so this call cannot undo the semi-transparent colour.
     */
    public void setSetTransparentBackground(boolean isTransparent) {

        if (isTransparent) {
            fadeLinear.setBackgroundColor(getResources().getColor(R.color.semi_transparent2));
        }

    }

    /**
     * Maps a status code to the card contents, with -4 able to show a split-mode variant of the
     * paper message. The preference may be null, which falls back to the normal message. If the
     * card is not VISIBLE, for example showLoaderSheet(true) was never called, the whole call does
     * nothing.
     */
    public void setLoaderDescription(int code,CommonAppPreference commonAppPreference) {

        if (printingCardView.getVisibility() == VISIBLE) {
            // The OK button is hidden first, so the progress codes 1 to 9 leave it hidden. Only
            // the alert branches that need it make it visible again.
            if (pintOkButton.getVisibility() == VISIBLE) {
                pintOkButton.setVisibility(GONE);
            }
            switch (code) {
                // Codes 1 to 9 share a looping printing animation and the PRINTING_WAIT message,
                // and differ only in the title string for the copy or report being printed.
                case 1:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.MERCHANT_COPY), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 2:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.CUSTOMER_COPY), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 3:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_SUMMARY), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 4:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_DETAIL), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 5:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_CASH), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 6:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_ALTER_PAYMENT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 7:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.DIAGNOSIS_PRINT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 8:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.REPORT_PRINT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 9:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.ITEMS_PRINT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                // The paper-out alert plays once instead of looping. The message variant is chosen
                // by the preference value: split_mode_enable_app equal to "1" picks
                // INSERT_PAPER_ROLL_SPLIT, while a missing key (default "") or a null preference
                // picks INSERT_PAPER_ROLL.
                case -4:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    if (commonAppPreference!=null && commonAppPreference.getString("split_mode_enable_app","").equals("1")) {
                        setPrintDescription(getResources().getString(R.string.NO_PRINT_PAPER), getResources().getString(R.string.INSERT_PAPER_ROLL_SPLIT));
                    }else {
                        setPrintDescription(getResources().getString(R.string.NO_PRINT_PAPER), getResources().getString(R.string.INSERT_PAPER_ROLL));
                    }
                    pintOkButton.setVisibility(VISIBLE);
                    // A new click handler replaces the previous one on every call. Pressing OK
                    // hides the sheet with the slide animation, then informs the listener if one
                    // is set at that moment.
                    pintOkButton.setOnClickListener(v -> {
                        showLoaderSheet(false);
                        if(actionCallBackListener!=null)
                            actionCallBackListener.onActionDone();
                    });
                    break;
                case 2002:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.PRINT_LIMIT_EXCEEDED), getResources().getString(R.string.PRINT_LIMIT_EXCEEDED_DES));
                    pintOkButton.setVisibility(VISIBLE);
                    pintOkButton.setOnClickListener(v -> {
                        showLoaderSheet(false);
                        if(actionCallBackListener!=null)
                            actionCallBackListener.onActionDone();
                    });
                    break;
                // The remove-card prompt passes an empty description, which clears any earlier
                // message, and keeps the OK button GONE. Its handler only hides the sheet and
                // never calls the listener.
                case -77:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.REMOVE_CARD),"");
                    pintOkButton.setVisibility(GONE);
                    pintOkButton.setOnClickListener(v -> showLoaderSheet(false));
                    break;
                // Any code not listed above, for example 0, 10 or -1, falls here and shows the
                // generic unable-to-print alert with an OK button.
                default:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.UNABLE_TO_PRINT_COPY), getResources().getString(R.string.TRY_LATER));
                    pintOkButton.setVisibility(VISIBLE);
                    pintOkButton.setOnClickListener(v -> {
                        showLoaderSheet(false);
                        if(actionCallBackListener!=null)
                            actionCallBackListener.onActionDone();
                    });
                    break;
            }
        }


    }

    /**
     * Same code-to-content mapping as the two-argument overload, with the same visibility guard.
     * The only difference is that -4 always uses the INSERT_PAPER_ROLL message, which matches
     * calling the other overload with a null preference.
     */
    public void setLoaderDescription(int code) {


        if (printingCardView.getVisibility() == VISIBLE) {
            if (pintOkButton.getVisibility() == VISIBLE) {
                pintOkButton.setVisibility(GONE);
            }
            switch (code) {
                case 1:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.MERCHANT_COPY), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 2:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.CUSTOMER_COPY), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 3:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_SUMMARY), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 4:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_DETAIL), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 5:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_CASH), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 6:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.BATCH_ALTER_PAYMENT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 7:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.DIAGNOSIS_PRINT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 8:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.REPORT_PRINT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case 9:
                    animationView.setAnimation("printing.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.ITEMS_PRINT), getResources().getString(R.string.PRINTING_WAIT));
                    break;
                case -4:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.NO_PRINT_PAPER), getResources().getString(R.string.INSERT_PAPER_ROLL));
                    pintOkButton.setVisibility(VISIBLE);
                    pintOkButton.setOnClickListener(v -> {
                        showLoaderSheet(false);
                        if(actionCallBackListener!=null)
                            actionCallBackListener.onActionDone();
                    });
                    break;
                case 2002:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.PRINT_LIMIT_EXCEEDED), getResources().getString(R.string.PRINT_LIMIT_EXCEEDED_DES));
                    pintOkButton.setVisibility(VISIBLE);
                    pintOkButton.setOnClickListener(v -> {
                        showLoaderSheet(false);
                        if(actionCallBackListener!=null)
                            actionCallBackListener.onActionDone();
                    });
                    break;
                case -77:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.REMOVE_CARD),"");
                    pintOkButton.setVisibility(GONE);
                    pintOkButton.setOnClickListener(v -> showLoaderSheet(false));
                    break;
                default:
                    animationView.setAnimation("alert.json");
                    animationView.loop(false);
                    animationView.playAnimation();
                    setPrintDescription(getResources().getString(R.string.UNABLE_TO_PRINT_COPY), getResources().getString(R.string.TRY_LATER));
                    pintOkButton.setVisibility(VISIBLE);
                    pintOkButton.setOnClickListener(v -> {
                        showLoaderSheet(false);
                        if(actionCallBackListener!=null)
                            actionCallBackListener.onActionDone();
                    });
                    break;
            }
        }



    }

    /**
     * Both texts are always written, so an empty description replaces the previous message instead
     * of leaving it visible.
     */
    private void setPrintDescription(String title,String description){
        printTypeTxt.setText(title);
        printDescriptionTxt.setText(description);
    }



    /**
     * Returns the message currently on the card, for example the PRINTING_WAIT text after code 1.
     * It returns an empty string once detach has cleared the text view. Before any description has
     * been set, it returns whatever text the layout defines.
     */
    public String getPrintDescription(){

        if(printDescriptionTxt!=null)
            return printDescriptionTxt.getText().toString();
        else
            return "";
    }


    /**
     * A new Slide is built on each call, entering and leaving through the bottom edge over 500 ms.
     * addTarget limits the animation to the card's id, so the backdrop is not animated.
     */
    private Transition getTransitionInstance(){

        Transition transition=new Slide(Gravity.BOTTOM);
        transition.setDuration(500);
        transition.addTarget(R.id.spl_printingCardView);
        return transition;

    }


    /**
     * Releases the cached views and the listener when the overlay leaves the window. A running
     * animation is cancelled so it does not keep playing. animationView is only nulled in that
     * branch, so an animation that has already stopped keeps its reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.logPrint('E',"loader detached from window");
        fadeLinear=null;
        printingCardView=null;
        printTypeTxt=null;
        printDescriptionTxt=null;
        pintOkButton=null;
        actionCallBackListener=null;
        if(animationView!=null && animationView.isAnimating())
        {
            animationView.cancelAnimation();
            animationView=null;
        }



    }

    /**
     * True only while the backdrop still exists and is GONE. After detach fadeLinear is null, so
     * this returns false. Before the first showLoaderSheet call the result depends on the layout's
     * initial visibility for the backdrop.
     */
    public boolean isDismissed(){

        return fadeLinear!=null && fadeLinear.getVisibility()==GONE;

    }
}
