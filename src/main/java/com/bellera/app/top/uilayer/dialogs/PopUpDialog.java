/*
 * Builds and shows a configurable alert dialog on an Activity. Callers set text, colors, buttons,
 * listeners and mode flags through the setters, then call showPopUpDialog, which runs initDialog
 * to inflate R.layout.custom_alert, copy the stored fields onto its views and show it. The fields
 * are read only while the dialog is being built, so every setter must run before the show call.
 * Button clicks call whichever listener is set, cancel the countdown timer if one is running, and
 * dismiss the dialog. Optional modes swap in a retry/wait button row, a tax-removal prompt in
 * place of the content, a link that opens a PinPadInstructionsDialog, or a countdown that closes
 * the dialog by itself.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bellera.app.top.R;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.DupliateDialogListener;
import com.bellera.app.top.uilayer.interfaces.TaxRemoveDialogListeners;
import com.bellera.app.top.uilayer.pinpad.PinpadStatusListener;
import com.bellera.app.top.utility.Utils;

/**
 * Generic dialog having title, content and action buttons
 */
public class PopUpDialog {

    /**
     * Replaced by a new dialog on every initDialog call, so dissmissDialog, isShowing and the
     * click handlers act only on the most recently built dialog.
     */
    private AlertDialog alertDialog = null;

    /**
     * Assigned from the inflated layout in initDialog and null before the first show.
     */
    AppCompatTextView titleTxt, contentTxt, descriptionTxt, tagAlertTxt;
    private final Activity activity;
    /**
     * For title, content, description and the positive, negative and neutral buttons, a null or
     * empty string hides the matching view. Retry and wait text only sets the button's label; the
     * visibility of those buttons comes from the layout and the duplicate container.
     */
    private String title, content, description, tagAlert, posButtonTxt, negButtonTxt, neuButtonTxt,
            retryButtonTxt, waitButtonTxt;
    /**
     * taxType is compared case-insensitively in two forms: "Local Tax:" and "State Tax:" in
     * initDialog, to hide the prompt row for that tax, and "local" and "state" in
     * onPositiveButtonClick, to report that tax as removed.
     */
    private String localTaxName, stateTaxName, taxType;
    private boolean showInstructions;
    /**
     * The tax toggle flags live on this instance and are reset by initDialog, matching the
     * checkboxes, which are recreated unchecked on every show.
     */
    private boolean isDuplaicateDialog, pinpadStatusDialog, toogleStateTax = false, toogleLocalTax = false;

    /**
     * When true, initDialog hides the content container and shows the tax-removal prompt with its
     * two checkbox rows.
     */
    private boolean canRemoveTax;
    /**
     * A background color of 0 means no background at all (see setBackgroundDrawableColor). For
     * contentTextColor and descriptionTextColor, -1 keeps the color from the layout. The other
     * text colors are applied as given.
     */
    private int alertTitleTextColor, alertTitleBackColor, alertBackgroundColor, contentTextColor, contentBackColor,
            descriptionTextColor, positiveButtonTextColor, positiveButtonBackColor, negativeButtonTextColor,
            negativeButtonBackColor, neutralButtonTextColor, neutralButtonBackColor;
    /**
     * Every listener is optional. Each click handler checks for null before calling its listener,
     * so an unset listener just skips that callback.
     */
    private DialogListener dialogListener;
    private DupliateDialogListener dupliateDialogListener;
    private PinpadStatusListener pinpadStatusListener;
    /**
     * communicationStatusListener is set together with the lifetime in setAlertLifeTime and is
     * told true when the countdown ends while the dialog is still showing.
     */
    private CommunicationListener communicationListener, communicationStatusListener;
    private TaxRemoveDialogListeners taxRemoveDialogListeners;

    private LottieAnimationView sadSmiley;

    /**
     * Created in initDialog when showInstructions is set, or created on the first click of the
     * instructions text if it is still null at that point.
     */
    private PinPadInstructionsDialog progressDialog;
    /**
     * Created and started by alertLifeTime only when alertLifeTime is non-zero. It is cancelled on
     * every path that dismisses the dialog through a button or dissmissDialog.
     */
    private CountDownTimer countDownTimer;
    private final boolean showNeutralButton = false;
    private final boolean showOnlyPositiveButton = false;
    private boolean isCancellable = true;
    /**
     * The default of 1003 matches neither 1001 nor 1002, so content is left-aligned unless a
     * caller changes it.
     */
    private int contentPosition = 1003;

