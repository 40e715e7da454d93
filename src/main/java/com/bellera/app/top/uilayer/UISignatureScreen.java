/*
 * Shows the signature step that follows a transaction: it displays the amount, card and invoice,
 * captures a drawn signature or skips it for wallet and gift payments, saves the signature as an
 * image file, writes its path onto the stored Transaction row, and then opens the customer-copy
 * screen or a survey, or closes with result 1. Transaction values live in accessors inherited from
 * BaseActivity. When those are empty, onCreate rebuilds the mode flags from CommonAppPreference,
 * and getFetchCurrentTxn reloads the last transaction from the Room DAO on a background thread
 * before refreshing the views. A one-second MyThread counter acts as an idle timer, and its expiry
 * reaches moveToNextScreen through callBack. Done, OK, Enter and the automatic wallet or gift skip
 * all pass through proceedToNext, whose isOKButtonClicked flag lets the save-and-advance sequence
 * run only once.
 */
package com.bellera.app.top.uilayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bellera.app.top.R;
import com.bellera.app.top.business.models.LastTxnTable;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.tap_on_phone.visa_branding.BrandingInterface;
import com.bellera.app.top.device.tap_on_phone.visa_branding.VisaBranding;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.custom_view.signatureview.SignatureView;
import com.bellera.app.top.uilayer.custom_view.video_player.UniversalVideoView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.survey.SurveyActivity;
import com.bellera.app.top.uilayer.survey.SurveyManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.CommunicationAsyncTask;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.IScreenTimerListener;
import com.bellera.app.top.utility.ImageSaver;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class which display and manage the signature screen
 */

public class UISignatureScreen extends BaseActivity implements MyCallback {

    //define view
    private AppCompatTextView toolBarTitleTxt, amountTxtView, textViewCardNum, textViewInfo;
    private SeperatorTextView textViewPrompt;
    private AppCompatTextView textViewInvoice, textViewRespMsg;
    private AppCompatImageView closeImg, cardTypeImage;
    private SignatureView signatureView;
    private AppCompatButton clearButton,doneButton,buttonInfoOk;
    private LinearLayout linearLayoutSignature,linearLayoutInfo;

    private ImageSaver imageSaver = null;
    private AppDatabase database = null;
    private DAO dao = null;
    private Context context;
    private Activity activity;
    private String formattedAmount = null, cardLast4Digits = null, cardType = null;
    private String invoiceNumber = null;
    private CommonAppPreference preference;
    /**
     * Shared by every instance; initView replaces both builders with empty ones on each onCreate,
     * and clearLogs empties them in place.
     */
    public static StringBuilder logCatList = new StringBuilder();
  public static     StringBuilder txnFlowLogList = new StringBuilder();

    //Screen timeout thread
    private MyThread screenTimeOutThread;

    /**
     * True between onResume and onPause; callBack reads it to decide whether timer expiry may
     * advance the screen.
     */
    private boolean isActivtyForeGround;
    private Executor executor;
    /**
     * Starting second count passed to each MyThread; nothing in this class changes it, so every
     * timer counts up from 0.
     */
    private int uicount = 0;
    private LocalSpinConnector localSpinConnector;
    /**
     * Set by the first run of proceedToNext or storeSignatureBitmap, so repeated Done, OK or Enter
     * presses save and update the transaction only once.
     */
    private boolean isOKButtonClicked = false;
    /**
     * True only when onCreate found no spin type and rebuilt the mode flags. It makes
     * checkAndAdaptToTransactionMode reload the transaction from the database, and each later step
     * resets it to false.
     */
    private boolean retialize_object=false;
    private ValueAdd valueAdd;
    /**
     * Guards openSurveyPage so the survey activity is started at most once.
     */
    private boolean surveyActivityLaunchRequested;
    /**
     * Customer-copy flag read from the Receipt row by initialiseDB in the background. It stays
     * null until that task finishes, and moveToNextScreen opens the customer-copy screen only when
     * it equals "1".
     */
    private String customerCopy_Flag_new=null;
    private VisaBranding visaBranding = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because it sets context, preference and localSpinConnector,
        // which the later steps in this method use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        initView();
        // Each visit to this screen starts both log buffers with a colored HTML heading and a
        // timestamp.
        if (Utils.isLogRequired()){
            logCatList.append("<br><b><span style=\"color: #46A748\";>" + "[SIgnatureScreen]" + "</span></b><br>").append(TrackingManager.getLogDateTime());
            txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>" + "[SIgnatureScreen]" + "</span></b><br>").append(TrackingManager.getLogDateTime());
        }


        // A null spin type means the inherited transaction state is empty, so the integration mode
        // is rebuilt from preferences. SPIN_MODE "1" or "2" turns spin mode on, any other value
        // turns it off, and in both cases the raw value becomes the spin type.
        if(getSpinType()==null) {
            retialize_object=true;
            if ((preference.getString("SPIN_MODE", "").equalsIgnoreCase("1")) ||
                    (preference.getString("SPIN_MODE", "").equalsIgnoreCase("2"))) {
                Utils.logPrint('I', "deleteReversalTxn enable spin mode if part");
                BaseActivity.initiaGlobalTransactionDetails();
                setSpinMode(true);
                setSpinType( preference.getString("SPIN_MODE", ""));


            } else {
                Utils.logPrint('I', "deleteReversalTxn spinpin getSpinMode else part" + Constants.RRN_LAST_XTN);
                BaseActivity.initiaGlobalTransactionDetails();
                setSpinMode(false);
                setSpinType(preference.getString("SPIN_MODE", ""));

            }

            // TYP_INTG "2" enables the pin pad and takes its mode from securePairFlag; any other
            // value disables both.
            if(preference.getString("TYP_INTG", "").equalsIgnoreCase("2")){
                setPinPadEnabled(true);
                setPinPadMode(preference.getBoolean("securePairFlag", false));


            }
            else {
                setPinPadEnabled(false);
                setPinPadMode(false);

            }

            setSpinIp(Utils.getIpAddress(context));
            setSpinRegId(preference.getString("REG_ID", ""));



        }

