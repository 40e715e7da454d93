/*
 * Builds, shows and times out a configurable alert dialog with a title bar, three optional text
 * lines, up to three text buttons, an optional image and an optional countdown. The setters only
 * store values in fields. showPopUpDialog or initDialog then inflates the layout, applies those
 * values, shows the dialog and wires the button listeners, so every setter must be called before
 * that point. Each button click notifies the DialogListener, cancels the countdown and dismisses
 * the dialog. When the countdown runs out, it dismisses the dialog and reports true to the
 * CommunicationListener given with the lifetime.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.Utils;

public class PopUpDialogReinsertCard {

    private final boolean showNeutralButton = false;
    private final boolean showOnlyPositiveButton = false;
    private final Activity activity;

    /**
     * Created anew by every initDialog call and null before the first one, which is why isShowing
     * returns false and dissmissDialog does nothing until the dialog has been built.
     */
    private AlertDialog alertDialog;
    private String title, content, posButtonTxt, negButtonTxt, neuButtonTxt;
    private String attempt, message_card;


    /**
     * buttonCount counts calls to the three button-text setters, not distinct visible buttons, so
     * calling setPosButtonTxt twice counts as two. initDialog uses it to choose the maximum button
     * text length, and a count of 0 or above 3 leaves the buttons without a length filter.
     */
    private int positiveButtonTextColor, negativeButtonTextColor, neutralButtonTextColor, buttonCount;
    private int contentTextColor, alertTitleTextColor;
    private int positiveButtonBackColor, negativeButtonBackColor, neutralButtonBackColor;
    private int contentBackColor, alertTitleBackColor, alertBackgroundColor;
    private boolean isCancellable = true;
    // alignment codes: 1001 = center, 1002 = right, 1003 = left
    private int contentPosition = 1003;
    private int attemptsPosition = 1003;
    private boolean isHighLightNeutralBtn = false, isHighLightPositiveBtn = false, isHighLightNegativeBtn = false;
    /**
     * Uses the same codes as contentPosition, but initDialog reads them differently: for buttons
     * 1001 is center, 1003 is left and any other value is right, while for content 1001 is center,
     * 1002 is right and any other value is left.
     */
    private int buttonPosition = 1001;
    /**
     * Lifetime in milliseconds, passed straight to CountDownTimer; 0 means no countdown is created
     * and the dialog stays until a button or dissmissDialog closes it.
     */
    private long alertLifeTime = 0;
    /**
     * Set only when alertLifeTime is non-zero, so every use checks it for null; cancelling it
     * stops onFinish from dismissing the dialog and firing the status callback.
     */
    private CountDownTimer countDownTimer;
    private DialogListener dialogListener;
    private CommunicationListener communicationListener;

    /**
     * Receives communicationStatus(true) from the countdown's onFinish, and only when the timer
     * itself dismissed a still-showing dialog.
     */
    private CommunicationListener communicationStatusListener;

    /**
     * Controls only whether the timer row is visible; a hidden timer still counts down and still
     * dismisses the dialog.
     */
    private boolean isShowTimer = true;
    private Drawable image = null;

    /**
     * Assigned from the inflated layout in initDialog and null before it.
     */
    AppCompatTextView contentTxt, titleTxt;
    AppCompatTextView tap_swipe;
    AppCompatTextView attempt_text;


    public PopUpDialogReinsertCard(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener is called in onFinish after the dismiss; if it is null while the lifetime is
     * non-zero, the resulting exception is caught and logged, and the dialog is still gone.
     */
    public void setAlertLifeTime(long alertLifeTime, CommunicationListener communicationListener) {
        this.alertLifeTime = alertLifeTime;
        this.communicationStatusListener = communicationListener;
    }

    public void setButtonPosition(int dialogPosition) {
        this.buttonPosition = dialogPosition;
    }

    public void setContentPosition(int contentPosition) {
        this.contentPosition = contentPosition;
    }

    public void setAttemptsPosition(int contentPosition) {
        this.attemptsPosition = contentPosition;
    }

    public void setTapSwipePosition(int contentPosition) {
        this.attemptsPosition = contentPosition;
    }

    public void setHighLightNeutralBtn(boolean highLightNeutralBtn) {
        this.isHighLightNeutralBtn = highLightNeutralBtn;
    }

    public void setHighLightPositiveBtn(boolean highLightPositiveBtn) {
        this.isHighLightPositiveBtn = highLightPositiveBtn;
    }

    public void setTimerIsShown(boolean showTimer) {
        this.isShowTimer = showTimer;
    }

    public void setHighLightNegativeBtn(boolean highLightNegativeBtn) {
        this.isHighLightNegativeBtn = highLightNegativeBtn;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * A background color of 0 means no background drawable for the title or its bar, because
     * setTitleBackground treats 0 as "none".
     */
    public void setTitle(String title, int textColor, int backgroundColor) {
        this.title = title;
        this.alertTitleTextColor = textColor;
        this.alertTitleBackColor = backgroundColor;
    }

    /**
     * contentTextColor and contentBackColor are shared with setAttemps and setCardTap, so
     * whichever of the three is called last sets the text color of all three lines.
     */
    public void setContent(String content, int textColor, int backgroundColor) {
        this.content = content;
        this.contentTextColor = textColor;
        this.contentBackColor = backgroundColor;
    }

    public void setAttemps(String content, int textColor, int backgroundColor) {
        this.attempt = content;
        this.contentTextColor = textColor;
        this.contentBackColor = backgroundColor;
    }

    public void setCardTap(String content, int textColor, int backgroundColor) {
        this.message_card = content;
        this.contentTextColor = textColor;
        this.contentBackColor = backgroundColor;
    }

    /**
     * Increments buttonCount on every call, even with empty text that initDialog later hides, so
     * the length limit follows the number of calls.
     */
    public void setPosButtonTxt(String posButtonTxt, int textColor, int backgroundColor) {
        this.buttonCount++;
        this.posButtonTxt = posButtonTxt;
        this.positiveButtonTextColor = textColor;
        this.positiveButtonBackColor = backgroundColor;
    }

    public void setNegButtonTxt(String negButtonTxt, int textColor, int backgroundColor) {
        this.buttonCount++;
        this.negButtonTxt = negButtonTxt;
        this.negativeButtonTextColor = textColor;
        this.negativeButtonBackColor = backgroundColor;
    }

    public void setNeuButtonTxt(String neuButtonTxt, int textColor, int backgroundColor) {
        this.buttonCount++;
        this.neuButtonTxt = neuButtonTxt;
        this.neutralButtonTextColor = textColor;
        this.neutralButtonBackColor = backgroundColor;
    }

    public void setCancellable(boolean cancellable) {
        isCancellable = cancellable;
    }

    public void setAlertBackgroundColor(int backgroundColor) {
        this.alertBackgroundColor = backgroundColor;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    /**
     * Reads every configured field once, so setter calls made after this have no effect on the
     * shown dialog. A second call builds and starts a fresh dialog and timer, replacing the stored
     * references.
     */
    public void initDialog() {
        //inflate alert dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_remove_custome_layout, null);
        // The custom view is attached to the created dialog rather than to the builder, so the
        // builder only supplies the theme here.
        alertDialog = builder.create();
        //add custom alert layout to dialog
        alertDialog.setView(view);
        alertDialog.setCanceledOnTouchOutside(false);
        // On release of the back key the dialog becomes non-cancelable. Returning false passes the
        // event on to the dialog's default handling, which then sees it as non-cancelable.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                alertDialog.setCancelable(false);
            }
            return false;
        });


        titleTxt = view.findViewById(R.id.cad_titleTxt);
        contentTxt = view.findViewById(R.id.cad_contentTxt);
        attempt_text = view.findViewById(R.id.attempts);
        tap_swipe = view.findViewById(R.id.tap_swipe);
        AppCompatTextView timerTxt = view.findViewById(R.id.textViewTime);
        AppCompatImageView imageView = view.findViewById(R.id.imageView);

        AppCompatTextView negative_button = view.findViewById(R.id.cad_negativeBtn);
        AppCompatTextView neutral_button = view.findViewById(R.id.cad_neutralBtn);
        AppCompatTextView positive_button = view.findViewById(R.id.cad_positiveBtn);


        LinearLayout buttonContainer = view.findViewById(R.id.layoutButtonContainer);
        LinearLayout contentContainer = view.findViewById(R.id.cad_lv_contentText);
        LinearLayout layoutTimer = view.findViewById(R.id.layoutTimer);
        RelativeLayout layoutTitleBack = view.findViewById(R.id.relativeLayoutTitleBack);

        //setting alert dialog property
        if (buttonCount == 1) {
            setMaxBtnText(10, positive_button);
            setMaxBtnText(10, negative_button);
            setMaxBtnText(10, neutral_button);
        } else if (buttonCount == 2) {
            setMaxBtnText(9, positive_button);
            setMaxBtnText(9, negative_button);
            setMaxBtnText(9, neutral_button);
        } else if (buttonCount == 3) {
            setMaxBtnText(8, positive_button);
            setMaxBtnText(8, negative_button);
            setMaxBtnText(8, neutral_button);
        }

        //setting title
        if (null != title && !title.isEmpty()) {
            layoutTitleBack.setVisibility(View.VISIBLE);
            setAlertTitle(titleTxt, layoutTitleBack);
        } else {
            layoutTitleBack.setVisibility(View.GONE);
        }


        //setting content
        if (null != content && !content.isEmpty()) {
            contentTxt.setVisibility(View.VISIBLE);
            setAlertContent(contentTxt);
        } else {
            contentTxt.setVisibility(View.GONE);
        }

        if (null != attempt && !attempt.isEmpty()) {
            attempt_text.setVisibility(View.VISIBLE);
            setAlertAttempt(attempt_text);
        } else {
            attempt_text.setVisibility(View.GONE);
        }

        if (null != message_card && !message_card.isEmpty()) {
            tap_swipe.setVisibility(View.VISIBLE);
            setAlertTapSwipe(tap_swipe);
        } else {
            tap_swipe.setVisibility(View.GONE);
        }


        //setting positive button
        if (null != posButtonTxt && !posButtonTxt.isEmpty()) {
            positive_button.setVisibility(View.VISIBLE);
            setPositiveButton(positive_button);
        } else {
            positive_button.setVisibility(View.GONE);
        }

        //setting negative button
        if (null != negButtonTxt && !negButtonTxt.isEmpty()) {
            negative_button.setVisibility(View.VISIBLE);
            setNegativeButton(negative_button);
        } else {
            negative_button.setVisibility(View.GONE);
        }

        //setting neutral button
        if (null != neuButtonTxt && !neuButtonTxt.isEmpty()) {
            neutral_button.setVisibility(View.VISIBLE);
            setNeutralButton(neutral_button);
        } else {
            neutral_button.setVisibility(View.GONE);
        }

        //setting button alignment
        if (buttonPosition == 1001) {
            setButtonGravity(buttonContainer, Gravity.CENTER);
        } else if (buttonPosition == 1003) {
            setButtonGravity(buttonContainer, Gravity.LEFT);
        } else {
            setButtonGravity(buttonContainer, Gravity.RIGHT);
        }

        //setting content alignment
        if (contentPosition == 1001) {
            setContentGravity(contentContainer, Gravity.CENTER);
        } else if (contentPosition == 1002) {
            setContentGravity(contentContainer, Gravity.RIGHT);
        } else {
            setContentGravity(contentContainer, Gravity.LEFT);
        }

        //setting timer
        if (alertLifeTime != 0) {
            if (isShowTimer) {
                layoutTimer.setVisibility(View.VISIBLE);
            } else {
                layoutTimer.setVisibility(View.GONE);
            }
            alertLifeTime(alertDialog, timerTxt);
        }

        //setting image
        if (image != null) {
            imageView.setVisibility(View.VISIBLE);
            // Glide.with rejects a destroyed activity, so loading is skipped in that case and the
            // image view stays visible but empty.
            if (!activity.isDestroyed()) {
                Glide.with(activity).load(image).into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        builder.setCancelable(isCancellable);

        //change background view of alert dialog
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Showing a dialog for a finishing or destroyed activity fails because its window is gone,
        // so show() is skipped then. The click listeners below are still attached, since taps can
        // only arrive after showing.
        if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
            //show alert dialog
            alertDialog.show();
        }


        //setting negative button on click listener
        negative_button.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onNegativeButtonClicked();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }


        });

        //setting neutral button on click listener
        neutral_button.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onNeutralButtonClicked();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }


            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });

        //setting pos button on click listener
        positive_button.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onPositiveButtonClicked();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }

        });

    }

    /**
     * InputFilter.LengthFilter truncates text passed to setText afterwards; it does not touch text
     * that was already set.
     */
    private void setMaxBtnText(int size, AppCompatTextView button) {
        button.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size)});
    }

    /**
     * Converts dp to pixels with the activity's display metrics and truncates the result; for
     * example 8 dp at density 2.0 gives 16 px, and at 1.5 gives 12 px.
     */
    private int getPixelValue(int dimensionDp) {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionDp, metrics);
        return (int) dimension;
    }

    //set content container of custom dialog gravity and margin
    private void setContentGravity(LinearLayout linearLayout, int gravity) {
        int margin = getPixelValue(8);
        // These params replace the container's layout params from the XML, keeping wrap-content
        // size and an 8 dp margin. The gravity acts as layout gravity, so it positions the
        // container within a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        layoutParams.setMargins(margin, margin, margin, margin);
        linearLayout.setLayoutParams(layoutParams);
    }

    //set button container of custom dialog gravity and margin
    private void setButtonGravity(LinearLayout linearLayout, int gravity) {
        int margin = getPixelValue(8);
        // Same as setContentGravity but for the button row, so the row shrinks to its buttons and
        // then moves as a whole to the chosen side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        layoutParams.setMargins(margin, margin, margin, margin);
        linearLayout.setLayoutParams(layoutParams);
    }


    /**
     * The configured background color is used only when highlighting is on; otherwise 0 is passed,
     * which removes the background entirely.
     */
    private void setNeutralButton(AppCompatTextView button) {
        button.setText(neuButtonTxt == null ? "" : neuButtonTxt);
        button.setTextColor(neutralButtonTextColor);
        if (isHighLightNeutralBtn) {
            setBackgroundDrawableColor(button, neutralButtonBackColor);
        } else {
            setBackgroundDrawableColor(button, 0);
        }
    }

    private void setNegativeButton(AppCompatTextView button) {
        button.setText(negButtonTxt == null ? "" : negButtonTxt);
        button.setTextColor(negativeButtonTextColor);
        if (isHighLightNegativeBtn) {
            setBackgroundDrawableColor(button, negativeButtonBackColor);
        } else {
            setBackgroundDrawableColor(button, 0);
        }
    }

    private void setPositiveButton(AppCompatTextView button) {
        button.setText(posButtonTxt == null ? "" : posButtonTxt);
        button.setTextColor(positiveButtonTextColor);
        if (isHighLightPositiveBtn) {
            setBackgroundDrawableColor(button, positiveButtonBackColor);
        } else {
            setBackgroundDrawableColor(button, 0);
        }
    }

    /**
     * A color of 0 (fully transparent) means no background at all. Otherwise the rounded drawable
     * is set and then mutated before tinting, so the tint does not leak to other views that load
     * the same drawable resource.
     */
    private void setBackgroundDrawableColor(AppCompatTextView button, int backgroundColor) {
        if (backgroundColor != 0) {
            button.setBackgroundResource(R.drawable.rounded_btn_plain);
            DrawableCompat.setTint(
                    DrawableCompat.wrap(button.getBackground().mutate()),
                    backgroundColor
            );
        } else {
            button.setBackground(null);
        }
    }

    private void setBackgroundDrawableColor(RelativeLayout button, int backgroundColor) {
        if (backgroundColor != 0) {
            button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_btn_plain));
            DrawableCompat.setTint(
                    DrawableCompat.wrap(button.getBackground().mutate()),
                    backgroundColor
            );
        } else {
            button.setBackground(null);
        }
    }

    /**
     * The title uses the top-rounded shape. setAlertTitle tints both the text view and its
     * surrounding bar with the same color, so the two backgrounds match.
     */
    private void setTitleBackground(AppCompatTextView title, int backgroundColor) {
        if (backgroundColor != 0) {
            title.setBackgroundResource(R.drawable.top_rounded_btn_plain);
            DrawableCompat.setTint(
                    DrawableCompat.wrap(title.getBackground().mutate()),
                    backgroundColor
            );
        } else {
            title.setBackground(null);
        }
    }

    private void setTitleBackground(RelativeLayout title, int backgroundColor) {
        if (backgroundColor != 0) {
            title.setBackgroundResource(R.drawable.top_rounded_btn_plain);
            DrawableCompat.setTint(
                    DrawableCompat.wrap(title.getBackground().mutate()),
                    backgroundColor
            );
        } else {
            title.setBackground(null);
        }
    }

    private void setAlertContent(AppCompatTextView content) {
        content.setText(this.content == null ? "" : this.content);
        content.setTextColor(contentTextColor);
    }

    private void setAlertAttempt(AppCompatTextView content) {
        content.setText(this.attempt == null ? "" : this.attempt);
        content.setTextColor(contentTextColor);
    }

    private void setAlertTapSwipe(AppCompatTextView content) {
        content.setText(this.message_card == null ? "" : this.message_card);
        content.setTextColor(contentTextColor);
    }

    /**
     * The title is set without a null check because initDialog only calls this when the title is
     * non-empty.
     */
    private void setAlertTitle(AppCompatTextView title, RelativeLayout titleBack) {
        title.setText(this.title);
        title.setTextColor(alertTitleTextColor);

        setTitleBackground(title, alertTitleBackColor);
        setTitleBackground(titleBack, alertTitleBackColor);

    }

    private void setAlertBackground(LinearLayout layoutBackground) {

        GradientDrawable border = (GradientDrawable) layoutBackground.getBackground();
        // Here you can set the width and color of the border
        border.setStroke(convertDpToPx(3), alertBackgroundColor);

    }

    /**
     * Uses the system display density rather than the activity's resources; for example 3 dp at
     * density 2.75 gives 8 px after truncation.
     */
    private int convertDpToPx(int dp) {
        int pixel;
        pixel = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return pixel;
    }

    /**
     * Ticks once per second and shows whole remaining seconds by integer division; for example
     * 4999 ms left is shown as " 4 S". onFinish closes the dialog only if it is still showing and
     * the activity is not finishing, so a dialog already closed by a button gets no status
     * callback.
     */
    private void alertLifeTime(AlertDialog alertDialog, AppCompatTextView timerTxt) {
        countDownTimer = new CountDownTimer(alertLifeTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick interval is 1000 ms, so the label updates about once a second and can
                // skip or repeat a value when ticks drift.
                timerTxt.setText(" " + millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                try {
                    if (null != alertDialog && null != activity && !activity.isFinishing() && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        communicationStatusListener.communicationStatus(true);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        }.start();
    }

    /**
     * Only delegates to initDialog, so each call builds and shows a new dialog with a new timer.
     */
    public void showPopUpDialog() {
        initDialog();
    }

    /**
     * The timer is cancelled only when a dialog exists, after dismissing it. An exception from
     * dismiss is logged and skips the cancel, because both sit in the same try block.
     */
    public void dissmissDialog() {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Returns false before initDialog has run and after a dismiss; otherwise it reports the
     * current dialog's own state.
     */
    public boolean isShowing() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        } else {
            return false;
        }
    }
}