    private boolean isHighLightNeutralBtn = false, isHighLightPositiveBtn = false, isHighLightNegativeBtn = false;
    private boolean isShowTimer = true;
    private boolean isTextLengthRestricted = false;
    private boolean adjustButtonHeight = false;
    /**
     * A textSize of 0 leaves the layout's size on the positive and negative buttons. A
     * contentTxtSize of -1 keeps the layout's size for content. descriptionTxtSize is read only
     * when a description exists, which means setDescription has already set it.
     */
    private float textSize, contentTxtSize = -1, descriptionTxtSize;
    private Drawable image = null;
    /**
     * The default buttonPosition of 1001 centers the buttons. buttonCount is increased by each
     * button-text setter and never reset, so calling the same setter twice counts twice.
     */
    private int buttonPosition = 1001, buttonCount;
    /**
     * The dialog's lifetime in milliseconds, passed straight to CountDownTimer. 0 means no
     * countdown and no automatic close.
     */
    private long alertLifeTime = 0;
    private boolean showSadSmileyImg = false, showCloseImg = false;

    /**
     * The activity is used to inflate the layout and to reach resources, Glide, Toast and its
     * lifecycle checks.
     */
    public PopUpDialog(Activity activity) {
        this.activity = activity;
    }

    public void setDuplaicateDialog(boolean isDuplicate) {
        isDuplaicateDialog = isDuplicate;
    }

    public void setPinpadStatusDialog(boolean ispinpadStatus) {
        pinpadStatusDialog = ispinpadStatus;

    }

    /**
     * Sets the auto-close time in milliseconds together with the listener that hears about the
     * close, for example 30000 for a dialog that closes after thirty seconds.
     */
    public void setAlertLifeTime(long alertLifeTime, CommunicationListener status) {
        this.alertLifeTime = alertLifeTime;
        this.communicationStatusListener = status;
    }

    public void setTextLengthRestricted(boolean isTextLengthRestricted) {
        this.isTextLengthRestricted = isTextLengthRestricted;
    }

    public void setAdjustButtonHeight(boolean adjustButtonHeight) {
        this.adjustButtonHeight = adjustButtonHeight;
    }

    public void setButtonPosition(int dialogPosition) {
        this.buttonPosition = dialogPosition;
    }

