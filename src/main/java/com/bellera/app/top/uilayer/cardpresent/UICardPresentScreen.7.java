package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.pelriren.softpos.SoftPosService;
import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.vibrator.TapIndicator;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.txn_options.TxnBtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.TxnBtnUIListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.FragListData;
import com.bellera.app.top.uilayer.custom_view.txn_options.view_model.TxnBtnConfig;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pre_sale_ticket.PreSaleManager;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCReaderActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.NFCSpotterInterface;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.view.NFCSpotterView;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.AudioPlayComplete;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Card-present tap screen. It moves through the tap phases (initializing, ready, card detected,
 * reading, success, error) and records each phase before changing the layouts. A 15-second
 * countdown brings up the NFC spotter if no card is tapped.
 */
public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {



    private LinearLayout noTransOptionsLayout;
    private LinearLayout btnOptionsLinear;
    private LinearLayout defaultLinear;
    private LinearLayout detectorLinear;
    private LinearLayout errorLinear;
    private LinearLayout initializeTxtLinear;
    private LinearLayout readSuccessLinear;
    private LinearLayout readyTxtLinear;

    private AppCompatTextView cardErrorTxt;
    private AppCompatTextView tapAgainTxtView;
    private CardView retryCardView;

    private AppCompatImageView closeImageView;
    private AppCompatImageView ledImage2, ledImage3, ledImage4;

    private RecyclerView optionsRecyclerView;

    private TxnBtnOptions txnBtnOptions = null;



    private NFCSpotterView nfcSpotterView = null;
    private CountDownTimer tapReadyCountDown = null;
    private SoftPosService softPosService = null;



    private Activity activity;
    private Context context;
    private AppDatabase database;
    private DAO dao;
    private CommonAppPreference preference;


    private CardPresentUiStateViewModel cardPresentUiStateViewModel;

    private String transactionTitle = "";
    /**
     * When set, the QR code option is not offered in the NFC spotter.
     */
    private boolean isOnSpinModeCreditSale = false;
    private long txnLimit = 0;

    private final PreSaleManager preSaleManager = new PreSaleManager();


    /**
     * While true, the screen-timeout restarts and the spotter popup from the countdown are
     * skipped. Every button of the network alert sets it back to false.
     */
    private boolean isAlternatePaymentEngaged = false;
    /**
     * Static, so these logs are shared by all instances until clearLogs() runs. moveToErrorPage()
     * saves them first and clears them after.
     */
    public static StringBuilder logCatList = new StringBuilder();
    public static StringBuilder txnFlowLogList = new StringBuilder();
    private boolean isCardTapDetected = false;


    /**
     * The context is cast to Activity, so it must be one. A dialog timeout always cancels with
     * "33" and closes the page, whatever isClosePage is. The neutral button closes the page only
     * when isClosePage is true.
     */
    public void showNetWorkNotAvailableAlert(Context context, boolean isClosePage) {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int bgColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), bgColor);
        popUpDialog.setContent(context.getResources().getString(R.string.please_check_network_and_try_again), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.YES), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(bgColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean _status) {
                setTransactionStatus("33", "Transaction Cancelled");
                closePage(1);
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                isAlternatePaymentEngaged = false;
            }

            @Override
            public void onNegativeButtonClicked() {
                isAlternatePaymentEngaged = false;
            }

            @Override
            public void onNeutralButtonClicked() {
                isAlternatePaymentEngaged = false;
                if (isClosePage) {
                    setTransactionStatus(Constants.ERROR_CODE_CONNECTION_REFUSE, "Transaction Cancelled");
                    closePage(1);
                }
            }
        });
        popUpDialog.showPopUpDialog();
    }

    public void moveToErrorPage() {
        TrackingManager mTrackingManager = new TrackingManager();
        // The logs must be saved before clearLogs() at the end, or this transaction's logs are
        // lost.
        mTrackingManager.updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        playAudioTone(false);
        setRSPCode("-12");
        Bundle bundle = new Bundle();
        bundle.putString("from_screen", "sale_flow");
        setTransactionStatus("-12", "Transaction failed");
        sendTransactionResponse(false, false);
        clearLogs();
    }

    /**
     * Resets the tip line for transaction codes and types 2 and 3
     */
    private void updateTipLine() {
        // The code check and the type check are independent, so either being 2 or 3 zeroes the
        // tip.
        int txnCode = getTxnCode();
        if (txnCode == 2 || txnCode == 3) {
            setTipLine("0");
        }
        int transactionType = getTransactionType();
        if (transactionType == 2 || transactionType == 3) {
            setTipLine("0");
        }
    }

    /**
     * will display only default layout
     */
    private void showInitLayout() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.INITIALIZING);
        viewDefaultLinear(true);
        viewDetectorLinear(false);
        viewErrorLinear(false);
        viewReadSuccessLinear(false);
        if (!isAlternatePaymentEngaged) {
            // Stop before start so only one screen-timeout thread runs.
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
        }
    }

    /**
     * Shows the default layout with the ready-to-tap text and hides the others
     */
    private void onReadyToTap() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.READY_FOR_TAP);
        // viewDefaultLinear(true) is not used here because it would show the initializing text.
        // This state needs the ready text instead.
        if (defaultLinear.getVisibility() == View.GONE)
            defaultLinear.setVisibility(View.VISIBLE);

        if (initializeTxtLinear.getVisibility() == View.VISIBLE)
            initializeTxtLinear.setVisibility(View.GONE);

        if (readyTxtLinear.getVisibility() == View.GONE)
            readyTxtLinear.setVisibility(View.VISIBLE);
        viewDetectorLinear(false);
        viewErrorLinear(false);
        viewReadSuccessLinear(false);
    }

    /**
     * Will kick start the count down timer
     */
    private void startTapReadyCountDownTimer() {
        // Calling this again restarts the 15 s window. The restart passes isRepeat=true, so the
        // spotter stays as it is.
        if (tapReadyCountDown != null) {
            stopTapReadyCountDownTimer(true);
        } else {
            startTimer();
        }
    }

    private void startTimer() {
        // 15000 ms with 1000 ms ticks gives about 15 ticks, which are only logged. The field is
        // overwritten without a cancel, so callers call this only after the old timer is cancelled
        // and nulled.
        tapReadyCountDown = new CountDownTimer(15000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Utils.logPrint('E', "COUNT-DOWN-" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Utils.logPrint('E', "COUNT-DOWN-FINISHED");
                if (!isAlternatePaymentEngaged) {
                    showNfcSpotterView();
                }
            }
        }.start();
    }

    private void showNfcSpotterView() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.NFC_SPOTTER);
        nfcSpotterView.setVisibility(View.VISIBLE);
        nfcSpotterView.setNfcSpotterInterface(new NFCSpotterInterface() {
            @Override
            public void onIntentToFinderPage() {
                UICardPresentScreen.this.intentToNfcReaderPage();
            }

            @Override
            public void onIntentToQrCode() {
                UICardPresentScreen.this.validateTipForQRCode();
            }

            @Override
            public void onCancelled() {

            }
        });
        nfcSpotterView.setAutoDismiss(true);
        // QR is offered only for a "SALE" title (any case), with QR enabled and not in spin-mode
        // credit sale. Any response that is not a Boolean shows the spotter without QR.
        preSaleManager.isQREnabled(context, dao, response -> {
            if (response instanceof Boolean) {
                boolean isQrEnabled = (Boolean) response;
                boolean isQRRequired = (transactionTitle.equalsIgnoreCase("SALE") && isQrEnabled && !isOnSpinModeCreditSale);
                nfcSpotterView.showTapSpotter(isQRRequired);
            } else {
                nfcSpotterView.showTapSpotter(false);
            }
        });
    }


    private void intentToNfcReaderPage() {
        // The current SoftPos transaction is cancelled and the service reference cleared before
        // the reader page opens for request code 10.
        cancelTransaction();
        Intent intent = new Intent(context, NFCReaderActivity.class);
        startActivityForResult(intent, 10);
    }

    private void stopTapReadyCountDownTimer(boolean isRepeat) {
        if (tapReadyCountDown != null) {
            tapReadyCountDown.cancel();
            tapReadyCountDown = null;
            if (isRepeat) {
                startTimer();
            }
        }
        // With isRepeat=false the spotter is hidden even when no timer is running.
        if (!isRepeat) {
            nfcSpotterView.setVisibility(View.GONE);
            nfcSpotterView.closeSpotterLayout(true);
        }
    }

    private void showCardDetectedLayout() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.CARD_DETECTED);
        isCardTapDetected = true;
        viewDefaultLinear(false);
        viewDetectorLinear(true);
        viewErrorLinear(false);
        viewReadSuccessLinear(false);
        // The countdown is stopped and the spotter hidden so the spotter cannot pop up over a card
        // that is already detected.
        stopTapReadyCountDownTimer(false);
    }

    private void fillAllIndicators() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.CARD_READING);
        isCardTapDetected = true;
        // The close button is disabled while the card is read, so the page cannot be closed
        // mid-read.
        startCardRemoveCountDownTimer();
        ledImage2.setImageResource(R.drawable.top_led_ind);
        ledImage3.setImageResource(R.drawable.top_led_ind);
        ledImage4.setImageResource(R.drawable.top_led_ind);
        TapIndicator mTapIndicator = new TapIndicator(context);
        mTapIndicator.vibrateDevice();
        showCardReadSuccessLayout();
        enableCloseButton(false);
        disableAllMode();
    }

    private void showCardReadSuccessLayout() {
        // The success layout shows 500 ms after the indicators fill. The task runs on a Timer
        // thread, so the view change is posted to the UI thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> showSuccessLayout());
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 500);
    }

    private void showErrorLayout(String errorMessage, boolean showBtnOptions, boolean hideRetryBtn) {
        if (cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setTapErrorLayoutState(errorMessage, showBtnOptions, hideRetryBtn);
            cardPresentUiStateViewModel.setTapPhase(CardPresentUiStateViewModel.TapPhase.ERROR);
        }
        // Clearing the flag lets a new tap be detected after the error.
        isCardTapDetected = false;
        viewDefaultLinear(false);
        viewDetectorLinear(false);
        viewReadSuccessLinear(false);
        viewErrorLinear(true);
        cardErrorTxt.setText(errorMessage);
        // The button row and the "tap again" text are never shown together. hideRetryBtn is
        // applied to the retry view even when the row is hidden.
        if (showBtnOptions) {
            viewBtnOptionsLinear(true, hideRetryBtn);
            viewTapAgainTxt(false);
        } else {
            viewBtnOptionsLinear(false, hideRetryBtn);
            viewTapAgainTxt(true);
        }
        enableCloseButton(true);
        // Unlike showInitLayout(), the running timeout is not stopped before this start.
        if (!isAlternatePaymentEngaged) {
            startScreenTimeOutThread();
        }
    }

    private void showSuccessLayout() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.SUCCESS);
        viewReadSuccessLinear(true);
        viewDefaultLinear(false);
        viewDetectorLinear(false);
        viewErrorLinear(false);
    }

    private void viewDefaultLinear(boolean visibility) {
        // Only GONE and VISIBLE are compared, so a view that is INVISIBLE is left as it is. The
        // ready text is switched the opposite way: showing the default layout shows the
        // initializing text and hides the ready text.
        if (defaultLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            defaultLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (initializeTxtLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            initializeTxtLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (readyTxtLinear.getVisibility() == (visibility ? View.VISIBLE : View.GONE)) {
            readyTxtLinear.setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    private void viewDetectorLinear(boolean visibility) {
        if (detectorLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            detectorLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private void viewErrorLinear(boolean visibility) {
        if (errorLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            errorLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private void viewBtnOptionsLinear(boolean visibility, boolean hideRetryBtn) {
        if (btnOptionsLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            btnOptionsLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        // The retry view is visible exactly when hideRetryBtn is false.
        if (retryCardView.getVisibility() == (hideRetryBtn ? View.VISIBLE : View.GONE)) {
            retryCardView.setVisibility(hideRetryBtn ? View.GONE : View.VISIBLE);
        }
    }

    private void viewTapAgainTxt(boolean visibility) {
        if (tapAgainTxtView.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            tapAgainTxtView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private void viewReadSuccessLinear(boolean visibility) {
        if (readSuccessLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            readSuccessLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }


    private void enableCloseButton(boolean isEnable) {
        // A disabled close button is dimmed to 40% alpha.
        closeImageView.setAlpha(isEnable ? 1f : 0.4f);
        closeImageView.setEnabled(isEnable);
    }

    private void cancelTransaction() {
        // The null check makes repeat calls do nothing. Once cleared, checkAndShowAbortDialog()
        // closes the page directly and skips the dialog.
        if (softPosService != null) {
            softPosService.cancelTransaction();
            softPosService = null;
        }
    }

    private void playCardBeepTone(boolean isSuccessTone) {
        AudioPlayComplete mAudioPlayComplete = new AudioPlayComplete(activity, isSuccessTone);
        mAudioPlayComplete.playTone();
    }

    private void playAudioTone(boolean isSuccessTone) {
        AudioPlay mAudioPlay = new AudioPlay(context, isSuccessTone);
        mAudioPlay.playTone();
    }

    private void checkAndShowAbortDialog() {
        // With the button row shown and retry hidden there is nothing to retry, so the page closes
        // at once with code "34".
        if (btnOptionsLinear.getVisibility() == View.VISIBLE && retryCardView.getVisibility() == View.GONE) {
            setTransactionStatus("34", "Transaction Cancelled");
            closePage(1);
        } else {
            if (softPosService != null) {
                // The transaction is cancelled before the user answers. "Not now" therefore goes
                // through checkTransactionLimit() again and does not resume the old one.
                stopTapReadyCountDownTimer(false);
                cancelTransaction();
                showAbortDialog();
            } else {

                setTransactionStatus("34", "Transaction Cancelled");
                closePage(1);

            }

        }
    }

    private void showAbortDialog() {
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        int bgColor = Utils.getColorCodeFromAttr(activity, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit), getResources().getColor(R.color.white), bgColor);
        popUpDialog.setContent(getResources().getString(R.string.ABORT_TXN), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(bgColor);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        // A timeout and YES both end with code "33". The direct close paths above use "34".
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean _status) {
                popUpDialog.dissmissDialog();
                UICardPresentScreen.this.logEvents("Abort Dialog[TimeOut] Transaction Cancelled");
                UICardPresentScreen.this.setTransactionStatus("33", "Transaction Cancelled");
                closePage(1);
            }
        });

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                UICardPresentScreen.this.logEvents("Abort Dialog[YES] Transaction Cancelled");
                UICardPresentScreen.this.setTransactionStatus("33", "Transaction Cancelled");
                closePage(1);
            }

            @Override
            public void onNegativeButtonClicked() {
                checkTransactionLimit(txnLimit);
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }



    private void setUpTxnOptionsBtnLayout() {
        txnBtnOptions = new TxnBtnOptions(activity);
        new TxnBtnConfig().loadBtnOptionsToUI(activity, txnBtnOptions, dao, preference, new TxnBtnUIListener() {
            @Override
            public void onBtnClicked(OptionsFragment optionsFragment, int position) {
                ArrayList<BtnOptions> btnOptionsArrayList = null;
                if (optionsFragment != null) {
                    btnOptionsArrayList = optionsFragment.getBtnOptionsArrayList();
                } else if (txnBtnOptions != null) {
                    btnOptionsArrayList = txnBtnOptions.getBtnOptionsForUi();
                }
                // A null list or an out-of-range position makes the click do nothing.
                if (btnOptionsArrayList != null && position >= 0 && position < btnOptionsArrayList.size()) {
                    String key = btnOptionsArrayList.get(position).getTag();
                    Utils.logPrint('E', "OptionsTag:" + key);
                    UICardPresentScreen.this.selectTxnOption(key);
                }
            }

            @Override
            public void onFragmentOptions(FragListData fragListData) {
                // When options are already cached, binding again is skipped so the layout restored
                // after a configuration change is kept.
                if (cardPresentUiStateViewModel != null && cardPresentUiStateViewModel.hasTxnOptionsCache()) {
                    return;
                }
                bindTxnOptionsToRecyclerView(fragListData);
                if (cardPresentUiStateViewModel != null) {
                    // All fragments' options are flattened into one list in fragment order. A null
                    // view type is saved under "DEFAULT_OPTIONS".
                    ArrayList<BtnOptions> mergedOptions = new ArrayList<>();
                    for (OptionsFragment fragment : fragListData.getOptionsFragmentArrayList()) {
                        mergedOptions.addAll(fragment.getBtnOptionsArrayList());
                    }
                    String configName = txnBtnOptions.getViewType();
                    cardPresentUiStateViewModel.saveTxnOptionsForConfigChange(
                            mergedOptions,
                            configName == null ? "DEFAULT_OPTIONS" : configName,
                            fragListData.getCardEntryBtnOption()
                    );
                }
            }


            @Override
            public void onNoBtnOptions() {
                int txnMode = BaseActivity.getTransactionType();
                Utils.logPrint('E', "onNoBtnOptions-txnMode--" + txnMode);
                if (cardPresentUiStateViewModel != null) {
                    // The mode is saved so the single-mode layout can be restored after
                    // recreation.
                    cardPresentUiStateViewModel.saveNoTxnOptionsMode(txnMode);
                }
                showOnlyOneTxnModeLayout(txnMode);
            }
        });
    }

    private void showTxnOptionsMode() {
        if (optionsRecyclerView != null) {
            optionsRecyclerView.setVisibility(View.VISIBLE);
        }
        if (noTransOptionsLayout != null) {
            noTransOptionsLayout.setVisibility(View.GONE);
        }
    }

}
