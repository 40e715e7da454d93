/*
 * Builds and shows a configurable alert dialog from the custom_alert layout. Callers store the
 * title, content, up to three buttons, their colors, gravity codes, an optional image, a smiley
 * toggle and a countdown lifetime through setters, then call showPopUpDialog or initDialog, which
 * inflate a fresh view, apply the stored values and show it. A button click notifies the
 * DialogListener, cancels the countdown and closes the dialog. When the countdown runs out, the
 * dialog closes itself and reports true to the listener passed with the lifetime. The alertDialog
 * and countDownTimer fields always point at the latest build, which dissmissDialog and isShowing
 * act on.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.Utils;

/*
 @Description: Custom alert dialog with configurable colors, texts and positions.
 */

public class PopUpDialogInfo {
    private final boolean showNeutralButton = false;
    private final boolean showOnlyPositiveButton = false;
    // app general variables
    private final Activity activity;
    /**
     * Applied twice: once through setCancelable in initDialog, and again by the back-key listener
     * on each key up. It never enables closing by an outside touch.
     */
    private boolean isCancellable = true;
    /**
     * The default 1003 matches neither 1001 nor 1002 in initDialog, so it falls to the else branch
     * and places the content with Gravity.LEFT.
     */
    private int contentPosition = 1003;
    private String title, content;
    private String posButtonTxt;
    private String negButtonTxt;
    private String neuButtonTxt;
    private int alertTitleTextColor, alertTitleBackColor;
    private int contentTextColor, contentBackColor;
    private int positiveButtonTextColor, positiveButtonBackColor;
    private int negativeButtonTextColor, negativeButtonBackColor;
    private int neutralButtonTextColor, neutralButtonBackColor;
    private int alertBackgroundColor;
    private AlertDialog alertDialog;
    private DialogListener dialogListener;
    /**
     * The default 1001 centers the button row in initDialog.
     */
    private int buttonPosition = 1001;
    /**
     * Milliseconds passed straight to CountDownTimer. Zero, the default, means no timer is started
     * and the timer layout's visibility is left as inflated.
     */
    private long alertLifeTime;
    /**
     * Incremented by every button setter call, not per distinct button, so calling setPosButtonTxt
     * twice counts 2. initDialog maps 1, 2 and 3 to label limits of 10, 9 and 8 characters; 0 or
     * more than 3 sets no limit.
     */
    private int buttonCount;

    /**
     * Replaced only when a build starts a countdown. With a zero lifetime the previous timer
     * reference stays here.
     */
    private CountDownTimer countDownTimer;
    /**
     * communicationStatusListener receives true only when the countdown ends and the dialog was
     * still showing. A button close does not call it.
     */
    private CommunicationListener communicationListener, communicationStatusListener;


    // View references
    AppCompatTextView titleTxt, contentTxt;
    private LottieAnimationView sadSmiley;
    /**
     * Buttons get no background unless their highlight flag is set. isShowTimer hides only the
     * timer row; the countdown itself still runs.
     */
    private boolean isHighLightNeutralBtn = false, isHighLightPositiveBtn = false, isHighLightNegativeBtn = false, isShowTimer = true;
    private Drawable image = null;
    private boolean showSadSmileyImg = false;