        Utils.logPrint('I', "deleteReversalTxn spinpin signValidation-----"+getSpinType()+"  mspin "+getSpinMode());
        Utils.logPrint('I', "deleteReversalTxn spinpin pad"+Constants.RRN_LAST_XTN);


        // initRoomDB must come before any dao access. getTransactionDetails caches the card and
        // invoice values before checkAndAdaptToTransactionMode and setUpCardAndInvoiceData read
        // them.
        initRoomDB();
        getTransactionDetails();
        initialiseDB();
        checkAndAdaptToTransactionMode();
        setUpCloseIcon();
        logCatList.append("setUpSignatureView").append(", ");
        setUpSignatureView();
        logCatList.append("setUpClearAndDoneViews").append(", ");
        setUpClearAndDoneViews();
        logCatList.append("setUpCardAndInvoiceData").append(", ");
        setUpCardAndInvoiceData();
        logCatList.append("setLottieAnimation").append(", ");
        // Runs after the button listeners are installed, because it may advance the screen at once
        // for wallet or gift payments.
        setLottieAnimation();
        logCatList.append("clearSignFocus").append(", ");
        clearSignFocus();
        logCatList.append("deleteSignDirectory").append(", ");
        Utils.deleteSignDirectory(this);
        logCatList.append("start time").append(", ");
        Utils.logPrint('I',"deleteReversalTxn deleteSignDirectory"+getAppTrackLogId());
        // When this device is a pin-pad slave, an interim response built from the txn_approved and
        // waiting_for_signature strings is sent through localSpinConnector.
        if (Utils.isPinPadSlave(context)) {
            Utils.logPrint('I', " intermediate resp inside");
            localSpinConnector.sendInterimResponse(activity,getResources().getString(R.string.txn_approved) + " " +  getResources().getString(R.string.waiting_for_signature));
        }
        // The idle timer starts only after the screen is fully set up.
        startScreenTimeOutThread();