    public void setContentPosition(int contentPosition) {
        this.contentPosition = contentPosition;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setHighLightNeutralBtn(boolean isHighLightNeutralBtn) {
        this.isHighLightNeutralBtn = isHighLightNeutralBtn;
    }

    public void setHighLightPositiveBtn(boolean isHighLightPositiveBtn) {
        this.isHighLightPositiveBtn = isHighLightPositiveBtn;
    }

    public void setTimerIsShown(boolean isShowTimer) {
        this.isShowTimer = isShowTimer;
    }

    public void setHighLightNegativeBtn(boolean isHighLightNegativeBtn) {
        this.isHighLightNegativeBtn = isHighLightNegativeBtn;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setDuplicateDialogListener(DupliateDialogListener dupliateDialogListener) {
        this.dupliateDialogListener = dupliateDialogListener;
    }

    public void setPinpadStatusListener(PinpadStatusListener pinpadStatusListener) {
        this.pinpadStatusListener = pinpadStatusListener;
    }

    public void setTaxRemoveDialogListeners(TaxRemoveDialogListeners taxRemoveDialogListeners) {
        this.taxRemoveDialogListeners = taxRemoveDialogListeners;
    }

    /**
     * The value must be "Local Tax:"/"State Tax:" to hide a prompt row, or "local"/"state" to be
     * reported on confirm. Any other value has no effect.
     */
    public void taxTypeRemoved(String type) {
        this.taxType = type;
    }

    public void taxLabels(String localTax, String stateTax) {
        this.localTaxName = localTax;
        this.stateTaxName = stateTax;
    }

    public void canRemoveTax(boolean canRemoveTax) {
        this.canRemoveTax = canRemoveTax;
    }

    public void setShowInstructions(boolean showinst) {
        this.showInstructions = showinst;
    }

    public void setTitle(String title, int textColor, int backColor) {
        this.title = title;
        this.alertTitleTextColor = textColor;
        this.alertTitleBackColor = backColor;
    }

    public void setContent(String content, int textColor, int backColor) {
        this.content = content;
        this.contentTextColor = textColor;
        this.contentBackColor = backColor;
    }

    public void setContent(String content, int textColor, int backColor, float contentTxtSize) {
        this.content = content;
        this.contentTextColor = textColor;
        this.contentBackColor = backColor;
        this.contentTxtSize = contentTxtSize;
    }

    /**
     * The third argument sets the description's text size, not the content's.
     */
    public void setDescription(String des, int textColor, float contentTxtSize) {
        this.description = des;
        this.descriptionTextColor = textColor;
        this.descriptionTxtSize = contentTxtSize;
    }

    /**
     * The colors are stored in the content color fields, so whichever of setTagAlert or setContent
     * runs last decides the content text and back colors.
     */
    public void setTagAlert(String tagAlert, int textColor, int backColor) {
        this.tagAlert = tagAlert;
        this.contentTextColor = textColor;
        this.contentBackColor = backColor;
    }

    /**
     * Each button setter adds one to buttonCount, and initDialog uses that count to pick the
     * maximum label length.
     */
    public void setPosButtonTxt(String posButtonTxt, int textColor, int backColor) {
        buttonCount++;
        this.posButtonTxt = posButtonTxt;
        this.positiveButtonTextColor = textColor;
        this.positiveButtonBackColor = backColor;
    }

    /**
     * Shares the positive color fields with setPosButtonTxt, so the later call's colors apply to
     * both buttons.
     */
    public void setRetryButtonTxt(String posButtonTxt, int textColor, int backColor) {
        buttonCount++;
        this.retryButtonTxt = posButtonTxt;
        this.positiveButtonTextColor = textColor;
        this.positiveButtonBackColor = backColor;
    }

    /**
     * Shares the negative color fields with setNegButtonTxt, so the later call's colors apply to
     * both buttons.
     */
    public void setWaitButtonTxt(String posButtonTxt, int textColor, int backColor) {
        buttonCount++;
        this.waitButtonTxt = posButtonTxt;
        this.negativeButtonTextColor = textColor;
        this.negativeButtonBackColor = backColor;
    }

    public void setNegButtonTxt(String negButtonTxt, int textColor, int backColor) {
        buttonCount++;
        // As a side effect, this clears the global Utils.isTipBackButtonenabled flag whenever a
        // negative button is configured.
        Utils.isTipBackButtonenabled = false;
        this.negButtonTxt = negButtonTxt;
        this.negativeButtonTextColor = textColor;
        this.negativeButtonBackColor = backColor;
    }

    public void setNeuButtonTxt(String neuButtonTxt, int textColor, int backColor) {
        buttonCount++;
        this.neuButtonTxt = neuButtonTxt;
        this.neutralButtonTextColor = textColor;
        this.neutralButtonBackColor = backColor;
    }

    public void setCancellable(boolean isCancellable) {
        this.isCancellable = isCancellable;
    }

    public void setAlertBackgroundColor(int alertBackgroundColor) {
        this.alertBackgroundColor = alertBackgroundColor;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void showSadSmiley(boolean showSadSmileyImg) {
        this.showSadSmileyImg = showSadSmileyImg;
    }

    public void showCloseImage(boolean showCloseImg) {
        this.showCloseImg = showCloseImg;
    }

    /**
     * Refreshes the IP address only while the instructions dialog is on screen; otherwise the call
     * does nothing.
     */
    public void updateIPAddress() {
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.setIPAddressMaster(Utils.getIpAddress(activity.getApplicationContext()));
        }
    }

    /**
     * Builds a fresh dialog on every call, reads all configured fields into the views, shows the
     * dialog, and only then attaches the retry, wait, negative, neutral and positive click
     * handlers. A previously built dialog is neither reused nor dismissed here.
     */
    public void initDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View convertView = activity.getLayoutInflater().inflate(R.layout.custom_alert, null);
        alertDialog = builder.create();
        alertDialog.setView(convertView);
        alertDialog.setCanceledOnTouchOutside(false);

        // On release of the back key, this marks the dialog non-cancelable. Returning false passes
        // the event on to the dialog's default key handling afterwards.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                alertDialog.setCancelable(false);
            }

            return false;
        });
        titleTxt = convertView.findViewById(R.id.cad_titleTxt);
        contentTxt = convertView.findViewById(R.id.cad_contentTxt);
        descriptionTxt = convertView.findViewById(R.id.cad_desTxt);
        tagAlertTxt = convertView.findViewById(R.id.tag_alert_content);
        AppCompatImageView closeImage = convertView.findViewById(R.id.cad_closeImage);
        // Both this view and lifetimeTxt are looked up by R.id.textViewTime, so they refer to the
        // same view; only lifetimeTxt receives the countdown text.
        AppCompatTextView timerTxt = convertView.findViewById(R.id.textViewTime);
        AppCompatTextView lifetimeTxt = convertView.findViewById(R.id.textViewTime);
        AppCompatTextView instructionsTxt = convertView.findViewById(R.id.pp_instructions);
        LinearLayout layoutInstructions = convertView.findViewById(R.id.pp_instructions_layout);
        AppCompatImageView imageView = convertView.findViewById(R.id.imageView);
        sadSmiley = convertView.findViewById(R.id.cad_simelyAnimView);
        AppCompatTextView negativeBtn = convertView.findViewById(R.id.cad_negativeBtn);
        AppCompatTextView neutralBtn = convertView.findViewById(R.id.cad_neutralBtn);
        AppCompatTextView positiveBtn = convertView.findViewById(R.id.cad_positiveBtn);
        AppCompatTextView retryBtn = convertView.findViewById(R.id.dup_reprint);
        AppCompatTextView waitBtn = convertView.findViewById(R.id.dup_wait);

        // The neutral button keeps its layout text size even when a textSize is set.
        if(textSize != 0){
            positiveBtn.setTextSize(textSize);
            negativeBtn.setTextSize(textSize);
        }

        LinearLayout layoutButtonContainer = convertView.findViewById(R.id.layoutButtonContainer);
        LinearLayout duplicateContainer = convertView.findViewById(R.id.layoutDuplicateContainer);
        LinearLayout contentContainer = convertView.findViewById(R.id.cad_lv_contentText);
        LinearLayout timerLayout = convertView.findViewById(R.id.layoutTimer);
        LinearLayout taxRemovePrompt = convertView.findViewById(R.id.taxRemovePrompt);
        LinearLayout localTaxPrompt = convertView.findViewById(R.id.localTaxRemovePrompt);
        LinearLayout stateTaxPrompt = convertView.findViewById(R.id.stateTaxRemovePrompt);
        LinearLayout tagAlertLayout = convertView.findViewById(R.id.tag_alert_layout);
        CheckBox localTaxCheckBox = convertView.findViewById(R.id.local_tax_check);
        CheckBox stateTaxCheckBox = convertView.findViewById(R.id.state_tax_check);
        RelativeLayout titleBackLayout = convertView.findViewById(R.id.relativeLayoutTitleBack);
        AppCompatTextView localTaxLabel = convertView.findViewById(R.id.local_tax_label);
        AppCompatTextView stateTaxLabel = convertView.findViewById(R.id.state_tax_label);
        // The checkboxes cannot take focus; their checked state is driven by the touch listeners
        // on the surrounding prompt rows.
        localTaxCheckBox.setFocusable(false);
        stateTaxCheckBox.setFocusable(false);
        // Reset here so the flags start unchecked, matching the newly inflated checkboxes.
        toogleLocalTax = false;
        toogleStateTax = false;
        // There is no else branch, so without a tag alert the layout keeps its own visibility for
        // that row.
        if (Utils.checkStringValue(tagAlert)) {
            tagAlertLayout.setVisibility(View.VISIBLE);
            tagAlertTxt.setText(tagAlert);
        }
        if (Utils.checkStringValue(localTaxName)) {
            localTaxLabel.setText(localTaxName);
        }
        if (Utils.checkStringValue(stateTaxName)) {
            stateTaxLabel.setText(stateTaxName);
        }
        if (canRemoveTax) {
            contentContainer.setVisibility(View.GONE);
            taxRemovePrompt.setVisibility(View.VISIBLE);
        }

        Utils.logPrint('E',"Duplicate::"+isDuplaicateDialog);
        // Either mode hides the standard button row and shows the container that holds the retry
        // and wait buttons.
        if (isDuplaicateDialog || pinpadStatusDialog) {
            layoutButtonContainer.setVisibility(View.GONE);
            duplicateContainer.setVisibility(View.VISIBLE);
        }

        if (showInstructions) {
            layoutInstructions.setVisibility(View.VISIBLE);
            progressDialog = new PinPadInstructionsDialog(activity);
        }
        // Only one row is hidden per dialog. For example, "local tax:" hides the local row because
        // the comparison ignores case, while any other value leaves both rows visible.
        if (Utils.checkStringValue(taxType) && taxType.equalsIgnoreCase("Local Tax:")) {
            localTaxPrompt.setVisibility(View.GONE);
        } else if (Utils.checkStringValue(taxType) && taxType.equalsIgnoreCase("State Tax:")) {
            stateTaxPrompt.setVisibility(View.GONE);
        }
        // Each call flips toogleLocalTax and sets the checkbox to match, keeping flag and checkbox
        // in step. Returning false leaves the event for the row's own handling.
        localTaxPrompt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!toogleLocalTax) {
                    toogleLocalTax = true;
                    localTaxCheckBox.setChecked(true);
                } else {
                    toogleLocalTax = false;
                    localTaxCheckBox.setChecked(false);
                }
                return false;
            }
        });
        // Mirrors the local-tax row: each call flips toogleStateTax and sets the state checkbox to
        // match.
        stateTaxPrompt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!toogleStateTax) {
                    toogleStateTax = true;
                    stateTaxCheckBox.setChecked(true);
                } else {
                    toogleStateTax = false;
                    stateTaxCheckBox.setChecked(false);
                }
                return false;
            }
        });

        // Opens the instructions only when they are not already showing. Both branches configure
        // the dialog the same way: a timer of 180000 ms (three minutes), the device IP address,
        // and a different third instruction line on models without printer hardware.
        instructionsTxt.setOnClickListener(v -> {
            if (progressDialog != null) {
                if (!progressDialog.isDialogShowing()) {
                    progressDialog.setTimer(true, 180000, aBoolean -> {

                    });
                    progressDialog.setIpAddress(Utils.getIpAddress(activity.getApplicationContext()));
                    if (!Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                        progressDialog.setPinpad_3_inst(activity.getResources().getString(R.string.pinpad_instructions_3_slave));
                    }
                    progressDialog.showProgressDialog();
                    progressDialog.showClose(new StatusCallBack() {
                        @Override
                        public void getStatus(Object value) {
                        }
                    });
                }
            } else {
                // Runs when showInstructions was false at build time, so progressDialog was never
                // created in initDialog.
                progressDialog = new PinPadInstructionsDialog(activity);
                progressDialog.setTimer(true, 180000, aBoolean -> {

                });
                progressDialog.setIpAddress(Utils.getIpAddress(activity.getApplicationContext()));
                if (!Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                    progressDialog.setPinpad_3_inst(activity.getResources().getString(R.string.pinpad_instructions_3_slave));
                }
                progressDialog.showProgressDialog();
                progressDialog.showClose(new StatusCallBack() {
                    @Override
                    public void getStatus(Object value) {
                    }
                });
            }
        });

        // Caps each label with a LengthFilter set before the text is assigned further down, so
        // longer labels are cut. With two buttons, "Print Receipt" becomes "Print Rec" (nine
        // characters). A count of 0 or more than 3 sets no cap.
        if (!isTextLengthRestricted) {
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

        }

        // An empty or null title hides the whole title bar, including its colored background.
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
        if (description != null && !description.isEmpty()) {
            descriptionTxt.setVisibility(View.VISIBLE);
            setAlertDescription(descriptionTxt);
        } else {
            descriptionTxt.setVisibility(View.GONE);
        }

        if (posButtonTxt != null && !posButtonTxt.isEmpty()) {
            positiveBtn.setVisibility(View.VISIBLE);
            setPositiveButton(positiveBtn);
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
        Utils.logPrint('E',"Duplicate:1:"+retryButtonTxt);
        // Only the label and colors are applied here; whether the retry button is visible depends
        // on the duplicate container shown above.
        if (retryButtonTxt != null && !retryButtonTxt.isEmpty()) {
            setRetryButton(retryBtn);
        }
        Utils.logPrint('E',"Duplicate:2:"+waitButtonTxt);
        if (waitButtonTxt != null && !waitButtonTxt.isEmpty()) {
            setWaitButton(waitBtn);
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

        // 1001 = center, 1003 = left, anything else = right
        if (buttonPosition == 1001) {
            setButtonGravity(layoutButtonContainer, Gravity.CENTER);
        } else if (buttonPosition == 1003) {
            setButtonGravity(layoutButtonContainer, Gravity.LEFT);
        } else {
            setButtonGravity(layoutButtonContainer, Gravity.RIGHT);
        }

        // 1001 = center, 1002 = right, anything else = left
        if (contentPosition == 1001) {
            setContentGravity(contentContainer, Gravity.CENTER);
        } else if (contentPosition == 1002) {
            setContentGravity(contentContainer, Gravity.RIGHT);
        } else {
            setContentGravity(contentContainer, Gravity.LEFT);
        }
        // The countdown starts even when isShowTimer is false; that flag only hides the timer row.
        if (alertLifeTime != 0) {
            if (isShowTimer) {
                timerLayout.setVisibility(View.VISIBLE);
            } else {
                timerLayout.setVisibility(View.GONE);
            }
            alertLifeTime(alertDialog, lifetimeTxt);
        }

        // Gives each button match-parent height with 8 dp side and bottom margins, replacing any
        // layout parameters from the XML.
        if (adjustButtonHeight) {
            setButtonHeight(negativeBtn);
            setButtonHeight(neutralBtn);
            setButtonHeight(positiveBtn);
        }

        // The image view is made visible even when Glide loading is skipped because the activity
        // is destroyed.
        if (image != null) {
            imageView.setVisibility(View.VISIBLE);
            if (!activity.isDestroyed()) {
                Glide.with(activity).load(image).into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (showSadSmileyImg) {
            sadSmiley.setVisibility(View.VISIBLE);
        } else {
            sadSmiley.setVisibility(View.GONE);
        }

        // When hidden, the close icon gets no click handler. When shown, tapping it dismisses the
        // dialog without calling any listener or cancelling the countdown.
        if (showCloseImg) {
            closeImage.setVisibility(View.VISIBLE);
            closeImage.setOnClickListener(v -> {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            });
        } else {
            closeImage.setVisibility(View.GONE);
        }
        builder.setCancelable(isCancellable);

        // Replaces the window's default background with transparent, so only the inflated layout's
        // own backgrounds are drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Showing a dialog on a destroyed or finishing activity would fail, so those cases are
        // skipped, and any other exception from show is logged.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !alertDialog.isShowing()) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }

        // The duplicate listener is called before the dismissal and the pinpad listener after it.
        // Both run only when they are set.
        retryBtn.setOnClickListener(v -> {
            if(dupliateDialogListener!= null){
                dupliateDialogListener.onRetryButtonClicked();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if(pinpadStatusListener != null){
                pinpadStatusListener.onInquireBtnClick(false);
            }
        });
        // Same order as retry, but it reports a wait to the duplicate listener and an abort to the
        // pinpad listener.
        waitBtn.setOnClickListener(v -> {
            if(dupliateDialogListener!= null){
                dupliateDialogListener.onWaitButtonClicked();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if(pinpadStatusListener != null){
                pinpadStatusListener.onAbortBtnClick();
            }
        });

        negativeBtn.setOnClickListener(v -> onNegativeButtonClick());
        // Unlike the negative and positive handlers, this one is inline and calls only
        // dialogListener.
        neutralBtn.setOnClickListener(v -> {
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
        // The checkboxes are passed in because they are local to initDialog; the click handler
        // reads their state at the moment of the click.
        positiveBtn.setOnClickListener(v -> onPositiveButtonClick(localTaxCheckBox, stateTaxCheckBox));
    }

    /**
     * Notifies dialogListener, cancels the countdown and dismisses, in that order.
     */
    private void onNegativeButtonClick() {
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
    }

    /**
     * Calls dialogListener before any tax check, so it fires on every click. In tax mode, each
     * checked box is reported, then taxType "local" or "state" reports that tax again. The dialog
     * closes only if at least one box is checked; otherwise a toast asks for a selection and the
     * dialog stays open. Without a tax listener, it just dismisses and cancels the countdown.
     */
    private void onPositiveButtonClick(CheckBox localTaxCheckBox, CheckBox stateTaxCheckBox) {
        if (dialogListener != null) {
            dialogListener.onPositiveButtonClicked();
        }
        if (taxRemoveDialogListeners != null) {
            if (localTaxCheckBox.isChecked()) {
                taxRemoveDialogListeners.onLocalTaxChecked();
            }
            if (stateTaxCheckBox.isChecked()) {
                taxRemoveDialogListeners.onStateTaxChecked();
            }
            if (Utils.checkStringValue(taxType)
                    && taxType.equalsIgnoreCase("local")) {
                taxRemoveDialogListeners.onLocalTaxChecked();
            } else if (Utils.checkStringValue(taxType)
                    && taxType.equalsIgnoreCase("state")) {
                taxRemoveDialogListeners.onStateTaxChecked();
            }
            // The taxType callbacks above have already run by this point, even when this check
            // rejects the click.
            if (!localTaxCheckBox.isChecked() && !stateTaxCheckBox.isChecked()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.pls_select_tax),
                        Toast.LENGTH_SHORT).show();
            } else {
                taxRemoveDialogListeners.onPositiveButtonClicked();
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

            }
        } else {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Safe to call when instructions were never opened, because the null check skips the close.
     */
    public void closePinpadInstructions() {
        if (progressDialog != null) {
            progressDialog.closeProgressDialog();
        }
    }


    /**
     * Replaces every existing filter on the view with this single length filter.
     */
    private void setMaxBtnText(int max, AppCompatTextView btnTxt) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(max);
        btnTxt.setFilters(FilterArray);
    }

    /**
     * Treats its argument as a count of dp, not as a resource id. For example, 8 at a display
     * density of 2.0 gives 16 pixels.
     */
    private int getPixelValue(int dimenId) {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenId, metrics);
    }

    /**
     * Overwrites the container's layout parameters with wrap-content size, the given gravity and 8
     * dp margins on all sides.
     */
    private void setContentGravity(LinearLayout view, int position) {
        LinearLayout.LayoutParams layoutParamsBtn = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBtn.gravity = position;
        layoutParamsBtn.setMargins(getPixelValue(8), getPixelValue(8), getPixelValue(8), getPixelValue(8));
        view.setLayoutParams(layoutParamsBtn);
    }

    /**
     * Same as setContentGravity; it is applied to the button row so that row sits left, center or
     * right within its parent.
     */
    private void setButtonGravity(LinearLayout view, int position) {
        LinearLayout.LayoutParams layoutParamsBtn = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBtn.gravity = position;
        layoutParamsBtn.setMargins(getPixelValue(8), getPixelValue(8), getPixelValue(8), getPixelValue(8));
        view.setLayoutParams(layoutParamsBtn);
    }

    /**
     * The top margin is 0 and the other three are 8 dp.
     */
    private void setButtonHeight(AppCompatTextView view) {
        LinearLayout.LayoutParams layoutParamsBtn = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsBtn.setMargins(getPixelValue(8), getPixelValue(0), getPixelValue(8), getPixelValue(8));

        view.setLayoutParams(layoutParamsBtn);
    }

    /**
     * Without highlighting, 0 is passed, so the button's background is removed rather than tinted.
     */
    private void setNeutralButton(AppCompatTextView neutralBtn) {
        neutralBtn.setText(neuButtonTxt == null ? "" : neuButtonTxt);
        neutralBtn.setTextColor(neutralButtonTextColor);

        if (isHighLightNeutralBtn) {
            setBackgroundDrawableColor(neutralBtn, neutralButtonBackColor);
        } else {
            setBackgroundDrawableColor(neutralBtn, 0);
        }

    }

    private void setNegativeButton(AppCompatTextView negativeBtn) {
        negativeBtn.setText(negButtonTxt == null ? "" : negButtonTxt);
        negativeBtn.setTextColor(negativeButtonTextColor);

        if (isHighLightNegativeBtn) {
            setBackgroundDrawableColor(negativeBtn, negativeButtonBackColor);
        } else {
            setBackgroundDrawableColor(negativeBtn, 0);
        }
    }

    private void setPositiveButton(AppCompatTextView positiveBtn) {
        positiveBtn.setText(posButtonTxt == null ? "" : posButtonTxt);
        positiveBtn.setTextColor(positiveButtonTextColor);

        if (isHighLightPositiveBtn) {
            setBackgroundDrawableColor(positiveBtn, positiveButtonBackColor);
        } else {
            setBackgroundDrawableColor(positiveBtn, 0);
        }
    }
    /**
     * Reuses the positive button's colors and highlight flag for the retry button.
     */
    private void setRetryButton(AppCompatTextView positiveBtn) {
        positiveBtn.setText(retryButtonTxt == null ? "" : retryButtonTxt);
        positiveBtn.setTextColor(positiveButtonTextColor);
        Utils.logPrint('E',"Duplicate:12:"+retryButtonTxt);
        if (isHighLightPositiveBtn) {

            Utils.logPrint('E',"Duplicate:13:"+retryButtonTxt);
            setBackgroundDrawableColor(positiveBtn, positiveButtonBackColor);
        } else {
            setBackgroundDrawableColor(positiveBtn, 0);
        }
    }
    /**
     * Reuses the negative button's colors and highlight flag for the wait button.
     */
    private void setWaitButton(AppCompatTextView positiveBtn) {
        positiveBtn.setText(waitButtonTxt == null ? "" : waitButtonTxt);
        positiveBtn.setTextColor(negativeButtonTextColor);
        Utils.logPrint('E',"Duplicate:21:"+waitButtonTxt);
        if (isHighLightNegativeBtn) {
            Utils.logPrint('E',"Duplicate:22:"+waitButtonTxt);
            setBackgroundDrawableColor(positiveBtn, negativeButtonBackColor);
        } else {
            setBackgroundDrawableColor(positiveBtn, 0);
        }
    }

    /**
     * 0 clears the background. Any other color loads the rounded drawable and tints it; mutate
     * keeps the tint from spreading to other views that share the drawable's state.
     */
    private void setBackgroundDrawableColor(AppCompatTextView view, int backColor) {
        if (backColor != 0) {
            view.setBackgroundResource(R.drawable.rounded_btn_plain);
            DrawableCompat.setTint(DrawableCompat.wrap(view.getBackground().mutate()), backColor);

        } else {
            view.setBackground(null);
        }
    }

    /**
     * The RelativeLayout version of the same rule: 0 clears the background, and any other color
     * tints the rounded drawable.
     */
    private void setBackgroundDrawableColor(RelativeLayout view, int backColor) {
        if (backColor != 0) {
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_btn_plain));
            DrawableCompat.setTint(DrawableCompat.wrap(view.getBackground().mutate()), backColor);

        } else {
            view.setBackground(null);
        }
    }

    /**
     * Uses the top-rounded drawable so the title's color fills only the upper corners of the
     * dialog.
     */
    private void setTitleBackground(AppCompatTextView view, int backColor) {
        if (backColor != 0) {
            view.setBackgroundResource(R.drawable.top_rounded_btn_plain);
            DrawableCompat.setTint(DrawableCompat.wrap(view.getBackground().mutate()), backColor);

        } else {
            view.setBackground(null);
        }
    }

    /**
     * The title text and its container are both tinted with the same color, so the bar looks
     * uniform.
     */
    private void setTitleBackground(RelativeLayout view, int backColor) {
        if (backColor != 0) {
            view.setBackgroundResource(R.drawable.top_rounded_btn_plain);
            DrawableCompat.setTint(DrawableCompat.wrap(view.getBackground().mutate()), backColor);

        } else {
            view.setBackground(null);
        }
    }

    /**
     * Color and size are applied only when they differ from -1; otherwise the layout's values
     * stay.
     */
    private void setAlertContent(AppCompatTextView contentTxt) {
        contentTxt.setText(content == null ? "" : content);
        if (contentTextColor != -1) {
            contentTxt.setTextColor(contentTextColor);
        }
        if (contentTxtSize != -1) {
            contentTxt.setTextSize(contentTxtSize);
        }
    }

    /**
     * Same -1 rules as the content text, using the description's own color and size fields.
     */
    private void setAlertDescription(AppCompatTextView contentTxt) {
        contentTxt.setText(description == null ? "" : description);
        if (descriptionTextColor != -1) {
            contentTxt.setTextColor(descriptionTextColor);
        }
        if (descriptionTxtSize != -1) {
            contentTxt.setTextSize(descriptionTxtSize);
        }
    }

    /**
     * The title's text color is applied even when it is 0, unlike the background, where 0 means
     * none.
     */
    private void setAlertTitle(AppCompatTextView titleTxt, RelativeLayout layoutTitleBack) {
        titleTxt.setText(title);
        titleTxt.setTextColor(alertTitleTextColor);

        setTitleBackground(titleTxt, alertTitleBackColor);
        setTitleBackground(layoutTitleBack, alertTitleBackColor);
    }

    private void setAlertBackground(LinearLayout layoutBackground) {
        GradientDrawable drawable = (GradientDrawable) layoutBackground.getBackground();
        drawable.setStroke(convertDpToPx(3), alertBackgroundColor);
    }

    /**
     * Uses the system display density. For example, 3 dp at a density of 2.0 gives 6 pixels, with
     * any fraction cut off by the int cast.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Ticks once per second with the remaining time formatted by Utils. When time runs out, it
     * dismisses the dialog and reports true, but only if the activity is not finishing and the
     * dialog is still showing. For example, 30000 ms gives about thirty updates before the close.
     */
    private void alertLifeTime(AlertDialog alertDialog, AppCompatTextView timerText) {

        countDownTimer = new CountDownTimer(alertLifeTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String timer = Utils.getFormattedTimerValue(millisUntilFinished);

                timerText.setText(timer);
            }

            @Override
            public void onFinish() {
                if (alertDialog != null && (activity != null && !activity.isFinishing())) {
                    if (alertDialog.isShowing()) {
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                        communicationStatusListener.communicationStatus(true);
                    }
                }


            }

        }.start();

    }

    /**
     * Each call builds and shows a new dialog through initDialog.
     */
    public void showPopUpDialog() {
        initDialog();
    }

    /**
     * Does nothing unless the dialog is showing and the activity is not finishing. The countdown
     * is cancelled only inside that branch.
     */
    public void dissmissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }
    }

    /**
     * Returns false before the first show, because alertDialog is still null.
     */
    public boolean isShowing() {
        boolean isShowing = false;
        if (alertDialog != null) {
            isShowing = alertDialog.isShowing();
        }
        return isShowing;
    }
}