    public PopUpDialogInfo(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before initDialog to take effect. A nonzero lifetime makes every later build
     * start its own countdown.
     */
    public void setAlertLifeTime(long alertLifeTime, CommunicationListener communicationListener) {
        this.alertLifeTime = alertLifeTime;
        this.communicationStatusListener = communicationListener;

    }

    /**
     * initDialog reads 1001 as center and 1003 as left; any other value gives right.
     */
    public void setButtonPosition(int dialogPosition) {
        this.buttonPosition = dialogPosition;

    }

    /**
     * initDialog reads 1001 as center and 1002 as right; any other value gives left, which differs
     * from the button mapping.
     */
    public void setContentPosition(int contentPosition) {
        this.contentPosition = contentPosition;

    }

    public void setHighLightNeutralBtn(boolean highLightNeutralBtn) {
        this.isHighLightNeutralBtn = highLightNeutralBtn;

    }

    public void setHighLightPositiveBtn(boolean highLightPositiveBtn) {
        this.isHighLightPositiveBtn = highLightPositiveBtn;

    }

    public void setTimerIsShown(boolean isTrue) {
        this.isShowTimer = isTrue;

    }

    public void setHighLightNegativeBtn(boolean highLightNegativeBtn) {
        this.isHighLightNegativeBtn = highLightNegativeBtn;

    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * A background color of 0 leaves the title and its header without a background; a null or
     * empty title hides the header entirely.
     */
    public void setTitle(String title, int alertTitleTextColor, int alertTitleBackColor) {
        this.title = title;
        this.alertTitleTextColor = alertTitleTextColor;
        this.alertTitleBackColor = alertTitleBackColor;
    }

    public void setContent(String content, int contentTextColor, int contentBackColor) {
        this.content = content;
        this.contentTextColor = contentTextColor;
        this.contentBackColor = contentBackColor;
    }

    /**
     * Each call also raises buttonCount, which shortens the label limit for all buttons.
     */
    public void setPosButtonTxt(String posButtonTxt, int positiveButtonTextColor, int positiveButtonBackColor) {
        buttonCount++;
        this.posButtonTxt = posButtonTxt;
        this.positiveButtonTextColor = positiveButtonTextColor;
        this.positiveButtonBackColor = positiveButtonBackColor;
    }

    public void setNegButtonTxt(String negButtonTxt, int negativeButtonTextColor, int negativeButtonBackColor) {
        buttonCount++;
        this.negButtonTxt = negButtonTxt;
        this.negativeButtonTextColor = negativeButtonTextColor;
        this.negativeButtonBackColor = negativeButtonBackColor;
    }

    public void setNeuButtonTxt(String neuButtonTxt, int neutralButtonTextColor, int neutralButtonBackColor) {
        buttonCount++;
        this.neuButtonTxt = neuButtonTxt;
        this.neutralButtonTextColor = neutralButtonTextColor;
        this.neutralButtonBackColor = neutralButtonBackColor;

    }

    public void setCancellable(boolean cancellable) {
        isCancellable = cancellable;
    }

    public void setAlertBackgroundColor(int alertBackgroundColor) {
        this.alertBackgroundColor = alertBackgroundColor;
    }

    /**
     * Loaded with Glide into the image view; null hides that view.
     */
    public void setImage(Drawable image) {
        this.image = image;
    }

    /**
     * Controls the visibility of the image_smile animation view, not the sadSmiley field's view.
     */
    public void showSadSmiley(boolean showSadSmileyImg) {
        this.showSadSmileyImg = showSadSmileyImg;
    }

    /**
     * Builds, fills and shows a new dialog on every call, dismissing any earlier dialog still
     * showing with its countdown and replacing the alertDialog and countDownTimer references.
     * Setters must be called before this; later changes do not reach
     * the shown dialog.
     */
    public void initDialog() {
        // Closes any earlier dialog and cancels its running timer before alertDialog is
        // overwritten; otherwise the old dialog could no longer be reached.
        dissmissDialog();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View itemView = activity.getLayoutInflater().inflate(R.layout.custom_alert, null);
        alertDialog = builder.create();
        alertDialog.setView(itemView);
        // Outside touches never cancel, independent of isCancellable.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // This listener runs before the dialog's own back handling. Cancelable is set from
                // isCancellable on key up and false is returned, so the back press closes the
                // dialog only when it is cancellable.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    alertDialog.setCancelable(isCancellable);
                }
                return false;
            }
        });

        titleTxt = itemView.findViewById(R.id.cad_titleTxt);
        contentTxt = itemView.findViewById(R.id.cad_contentTxt);
        AppCompatTextView timeTxt = itemView.findViewById(R.id.textViewTime);
        AppCompatTextView timerTxt = itemView.findViewById(R.id.textViewTime);
        AppCompatImageView imageView = itemView.findViewById(R.id.imageView);
        sadSmiley = itemView.findViewById(R.id.cad_simelyAnimView);
        LottieAnimationView smileImg = itemView.findViewById(R.id.image_smile);
        AppCompatTextView negativeBtn = itemView.findViewById(R.id.cad_negativeBtn);
        AppCompatTextView neutralBtn = itemView.findViewById(R.id.cad_neutralBtn);
        AppCompatTextView positiveBtn = itemView.findViewById(R.id.cad_positiveBtn);
        LinearLayout buttonContainer = itemView.findViewById(R.id.layoutButtonContainer);
        LinearLayout contentContainer = itemView.findViewById(R.id.cad_lv_contentText);
        LinearLayout timerLayout = itemView.findViewById(R.id.layoutTimer);

        RelativeLayout titleBackLayout = itemView.findViewById(R.id.relativeLayoutTitleBack);


        //Button Max Text Length
        if (buttonCount == 1) {
            setMaxBtnText(10, positiveBtn);
            setMaxBtnText(10, negativeBtn);
            setMaxBtnText(10, neutralBtn);


        } else if (buttonCount == 2) {
            setMaxBtnText(9, positiveBtn);
            setMaxBtnText(9, negativeBtn);
            setMaxBtnText(9, neutralBtn);
        } else if (buttonCount == 3) {
            setMaxBtnText(8, positiveBtn);
            setMaxBtnText(8, negativeBtn);
            setMaxBtnText(8, neutralBtn);
        }

        // A missing or empty title hides the whole header layout, not just the text.
        if (title != null && !title.isEmpty()) {
            titleBackLayout.setVisibility(View.VISIBLE);
            setAlertTitle(titleTxt, titleBackLayout);
        } else {
            titleBackLayout.setVisibility(View.GONE);
        }
        if (content != null && !content.isEmpty()) {
            contentTxt.setVisibility(View.VISIBLE);
            setAlertContent(contentTxt);

        } else {
            contentTxt.setVisibility(View.GONE);

        }
        // Each button is shown only when its text is non-empty. setText passes through the length
        // filter set above, so a 12-character label with buttonCount 2 shows its first 9
        // characters.
        if (posButtonTxt != null && !posButtonTxt.isEmpty()) {
            positiveBtn.setVisibility(View.VISIBLE);
            setPositiveButton(positiveBtn);
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
        if (negButtonTxt != null && !negButtonTxt.isEmpty()) {
            negativeBtn.setVisibility(View.VISIBLE);
            setNegativeButton(negativeBtn);

        } else {
            negativeBtn.setVisibility(View.GONE);
        }
        if (neuButtonTxt != null && !neuButtonTxt.isEmpty()) {
            neutralBtn.setVisibility(View.VISIBLE);
            setNeutralButton(neutralBtn);

        } else {
            neutralBtn.setVisibility(View.GONE);
        }

        //button Position
        if (buttonPosition == 1001) {
            setButtonGravity(buttonContainer, Gravity.CENTER);
        } else if (buttonPosition == 1003) {
            setButtonGravity(buttonContainer, Gravity.LEFT);
        } else {
            setButtonGravity(buttonContainer, Gravity.RIGHT);
        }


        //Content Position
        if (contentPosition == 1001) {
            setContentGravity(contentContainer, Gravity.CENTER);
        } else if (contentPosition == 1002) {
            setContentGravity(contentContainer, Gravity.RIGHT);
        } else {
            setContentGravity(contentContainer, Gravity.LEFT);
        }

        // The countdown runs even when isShowTimer is false; only its display is hidden.
        if (alertLifeTime != 0) {

            if (isShowTimer) {
                timerLayout.setVisibility(View.VISIBLE);
            } else {
                timerLayout.setVisibility(View.GONE);

            }
            // Started before show(), so the first tick may update the text while the dialog is
            // still being shown.
            alertLifeTime(alertDialog, timerTxt);

        }
        if (image != null) {
            imageView.setVisibility(View.VISIBLE);
            // When the activity is already destroyed, the image view stays visible but receives no
            // image.
            if (!activity.isDestroyed()) {
                Glide.with(activity)
                        .load(image)
                        .into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (showSadSmileyImg) {
            smileImg.setVisibility(View.VISIBLE);
        } else {
            smileImg.setVisibility(View.GONE);
        }

        alertDialog.setCancelable(isCancellable);

        // The transparent window background lets only the inflated layout's own shapes show around
        // the content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog is shown only while the activity is neither finishing nor destroyed;
        // otherwise it is built but never displayed.
        if (!activity.isFinishing()) {
            if (!activity.isDestroyed()) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        //Do Nothing Keep Old Alert dialog alive
                    } else {
                        alertDialog.show();
                    }
                }
            }
        }
        // Order matters: the listener runs first, then the timer is cancelled so onFinish cannot
        // report a timeout, and only then is the dialog dismissed.
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onNegativeButtonClicked();
                }
                if (countDownTimer != null) countDownTimer.cancel();
                dismissDialog();
            }
        });

        neutralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onNeutralButtonClicked();
                }
                if (countDownTimer != null) countDownTimer.cancel();
                dismissDialog();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onPositiveButtonClicked();
                }
                if (countDownTimer != null) countDownTimer.cancel();
                dismissDialog();
            }
        });

    }

    /**
     * Unlike dissmissDialog, this checks the activity state and does not cancel the timer; the
     * click handlers cancel it themselves just before calling here.
     */
    private void dismissDialog() {
        try {
            if (!activity.isFinishing()) {
                if (!activity.isDestroyed()) {
                    if (alertDialog != null) {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Replaces every existing filter on the view with this single LengthFilter.
     */
    private void setMaxBtnText(int maxChar, AppCompatTextView buttonTxt) {
        int maxLength = maxChar;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        buttonTxt.setFilters(fArray);

    }

    /**
     * Converts dp to pixels with the activity's display metrics and truncates; 8 dp at density 2.0
     * gives 16 px.
     */
    private int getPixelValue(int value) {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int output = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);

        return output;
    }

    /**
     * New LayoutParams replace whatever the layout file set: wrap_content in both directions, the
     * given gravity inside the parent, and an 8 dp margin on each side.
     */
    private void setContentGravity(LinearLayout linearLayout, int gravity) {

        LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgLayoutParams.gravity = gravity;
        msgLayoutParams.setMargins(getPixelValue(8), getPixelValue(8), getPixelValue(8), getPixelValue(8));
        linearLayout.setLayoutParams(msgLayoutParams);
    }

    /**
     * Same replacement as setContentGravity, applied to the button row.
     */
    private void setButtonGravity(LinearLayout linearLayout, int gravity) {

        LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgLayoutParams.gravity = gravity;
        msgLayoutParams.setMargins(getPixelValue(8), getPixelValue(8), getPixelValue(8), getPixelValue(8));
        linearLayout.setLayoutParams(msgLayoutParams);

    }

    /**
     * Highlighting off passes 0, which removes the background instead of tinting it.
     */
    private void setNeutralButton(AppCompatTextView txtNeutral) {
        txtNeutral.setText(neuButtonTxt != null ? neuButtonTxt : "");
        txtNeutral.setTextColor(neutralButtonTextColor);
        if (isHighLightNeutralBtn) {
            setBackgroundDrawableColor(txtNeutral, neutralButtonBackColor);
        } else {
            setBackgroundDrawableColor(txtNeutral, 0);

        }
    }

    private void setNegativeButton(AppCompatTextView negativeButtonTxt) {
        negativeButtonTxt.setText(negButtonTxt != null ? negButtonTxt : "");
        negativeButtonTxt.setTextColor(negativeButtonTextColor);
        if (isHighLightNegativeBtn) {
            setBackgroundDrawableColor(negativeButtonTxt, negativeButtonBackColor);
        } else {
            setBackgroundDrawableColor(negativeButtonTxt, 0);

        }
    }

    private void setPositiveButton(AppCompatTextView positiveButtonTxt) {
        positiveButtonTxt.setText(posButtonTxt != null ? posButtonTxt : "");
        positiveButtonTxt.setTextColor(positiveButtonTextColor);
        if (isHighLightPositiveBtn) {
            setBackgroundDrawableColor(positiveButtonTxt, positiveButtonBackColor);
        } else {
            setBackgroundDrawableColor(positiveButtonTxt, 0);

        }

    }

    /**
     * Color 0 removes the background, so a fully transparent black cannot be used as a tint.
     * mutate() gives this view its own drawable state, so tinting one button does not recolor
     * others using the same resource.
     */
    private void setBackgroundDrawableColor(AppCompatTextView txtView, int color) {

        if (color != 0) {
            txtView.setBackgroundResource(R.drawable.rounded_btn_plain);
            DrawableCompat.setTint(DrawableCompat.wrap(txtView.getBackground().mutate()), color);
        } else {
            txtView.setBackground(null);
        }
    }

    /**
     * Same rule as the text-view overload, but sets the background through a drawable fetched from
     * the activity's resources.
     */
    private void setBackgroundDrawableColor(RelativeLayout layoutBackTitle, int color) {

        if (color != 0) {
            layoutBackTitle.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_btn_plain));
            DrawableCompat.setTint(DrawableCompat.wrap(layoutBackTitle.getBackground().mutate()), color);
        } else {
            layoutBackTitle.setBackground(null);
        }
    }

    /**
     * Uses the top-rounded shape so the title background fits the dialog's upper edge; 0 clears
     * it.
     */
    private void setTitleBackground(AppCompatTextView txtView, int color) {
        if (color != 0) {
            txtView.setBackgroundResource(R.drawable.top_rounded_btn_plain);
            DrawableCompat.setTint(DrawableCompat.wrap(txtView.getBackground().mutate()), color);
        } else {
            txtView.setBackground(null);
        }
    }

    /**
     * RelativeLayout version of the same top-rounded tint rule.
     */
    private void setTitleBackground(RelativeLayout layoutBackTitle, int color) {
        if (color != 0) {
            layoutBackTitle.setBackgroundResource(R.drawable.top_rounded_btn_plain);
            DrawableCompat.setTint(DrawableCompat.wrap(layoutBackTitle.getBackground().mutate()), color);
        } else {
            layoutBackTitle.setBackground(null);
        }
    }

    /**
     * The null guard only matters for direct calls; initDialog calls this only with non-empty
     * content.
     */
    private void setAlertContent(AppCompatTextView contentTxt) {
        contentTxt.setText(content != null ? content : "");
        contentTxt.setTextColor(contentTextColor);
    }

    /**
     * Title text and header layout get the same color, so the header appears as a single tinted
     * block.
     */
    private void setAlertTitle(AppCompatTextView titleTxt, RelativeLayout layoutTitleBack) {
        titleTxt.setText(title);
        titleTxt.setTextColor(alertTitleTextColor);
        setTitleBackground(titleTxt, alertTitleBackColor);
        setTitleBackground(layoutTitleBack, alertTitleBackColor);
    }


    /**
     * The view's background must be a GradientDrawable or the cast throws. Only its 3 dp stroke is
     * recolored with alertBackgroundColor; the fill is left unchanged.
     */
    private void setAlertBackground(LinearLayout backgroundColorStroke) {
        GradientDrawable shapeDrawable = (GradientDrawable) backgroundColorStroke.getBackground();
        int strokeWidth = convertDpToPx(3); //3dp border
        shapeDrawable.setStroke(strokeWidth, alertBackgroundColor);

    }

    /**
     * Uses the system display metrics instead of the activity's resources and truncates; 3 dp at
     * density 2.75 gives 8 px.
     */
    private int convertDpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (dp * density);
        return px;
    }

    /**
     * Ticks every second, and the text shows whole seconds truncated, so 4999 ms left shows " 4
     * S".
     */
    private void alertLifeTime(final AlertDialog alertDialog, AppCompatTextView timerTxt) {
        countDownTimer = new CountDownTimer(alertLifeTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timerTxt.setText(" " + millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                // If the listener passed with the lifetime is null, the call throws after the
                // dialog is already dismissed, and the exception is logged here.
                try {
                    if (alertDialog != null) {
                        if (activity != null && !activity.isFinishing()) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                communicationStatusListener.communicationStatus(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }

        }.start();
    }

    /**
     * Same as initDialog: each call builds a new dialog and replaces any earlier one.
     */
    public void showPopUpDialog() {
        initDialog();

    }


    /**
     * Cancels the timer only when the dialog was still showing, and does no activity-state check;
     * any exception during dismiss is logged instead of thrown.
     */
    public void dissmissDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    if (countDownTimer != null) countDownTimer.cancel();
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Reflects only the most recently built dialog; false before the first build.
     */
    public boolean isShowing() {
        if (alertDialog != null) return alertDialog.isShowing();
        return false;
    }

}