        // When success logging is off, the app-track rows for the current log id are deleted in
        // the background. The id is then reset to an empty string whether or not any row was
        // removed.
        if(!isSuccessLogEnabled()) {
            CommunicationAsyncTask asyncTask = new CommunicationAsyncTask(new AsyncTaskListener() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onDoInBackGround() {
                    if (Utils.isLogRequired()) {
                        if (getAppTrackLogId() != null) {
                            Utils.logPrint('I', "deleting app track");

                            int status = dao.deleteAppTrackBasedOnLogId(getAppTrackLogId());
                            Utils.logPrint('I', "deleting app done " + status);

                            if (status > 0) {
                                Utils.logPrint('I', " status greater than 0");

                                setAppTrackLogId("");
                            } else {
                                Utils.logPrint('I', " status else");

                                setAppTrackLogId("");
                            }
                        }

                    }
                }

                @Override
                public void onPostExecute() {
                    Utils.logPrint('I', "onPostExecute ");
                }
            });
            asyncTask.execute();
        }


    }


    /**
     * This activity should not focus on any view
     */
    synchronized private void clearSignFocus() {
        Utils.logPrint('I', "syn----------------13");

        if(signatureView != null)
            signatureView.clearFocus();

        if (doneButton!=null) {
            doneButton.requestFocus();
        }
    }

    /**
     * wallet and gift card does not require the signature
     */
    synchronized private void setLottieAnimation() {
        // For wallet and gift payments the screen advances at once: proceedToNext finds the pad
        // empty, records a null signature path and moves on.
        Utils.logPrint('I', "syn----------------12");

        if (isWalletMode() || isGiftMode()) {
            Utils.logPrint('I', "deleteReversalTxn wallet and gift");
            proceedToNext();
        }

    }





    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActivtyForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as backgrounded for callBack, then pauses any branding playback.
        isActivtyForeGround = false;
        if (visaBranding != null)
            visaBranding.pauseBrandingPlayer();
    }

    synchronized private void startScreenTimeOutThread() {
        // Each call builds a fresh MyThread and a new single-thread executor. Calling shutdown
        // right after execute lets the submitted timer keep running, and the executor ends once
        // the timer finishes.
        screenTimeOutThread = new MyThread(this, this, uicount);
        ExecutorService timerService = Executors.newSingleThreadExecutor();
        executor = timerService;
        screenTimeOutThread.setRunning(true);
        timerService.execute(screenTimeOutThread);
        timerService.shutdown();
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: UISignatureScreen ");
    }

    synchronized public void stopScreenTimeOutThread() {

        // Only clears the running flag. The timer loop sees it at its next one-second wake, and
        // the posted callback checks it again, so a stop before the callback runs prevents it.
        if (screenTimeOutThread != null)
            screenTimeOutThread.setRunning(false);
        Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread: UISignatureScreen----- ");
    }


    /**
     * This method used to initialize view
     */
    synchronized private void initView() {
        // Besides binding views, this sets context, activity and preference, resets the static log
        // buffers and the reinit flag, and starts the branding logo, whose listener later shows
        // the approval image.
        Utils.logPrint('I', "syn---------1");
        toolBarTitleTxt = findViewById(R.id.as_toolBarTitle);
        closeImg = findViewById(R.id.as_close_icon);
        amountTxtView = findViewById(R.id.as_amountTxt);
        signatureView = findViewById(R.id.as_signature_view);
        clearButton = findViewById(R.id.as_clearButton);
        doneButton = findViewById(R.id.as_doneButton);
        textViewCardNum = findViewById(R.id.as_cardNum);
        textViewInvoice = findViewById(R.id.as_invoiceTxt);
        cardTypeImage = findViewById(R.id.as_cardTypeImg);
        linearLayoutSignature=findViewById(R.id.linearLayoutSign);
        linearLayoutInfo=findViewById(R.id.linearLayoutInfo);
        textViewInfo=findViewById(R.id.textViewInfo);
        buttonInfoOk=findViewById(R.id.buttonOk);
        textViewPrompt=findViewById(R.id.ck_promptTxt);
        textViewRespMsg=findViewById(R.id.textViewRespMsg);
        AppCompatImageView approvalImageView = findViewById(R.id.as_approvalImageView);
        context = this;
        activity = this;
        retialize_object=false;
        Constants.CARD_ENTRY_SCREEN=false;
        Utils.logPrint('I', "enable spin mode");

        preference= new CommonAppPreference(context);
        // Replacing the static builders drops any text from a previous visit; onCreate appends its
        // heading right after this.
        logCatList = new StringBuilder();
        txnFlowLogList = new StringBuilder();
        localSpinConnector=new LocalSpinConnector();

        UniversalVideoView brandingVideoView = findViewById(R.id.as_brandingVideoView);

        visaBranding = new VisaBranding(context);
        // If no branding animation plays, the approval image is shown and the transaction tone
        // plays at once. After an animation, only the image is shown.
        visaBranding.setBrandingInterface(new BrandingInterface() {
            @Override
            public void onBrandingAnimNotNeeded() {
                showApprovalImage(approvalImageView);
                setTransToneState(true);
                playAudioTone(true);
            }

            @Override
            public void onBrandingAnimationDone() {
                showApprovalImage(approvalImageView);
            }
        });
        visaBranding.showVisaBrandingLogo(brandingVideoView, true);
    }

    private void showApprovalImage(AppCompatImageView approvalImageView) {
        // Loads the approval GIF with memory and disk caching turned off and sets it to play a
        // single loop. Both listener methods return false, so Glide still delivers the image or
        // the failure to the view as usual.
        Glide.with(context)
                .asGif()
                .load(R.raw.approval)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        resource.setLoopCount(1);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(approvalImageView);
    }

    private void playAudioTone(boolean transState) {
        // A new AudioPlay is created for each call, for the given transaction state.
        AudioPlay audioPlay = new AudioPlay(context, transState);
        audioPlay.playTone();
    }

    /**
     * Check txn mode like Gift or wallet or normal sale and adapt the screen accordingly
     */
    synchronized private void checkAndAdaptToTransactionMode() {
        // Has three cases. After a rebuild in onCreate, or when both the summed amount and the
        // invoice are empty, it starts a background reload and returns, and getFetchCurrentTxn
        // calls this method again once the data is set. Otherwise it fills in the title, response
        // message, sign or info section and the amount.
        Utils.logPrint('I', "syn---------4");

        Utils.logPrint('I', "deleteReversalTxn checkAndAdaptToTransactionMode"+getSummedAmount());
        if (retialize_object)
        {
            Utils.logPrint('I', "syn---------5");

            retialize_object=false;
            Utils.logPrint('I', "deleteReversalTxn checkAndAdaptToTransactionMode transactionDetails instanxce null");
           getFetchCurrentTxn();
        }else  if(getSummedAmount().isEmpty()&&getInvoiceNumber().isEmpty()){
            Utils.logPrint('I', "syn---------5");

            Utils.logPrint('I', "deleteReversalTxn checkAndAdaptToTransactionMode if part");
            getFetchCurrentTxn();
        }
        else {
            Utils.logPrint('I', "syn---------5  else");
            Utils.logPrint('I', "deleteReversalTxn checkAndAdaptToTransactionMode Else part"+getInvoiceNumber());

            String titleName = getTransactionTitle();
            setToolBarTitle(titleName);
            // The response message row is shown only when getDisplayMsg passes checkStringValue;
            // otherwise it is removed from the layout.
            if (Utils.checkStringValue(getDisplayMsg())) {
                textViewRespMsg.setVisibility(View.VISIBLE);
                textViewRespMsg.setText(getDisplayMsg());
            } else {
                textViewRespMsg.setVisibility(View.GONE);
            }
            // Wallet and gift payments show the info panel with the signature-not-required text
            // and no OK button, and store signature line "0". Other payments keep the info panel
            // invisible and store "1".
            if (isWalletMode() || isGiftMode()) {//WALLET or GIFT
                showSignatureSection(false);
                textViewPrompt.setText(getResources().getString(R.string.info));
                textViewInfo.setText(getResources().getString(R.string.signature_not_required));
                buttonInfoOk.setVisibility(View.GONE);
            } else {
                showSignatureSection(true);
                textViewPrompt.setText(getResources().getString(R.string.sign));
            }

            // Only REFUND and DEBIT REFUND titles show the amount in bracketed form. PRE-AUTH,
            // DEBIT SALE and every other title show it plain.
            if (titleName.equalsIgnoreCase("REFUND") || titleName.equalsIgnoreCase("DEBIT REFUND")) {
                getAndUpdateAmountIntoTxtView(true);
            } else if (titleName.equalsIgnoreCase("PRE-AUTH") || titleName.equalsIgnoreCase("DEBIT SALE")) {

                getAndUpdateAmountIntoTxtView(false);
            } else {
                getAndUpdateAmountIntoTxtView(false);
            }
        }
    }

    synchronized private void showSignatureSection(boolean signatureLine){
       // The "1" or "0" stored here is copied onto the Transaction row by
       // updateSignaturePathToTransaction.
       if(signatureLine){
           setSignatureLine("1");
           linearLayoutInfo.setVisibility(View.INVISIBLE);
       }else{
           setSignatureLine("0");
           linearLayoutInfo.setVisibility(View.VISIBLE);


       }
    }

    /**
     * UPDATE THE TITLE SO THE USER CAN UNDERSTAND WHICH TXN IS GOING ON
     *
     * @param titleName
     */
    private void setToolBarTitle(String titleName) {

        // Both the label text and its color come from Utils lookups keyed by the raw title, so the
        // visible label can differ from the stored title.
        String txn_title = Utils.getTxnTitleName(this, titleName);
        int txn_title_color = Utils.getTxnTitleColor(this, titleName);
        toolBarTitleTxt.setTextColor(txn_title_color);
        toolBarTitleTxt.setText(txn_title);


    }

    private void getAndUpdateAmountIntoTxtView(boolean isRefund) {
        Utils.logPrint('I', "syn---------5------getAndUpdateAmountIntoTxtView");
        try {


            // The amount falls back in order: approved amount, then summed amount, then actual
            // amount. Each is tried only if the previous one fails checkStringValue. For example,
            // an empty approved amount with a summed amount of "12.50" shows "12.50", or its
            // bracketed form for a refund.
            formattedAmount = getApprovedAmnt();
            Utils.logPrint('I', "deleteReversalTxn getApprovedAmnt"+formattedAmount);
            if (!Utils.checkStringValue(formattedAmount)) {
                try {
                    Utils.logPrint('I', "deleteReversalTxn getSummedAmount if inside"+getSummedAmount());

                }catch (Exception e){
                    Utils.logPrint('I', "exception sum"+e.getLocalizedMessage());

                }
                formattedAmount = getSummedAmount();

            }
            Utils.logPrint('I', "deleteReversalTxn getSummedAmount"+formattedAmount);
            if (!Utils.checkStringValue(formattedAmount)) {
                formattedAmount = getActualAmount();

            }
            Utils.logPrint('I', "deleteReversalTxn getActualAmount"+getActualAmount());


            // If all three amounts are empty, the text view keeps its layout text. Any exception
            // is logged and the screen carries on.
            if (formattedAmount != null) {

                if (Utils.checkStringValue(formattedAmount)) {
                    int txnAmountColor = Utils.getTxnAmountColor(context, getTransactionTitle(), false);
                    amountTxtView.setTextColor(txnAmountColor);
                    amountTxtView.setText(isRefund ? Utils.getBracketedTxt(formattedAmount) : formattedAmount);
                }
            }
        } catch (Exception e) {
            //IGNORE CRASH
            Utils.logPrint('I', "deleteReversalTxn exception"+e.getLocalizedMessage());
        }

    }

    synchronized private void initRoomDB() {
        Utils.logPrint('I', "syn---------1");

        // Sets database and dao, which every background task in this class reads.
        database = AppDatabase.getDatabase(context);
        dao = database.dao();
    }

    private void getTransactionDetails() {
        Utils.logPrint('I', "syn---------3");

        // Copies the card and invoice values into fields. invoiceNumber is the key
        // updateSignaturePathToTransaction uses to find the row, which is why this runs again
        // after a background reload.
        cardLast4Digits = getCardLast4digits();
        cardType = getCardType();
        invoiceNumber = getInvoiceNumber();



        Utils.logPrint('I', "deleteReversalTxn signValidation- invoiceNumber----" + invoiceNumber);


    }

    /**
     * This method used to show exit msg dialog
     */
    private void showExitMsgDialog() {

        // Builds and shows the exit confirmation on the UI thread. Exit ends the transaction flow
        // without saving a signature, and Not Now leaves the screen as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retialize_object=false;
                PopUpDialog popUpDialog = new PopUpDialog(UISignatureScreen.this);

                Integer color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);

                String title = getResources().getString(R.string.Exit_Trans);

                popUpDialog.setTitle(title, getResources().getColor(R.color.white), color);
                String posBtnText = getResources().getString(R.string.EXIT);
                String negBtnText = getResources().getString(R.string.BTN_NOT_NOW);

                String messageContent = getResources().getString(R.string.EXIT_TRANS);
                popUpDialog.setContent(messageContent, getResources().getColor(R.color.black), getResources().getColor(R.color.white));

                popUpDialog.setPosButtonTxt(posBtnText, getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
                popUpDialog.setNegButtonTxt(negBtnText, getResources().getColor(R.color.white)
                        , getResources().getColor(R.color.red));

                popUpDialog.setButtonPosition(1001);
                popUpDialog.setAlertBackgroundColor(color);
                popUpDialog.setHighLightPositiveBtn(true);
                popUpDialog.setHighLightNegativeBtn(true);
                popUpDialog.setCancellable(false);

                popUpDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        popUpDialog.dissmissDialog();
                        if(preference!=null){
                            preference.clearTxnPreferenceData();
                            preference.putString("preViousTxnStatus", "0");
                            preference.putString("preViousTxnAmount", "");
                            preference.putString("preViousTxnCardNo", "");

                            preference.putString("preViousTxnTraceno", "");
                        }

                        deleteTranceno();
                        //REMOVE REVERSAL BEFORE NEXT TXN
                        setReversal(0);
                        if ((BaseActivity.getSpinMode()!=null && BaseActivity.getSpinMode()) || getPinPadMode()) {
                            localSpinConnector.sendResponse(activity);
                        }

                        if (Utils.isLogRequired()) {
                            new TrackingManager().getInstance(context).updateTxnSuccessLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                        }
                        stopScreenTimeOutThread();
                        closePage(1);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }

                    @Override
                    public void onNeutralButtonClicked() {

                    }
                });

                popUpDialog.showPopUpDialog();

            }
        });

    }


    /**
     * Setup card logo and invoice details above the signature view
     */
    private void setUpCardAndInvoiceData() {
        Utils.logPrint('I', "syn------------------11");

        // Wallet payments show a wallet icon and label in place of the invoice. Other payments
        // show the card-type image and, when an invoice exists, "#" plus the invoice; invoice
        // 000123 shows "#000123".
        if (isWalletMode()) {//WALLET
            cardTypeImage.setImageResource(R.mipmap.ic_wallet);
            textViewInvoice.setText(getResources().getString(R.string.wallet));
        } else {
            Utils.logPrint('I', "deleteReversalTxn setUpCardAndInvoiceData else part");
            cardTypeImage.setImageResource(Utils.getCardTypeImage(cardType));

            if (Utils.checkStringValue(invoiceNumber))
                textViewInvoice.setText("#" + invoiceNumber);
        }

        Utils.logPrint('I', "deleteReversalTxn setUpCardAndInvoiceData else part cardLast4Digits"+cardLast4Digits);

        // A last-four value of "4321" shows "xxxx 4321". With no value, wallets show their payment
        // method and cards show the empty or null value as it is.
        if (Utils.checkStringValue(cardLast4Digits))
            textViewCardNum.setText("xxxx " + cardLast4Digits);
        else {

            if (isWalletMode()) {
                textViewCardNum.setText(getWalletPaymentMethod());
            } else {
                textViewCardNum.setText(cardLast4Digits);
            }

        }


    }

    /**
     * To use user given signature
     */
    private void setUpSignatureView() {
        Utils.logPrint('I', "syn----------------9");

        // The pen is fixed at size 5.0 in black_light, and only when the view was found in the
        // layout.
        if (signatureView != null) {
            logCatList.append("user given signature").append(", ");
            txnFlowLogList.append("user given signature").append(", ");
            signatureView.setPenColor(getResources().getColor(R.color.black_light));
            signatureView.setPenSize(5.0f);
        }
    }

    /**
     * add appropriate listeners
     */
    synchronized private void setUpClearAndDoneViews() {
        Utils.logPrint('I', "syn-------------------10");

        // Clearing a non-empty pad also restarts the idle timer from zero, which gives the signer
        // a full timeout again. On an empty pad the button does nothing.
        clearButton.setOnClickListener(v->{
            logCatList.append("user clicked Clear Button").append(", ");
            txnFlowLogList.append("user clicked Clear Button").append(", ");

                if (signatureView != null && !signatureView.isBitmapEmpty()) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    signatureView.clearCanvas();
                }
            });

        // Done stops the idle timer before advancing, so timer expiry cannot start a second
        // moveToNextScreen.
        doneButton.setOnClickListener(v->{
            Utils.logPrint('I',"doneButton:::");
            if(logCatList!=null) {
                logCatList.append("user clicked Done Button").append(", ");
                txnFlowLogList.append("user clicked Done Button").append(", ");
            }
                stopScreenTimeOutThread();
                proceedToNext();
            });

        // OK on the info panel follows the same stop-then-advance sequence as Done.
        buttonInfoOk.setOnClickListener(v->{
           Utils.logPrint('I',"buttonInfoOk:::");
              logCatList.append("user clicked  Button info").append(", ");
              txnFlowLogList.append("user clicked  Button info").append(", ");
                stopScreenTimeOutThread();
                proceedToNext();
            });




        // Returning false does not consume the event, so the signature view still handles drawing
        // itself.
        signatureView.setOnTouchListener(( view,  event)->{
                return false ;
            });
    }

    /**
     * update path into txn
     *
     * @param signaturePath
     */
    synchronized private void updateSignaturePathToTransaction(String signaturePath) {

        // Looks up the row by invoiceNumber, sets the path and signature line, and saves it after
        // a 100 ms pause. On any exception it looks the row up again but does not save it.
        // onPostExecute advances with moveToNextScreen whatever happened, so a missing row or
        // failed update does not block the flow. A null path records that no signature was
        // captured.
        Utils.logPrint('I', "SignCheck UISignature updateSignaturePathToTransaction:  " + signaturePath);

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                Transaction txnObject = null;
                try {
                    txnObject = dao.findTransactionByInvoice(invoiceNumber);

                    if (txnObject != null) {
                        txnObject.setSignaturePath(signaturePath);
                        txnObject.setSignatureLine(BaseActivity.getSignatureLine());
                        //ADDED SLEEP TO SYNC PROCESS
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {

                        }
                        dao.updateTransaction(txnObject);
                    }

                } catch (Exception e) {
                    Utils.logPrint('E', "UISS e : " + Utils.stackTraceToString(e));
                    try {
                        txnObject = dao.findTransactionByInvoice(invoiceNumber);
                    } catch (Exception e1) {
                        Utils.logPrint('E', "UISS e1 : " + Utils.stackTraceToString(e1));

                    }
                }
                return txnObject;
            }

            @Override
            public void onPostExecute(Object object) {
                try {
                    Utils.logPrint('I', "object:::" + object);
                    moveToNextScreen();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        }.execute();


    }


    /**
     * UI ThREAD NOT REQUIRED FOR THIS
     */
    private void initialiseDB() {

        // Reads the customer-copy flag and the ValueAdd row off the UI thread. valueAdd is set in
        // onPostExecute only when a ValueAdd comes back, so it stays null if none exists, and
        // checkSurveyAndClose sees that null.
        new BackgroundDBTask(UISignatureScreen.this) {
            @Override
            public Object doInBackground() {

               Receipt receipt = dao.getReceipt();
                if (receipt != null)
                    customerCopy_Flag_new=receipt.getCUSTOMER_COPY_FLAG();


                Log.d("McustomerCopy_Flag_new", String.valueOf(customerCopy_Flag_new));
                return dao.getValueAdd();
            }

            @Override
            public void onPostExecute(Object object) {
                if(object instanceof ValueAdd)
                    valueAdd = (ValueAdd) object;
            }
        }.execute();

    }


    private void updateTransactionDB(Transaction transaction) {


        // Saves the transaction in the background and retries the update once if the first attempt
        // throws, then advances with moveToNextScreen whatever the outcome.
        new BackgroundDBTask(UISignatureScreen.this) {
            @Override
            public Object doInBackground() {
                try {

                    Utils.logPrint('I', "updateTransaction db----");

                    dao.updateTransaction(transaction);
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    try {

                        dao.updateTransaction(transaction);

                    } catch (Exception e1) {
                        Utils.logPrint('E', Utils.stackTraceToString(e1));

                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                Utils.logPrint('I', "updateTransaction onPostExecute----");
                moveToNextScreen();
            }
        }.execute();
    }

    private void updateTransaction(Transaction transaction) {
        // Same update-then-advance sequence as updateTransactionDB, but on a new single-thread
        // executor with the advance posted back to the main looper. There is no retry here, and an
        // exception in the update skips the advance.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                dao.updateTransaction(transaction);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacksAndMessages(null);
                        Utils.logPrint('I', "move to next screen");
                        moveToNextScreen();
                    }
                });
            }
        });
    }


    /**
     * store signature bitmap and update the path to current txn
     */
    synchronized private void proceedToNext() {
        // Has two outcomes. A drawn signature sets Constants.isAllowSignature and goes on to
        // storeSignatureBitmap. An empty pad clears that flag and records a null path. Both paths
        // share isOKButtonClicked, so only the first call on this screen saves or records
        // anything.
        retialize_object=false;

        //IF SIGNATURE NOT GIVEN JUST GO TO THE CLOSE
        if (signatureView != null && !signatureView.isBitmapEmpty()) {
            //SET TO ALLOW THE SIGNATURE TO PRINT ONLY IF IGNATURE PROVIDED
            Constants.isAllowSignature = true;

            checkForPermission();
        } else {

            if(!isOKButtonClicked) {
                isOKButtonClicked = true;
                Constants.isAllowSignature = false;

                //MAKE UPDATE WITH NULL TO AVOID MULTIPLE CLICK SIGNAL
                updateSignaturePathToTransaction(null);
                setSignaturePath(null);
            }
        }

    }



    private void checkForPermission() {
        // Calls storeSignatureBitmap directly; onRequestPermissionsResult also comes back through
        // here.
        storeSignatureBitmap();
    }

    /**
     * saved the signature bitmap in a local directory
     */
    synchronized private void storeSignatureBitmap() {


        // The file name comes from the transaction code and the RRN. The bitmap is written under
        // the Signatures folder, and the returned file's absolute path is stored both in the
        // inherited state and, through updateSignaturePathToTransaction, on the database row. If
        // writing throws, the screen still advances through moveToNextScreen with no path set.
        if (!isOKButtonClicked) {
            isOKButtonClicked = true;

            if (signatureView != null && signatureView.getSignatureBitmap() != null) {
                Utils.logPrint('I', "signatureView---------------");
                try {
                    String fileName = Utils.signatureFileName(getTxnCode(), getRRNCode());
                    InternalStorageManager.getInstance().createSignatureDirectory(context, "/IPosGo/Signatures/", fileName, signatureView.getSignatureBitmap());

                    String signatureFilePath = InternalStorageManager.getInstance().createSignatureDirectory(context, "/IPosGo/Signatures/", fileName, signatureView.getSignatureBitmap()).getAbsolutePath();

                    Utils.logPrint('I', "signatureFilePath" + signatureFilePath);

                    if (signatureFilePath != null) {
                        setSignaturePath(signatureFilePath);
                        updateSignaturePathToTransaction(signatureFilePath);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    moveToNextScreen();
                }
            }

        }
    }

    private void setUpCloseIcon() {
        Utils.logPrint('I', "syn--------------8");

        Utils.logPrint('I', "deleteReversalTxn setUpCloseIcon");
        // The close icon returns result 1 at once, without the exit dialog, a signature save or a
        // log update.
        closeImg.setOnClickListener( v->{
                closePage(1);
            });
    }

    public synchronized static void clearLogs() {
        // Empties both shared buffers in place, and only when logging is required; when logging is
        // off they are left untouched.
        try {
            if (Utils.isLogRequired()) {
                if (logCatList != null && logCatList.length() > 0) {

                    logCatList.delete(0, logCatList.length()) ;
                }
                if (txnFlowLogList != null && txnFlowLogList.length() > 0) {

                    txnFlowLogList.delete(0, txnFlowLogList.length()) ;
                }
            }
        } catch (NullPointerException e) {
            Utils.logPrint('I', "null pointer exception" + e.getLocalizedMessage());
        } catch (Exception e) {
            Utils.logPrint('I', " exception" + e.getLocalizedMessage());
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

    /**
     * move or close according to signature printing permission flag
     */
    synchronized private void moveToNextScreen() {
        // Only response code "00" together with customer-copy flag "1" opens UICustomerCopyScreen
        // with request code 2, after dropping the timer references and saving the success log.
        // Every other combination, including a flag not yet loaded, goes to checkSurveyAndClose.
        retialize_object=false;

        if (getRSPCode() != null && "00".equalsIgnoreCase(getRSPCode())) {
            if (Utils.checkStringValue(customerCopy_Flag_new) && customerCopy_Flag_new.equalsIgnoreCase("1")) {
                Utils.logPrint('I', "updateTransaction moveToNextScreen----");

                if (screenTimeOutThread != null) {
                    screenTimeOutThread = null;
                    executor = null;
                }

                if (Utils.isLogRequired()) {
                    Utils.logPrint('I', "updateTxnSuccessLog moveToNextScreen----");

                    new TrackingManager().getInstance(this).updateTxnSuccessLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                Utils.logPrint('I', "moveToNextScreen UICustomerCopyScreen----");

                startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);

            } else {
                checkSurveyAndClose();
            }


        } else {

            checkSurveyAndClose();
        }

    }

    private void checkSurveyAndClose() {
        // SurveyManager decides from valueAdd. With the survey on, SurveyActivity opens with
        // request code 2 and its result comes back to onActivityResult; otherwise the screen
        // closes with result 1.
        if (SurveyManager.getInstance().surveyEnabled(valueAdd)) {
            Utils.logPrint('I', "----survey---");
            openSurveyPage();
        } else {
            Utils.logPrint('I', "---close---");
            startScreenTimeOutThread();
            closePage(1);
        }
    }

    private void openSurveyPage() {
        // A second request, such as a later timer callback, returns here without starting another
        // survey.
        if (surveyActivityLaunchRequested) return;
        surveyActivityLaunchRequested = true;
        Intent intent = new Intent(context, SurveyActivity.class);
        startActivityForResult(intent, 2);
    }

    private void closePage(int requestCode) {
        // The argument is used as the result code, not a request code. Every caller passes 1,
        // which is what the calling screen receives.
        Intent resultIntent = new Intent();
        setResult(requestCode, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 2. A result of 1 closes this screen with 1 as well;
        // cancelled or other results leave it open.
        if (requestCode == 2 && resultCode != RESULT_CANCELED) {
            if (resultCode == 1) {
                closePage(1);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted first permission with request code 1002 retries storeSignatureBitmap. On
        // denial, it goes back through checkForPermission when the READ_EXTERNAL_STORAGE rationale
        // should be shown, and otherwise shows the storage-permission snackbar.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == 1002) {
                storeSignatureBitmap();
            }
        } else {

            // User refused to grant permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                checkForPermission();
            } else {
                Utils.showPermissionSnackBar(this, getResources().getString(R.string.STORAGE_PERMISSION_CONTENT));
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode:::SS::" + keyCode);


        // Any key release stops the idle timer first, and no branch restarts it. Enter acts like
        // Done, Delete clears a non-empty pad, and Back opens the exit dialog and consumes the
        // event.
        stopScreenTimeOutThread();

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            proceedToNext();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {

            if (signatureView != null && !signatureView.isBitmapEmpty()) {
                signatureView.clearCanvas();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitMsgDialog();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.logPrint('I', "SignScreen onDestroy");
        // Drops the view, database, preference and context references. Background tasks that
        // finish after this read dao and context as null.
        clearUnWantedObjects();
        if (visaBranding != null)
            visaBranding.closeBrandingPlayer();
    }

    synchronized private void clearUnWantedObjects() {


        if (signatureView != null) {
            signatureView.clearSgView();
            signatureView = null;
        }

        if (imageSaver != null)
            imageSaver = null;

        if (textViewPrompt != null)
            textViewPrompt = null;

        if (database != null)
            database = null;

        if (dao != null)
            dao = null;

        if (preference != null)
            preference = null;

        if (screenTimeOutThread != null)
            screenTimeOutThread = null;

        if (context != null) {
            context = null;
        }

        if (activity != null) {
            activity = null;
        }
        if (doneButton != null) {
            doneButton = null;
        }
        if (clearButton != null) {
            clearButton = null;
        }

        if (buttonInfoOk != null) {
            buttonInfoOk = null;
        }

    }

    public synchronized  void deleteTranceno(){
        // Runs on AsyncTask's default executor and retries deleteTraceno once if the first call
        // throws; failures are only logged.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.deleteTraceno();
                }catch (Exception e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    try {
                        dao.deleteTraceno();
                    }catch (Exception has){
                        Utils.logPrint('E', Utils.stackTraceToString(has));

                    }

                }
            }
        });
    }

    @Override
    public void callBack(int i) {
        try {
            // MyThread calls this on the UI thread when the idle time runs out. It advances if the
            // screen is in the foreground. When backgrounded, it advances only if the device is in
            // sleep state and the inherited context reference still points at this screen;
            // otherwise the expiry is ignored.
            retialize_object=false;
            Utils.logPrint('I', "callback return signature");

            WeakReference<Context> contextRef = getmContext();
            if (isActivtyForeGround || (context != null && contextRef != null && contextRef.get() instanceof UISignatureScreen && Utils
                    .isSleepState(context))) {
                moveToNextScreen();

            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    public LastTxnTable getLastTxnFetch() {
        // Copies every field of a newly constructed LastTxnTable into the inherited transaction
        // state, the same fields getFetchCurrentTxn copies from a database row, and returns that
        // table.
        LastTxnTable transactionDetails = new LastTxnTable();
        setActualAmount(transactionDetails.getAmount());
        setSummedAmount(transactionDetails.getSumAmount());
        setTipAmount(transactionDetails.getTipAmount());
        setFeeAmount(transactionDetails.getFeeAmount());
        setFeeMode(transactionDetails.getFeeMode());
        setRSPCode(transactionDetails.getResponseCode());
        setRRNCode(transactionDetails.getRrnCode());
        setCardMaskPan(transactionDetails.getCardMaskPan());
        sethName(transactionDetails.getCardHolderName());
        setCardType(transactionDetails.getCardType());
        setDisplayMsg(transactionDetails.getDisplayMsg());
        setInvoiceNumber(transactionDetails.getInvoice());
        setTxnCode(transactionDetails.getTxnCode());
        setTransactionMode(transactionDetails.getTransactionMode());
        setTransactionTitle(transactionDetails.getTransactionTitle());
        setSpinRefId(transactionDetails.getSpinRefId());
        setAppCode(transactionDetails.getAppCode());
        setApprovedAmnt(transactionDetails.getApprovedAmnt());
        setPinMode(String.valueOf(transactionDetails.getPinMode()));
        return transactionDetails;

    }


    synchronized  private void getFetchCurrentTxn(){
        // Reloads the transaction on a background executor. The inherited state is reset first,
        // then the row is chosen by Constants.RRN_LAST_XTN, or the latest row is used when that
        // value is null or empty.
        Utils.logPrint('I', "syn---------6");

        Utils.logPrint('I', "deleteReversalTxn getFetchCurrentTxn");

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                initiaTransactionDetails();
                String rrnCode=Constants.RRN_LAST_XTN;
                Utils.logPrint('I', "deleteReversalTxn RRN_LAST_XTN"+rrnCode);

                LastTxnTable getTxn =null;
                if(rrnCode==null) {
                    getTxn = dao.fetchLatestTxn();
                }else if(rrnCode.isEmpty()) {
                    getTxn = dao.fetchLatestTxn();
                }else {
                    getTxn = dao.getLastTxnByRRN(rrnCode);
                }
                // When a row is found, all its fields plus ValueAdd, ScreenTimer, Tip and Receipt
                // are copied into the inherited state; a null ScreenTimer, Tip or Receipt is
                // simply not set. With no row, nothing is posted and the views stay as initView
                // left them.
                if(getTxn!=null) {
                    setActualAmount(getTxn.getAmount());
                    setSummedAmount(getTxn.getSumAmount());
                    setTipAmount(getTxn.getTipAmount());
                    setFeeAmount(getTxn.getFeeAmount());
                    setFeeMode(getTxn.getFeeMode());
                    setRSPCode(getTxn.getResponseCode());
                    setRRNCode(getTxn.getRrnCode());
                    setCardMaskPan(getTxn.getCardMaskPan());
                    sethName(getTxn.getCardHolderName());
                    setCardType(getTxn.getCardType());
                    setDisplayMsg(getTxn.getDisplayMsg());
                    setInvoiceNumber(getTxn.getInvoice());
                    setTxnCode(getTxn.getTxnCode());
                    setTransactionMode(getTxn.getTransactionMode());
                    setTransactionTitle(getTxn.getTransactionTitle());
                    setSpinRefId(getTxn.getSpinRefId());
                    setAppCode(getTxn.getAppCode());
                    setApprovedAmnt(getTxn.getApprovedAmnt());
                    setPinMode(String.valueOf(getTxn.getPinMode()));
                    setValueAddObject(dao.getValueAdd());
                    ScreenTimer timer = dao.getScreenTimer();
                    if (timer != null)
                        setScreenTimerObject(timer);
                    Utils.logPrint('I', "deleteReversalTxn screenTimer");

                    Tip tipData = dao.getTip();
                    if (tipData != null)
                        setTipObject(tipData);
                    Utils.logPrint('I', "deleteReversalTxn tipData");

                    Receipt receipt = dao.getReceipt();
                    if (receipt != null)
                        setReceiptObject(receipt);

                    Utils.logPrint('I', "deleteReversalTxn receipt" );

                    // The view refresh must run on the main thread, so it is posted to the main
                    // looper. It reruns getTransactionDetails, setUpCardAndInvoiceData and
                    // checkAndAdaptToTransactionMode, which now takes its display branch when the
                    // summed amount or the invoice is non-empty.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacksAndMessages(null);
                            Utils.logPrint('I', "move to next screen");
                            getTransactionDetails();
                            setUpCardAndInvoiceData();
                            checkAndAdaptToTransactionMode();
                        }
                    });
                }
            }
        });
        // shutdown lets the submitted reload finish and then ends the executor's thread.
        executorService.shutdown();
    }


    /**
     * Idle timer. run sleeps one second per step and increments count until count reaches
     * totalTime/1000; then, if still running, it posts callBack(count) to the UI thread once and
     * drops the callback. For example, with totalTime 30000 and a start count of 0, the loop
     * breaks after the 30th sleep. It is submitted to an executor as a Runnable rather than
     * started as its own thread.
     */
    private static class MyThread extends Thread implements Runnable {
        MyCallback callback;
        AppCompatActivity context;
        int count;
        boolean playing = false;
        /**
         * Milliseconds, defaulting to ScreenTimeOut.SCREEN_TIME_OUT; setCardScreenTimer changes it
         * only if called before run reaches the comparison.
         */
        long totalTime = ScreenTimeOut.SCREEN_TIME_OUT;
        IScreenTimerListener listener;

        public MyThread(AppCompatActivity context, MyCallback callback, int uicount) {
            this.count = uicount;
            this.callback = callback;
            this.context = context;

        }

        public void setCardScreenTimer(long time) {
            totalTime = time;
        }

        public void setRunning(boolean isPlaying) {
            this.playing = isPlaying;
        }

        @Override
        public void run() {
            // The loop ends early when setRunning(false) clears playing. An interrupt only cuts
            // one sleep short, and that second is still counted.
            while (playing) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {

                }
                count++;

                if (count == totalTime / 1000L ){

                    break;

                }

            }
            if (playing) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecks playing on the UI thread, so a stop between posting and running
                        // suppresses the callback. Nulling callback afterwards keeps it from
                        // firing a second time.
                        if (!playing)
                            return;
                        playing = false;
                        callback.callBack(count);
                        callback = null;

                    }

                });
            }
        }
    }


}
