package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pinpad.PinPadConnectScreen;
import com.bellera.app.top.uilayer.spin.DotProgress;
import com.bellera.app.top.uilayer.splitpayment.SplitTxnActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Amount entry screen. It handles the split payment entry point and the pinpad pairing prompt, and
 * receives final status, time-out and calculator callbacks through the interfaces it implements.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback,
        onFinalStatusListener, CalculatorFragmentListener {

    /**
     * Static, so it is shared by every instance of this screen and is reset to false in initViews.
     */
    public static boolean isReversal = false;
    Activity activity;
    Context context;
    Toolbar ma_toolbar, split_lay;
    private BottomNavigationView bottomNavigationView;
    LinearLayout spinBypassLinear;
    DotProgress dotProgress;
    AppCompatTextView spinMsgTxt;
    private AppCompatTextView toolBarTitle;
    private LinearLayout  amountViewLinear, favSheetLinear;
    private RelativeLayout logoLinear,idleScreenRelative;
    private AppCompatImageView spinBackIcon, spinLogo, spinModeLogo, isoLogoIdleImgView, isoLogoImgView,
            imageViewExpand, imageViewExpand1, imageViewExpand2;
    private KeyboardView keyboardView;
    private KeyboardViewEmail textKeyboardView;
    CommonAppPreference preference;
    DAO dao = null;
    private AppCompatEditText amountEntryEdt, tagEdt, tagEdt1, tagEdt2;
    private AppCompatTextView tagTitle, tagTitleId, tagCloseImage, tagDoneTxt, prefixBracketTxt,
            dollorSign, suffixBracketTxt, textViewTagName, textViewTagName1, textViewTagName2, tag_mandatory_mark_1,
            tag_mandatory_mark_2, tag_mandatory_mark_3;
    private AppCompatImageView tagClearTxt, wifiIcon, menuIcon, split_icon, tagClearTxt1, tagClearTxt2,calculatorIcon;
    private CardView reprintReceiptCard, cardReports, cardCash, cardBatch, cardAdjustTip,
            cardUpgrade, cardPreSale, cardGift;
    private PopUpDialog pairingEnabledDialog=null;
    /**
     * Starts true for each new instance. It is cleared only when a non-local pinpad user skips
     * pairing.
     */
    private boolean showPinPad=true;
    private RelativeLayout tagParentRelative;
    private AppCompatImageView tagImageView,menuBg;
    private CardView tagCardView;
    private LinearLayout tagLayout;
    private FanMenuView fanMenuView;
    private RelativeLayout fanMenuLayout;
    private boolean click_singleActivity;
    private AppCompatImageView closeFavourites;
    private LinearLayoutCompat linearLayoutTagSection, linearLayoutTagSection1, linearLayoutTagSection2,
            linearLayoutEdtSection, linearLayoutEdtSection1, linearLayoutEdtSection2, llTagNameSec,
            llTagNameSec1, llTagNameSec2;
    private FrameLayout fragmentContainer;
    private RelativeLayout activityLayout;
    private FeeManager feeManager;
    AppCompatTextView split_id, split_balance;
    AppCompatImageView  exit_split;
    LinearLayout exit_split_linear;
    private LinearLayout amountLinear;

    private SeperatorTextView seperatorTextView;
    private BottomSheetBehavior favSheetBehavior=null;
    /**
     * Static and set to true in initViews, so it reflects the most recently initialised instance.
     */
    public static boolean onDestroy_status;
    boolean clear_amt;

    /*Initialize UI Component Here */
    private void initViews() {
        // context and activity both point to this instance, so the later isDestroyed and
        // isFinishing checks refer to this screen.
        context = this;
        activity = this;
        onDestroy_status = true;
        clear_amt = false;
        click_singleActivity = false;
        feeManager = new FeeManager();
        feeManager.getInstance(this,dao);

        preference = new CommonAppPreference(context);
        menuIcon = findViewById(R.id.ma_menu_icon);
        toolBarTitle = findViewById(R.id.ma_toolBarTitle);
        wifiIcon = findViewById(R.id.ma_wifi_icon);
        spinBackIcon = findViewById(R.id.ma_spin_icon);
        spinBackIcon.setVisibility(View.GONE);
        tagParentRelative=findViewById(R.id.ma_tagParentRelative);
        tagImageView=findViewById(R.id.ma_tagImageView);
        tagCardView=findViewById(R.id.ma_tagCardView);
        tagTitle=findViewById(R.id.ma_tagName);
        tagTitleId=findViewById(R.id.ma_tagID);
        tagLayout=findViewById(R.id.ma_tagLayout);
        tagEdt=findViewById(R.id.ma_tagEdt);
        tagCloseImage=findViewById(R.id.ma_tagCloseImage);
        tagClearTxt =findViewById(R.id.ma_tagClearTxt);
        tagDoneTxt=findViewById(R.id.ma_tagDoneTxt);
        prefixBracketTxt=findViewById(R.id.ma_prefixBracketTxt);
        dollorSign=findViewById(R.id.ma_dollorSign);
        suffixBracketTxt=findViewById(R.id.ma_suffixBracketTxt);
        amountEntryEdt =findViewById(R.id.ma_amountEntryEdt);
        seperatorTextView = findViewById(R.id.ma_promptTxt);
        keyboardView =findViewById(R.id.ma_amountEntryKeyBoard);
        textKeyboardView =findViewById(R.id.ma_email_keyBoardView);
        bottomNavigationView =findViewById(R.id.ma_bottom_navigation);
        favSheetLinear =findViewById(R.id.bsd_bottomSheetLinear);
        fanMenuView=findViewById(R.id.ame_fanMenuView);
        spinBypassLinear = findViewById(R.id.ma_bypassspinlay);
        // The static reversal flag is reset here because a static field keeps its value across
        // activity instances.
        isReversal = false;
        amountLinear=findViewById(R.id.ma_amountlinear);
        amountLinear.setVisibility(View.VISIBLE);
        idleScreenRelative = findViewById(R.id.ma_idlescreen);
        idleScreenRelative.setVisibility(View.GONE);
        spinBypassLinear.setVisibility(View.GONE);
        spinMsgTxt =findViewById(R.id.ma_msgtxt);
        dotProgress =findViewById(R.id.ma_dotprogress);
        menuBg=findViewById(R.id.vfm_closeImage);
        spinLogo=findViewById(R.id.ma_spinlogo);
        spinModeLogo=findViewById(R.id.ma_spinmodelogo);
        amountViewLinear=findViewById(R.id.ma_amountViewLinear);
        logoLinear=findViewById(R.id.ma_iso_logo_linear);
        isoLogoIdleImgView=findViewById(R.id.ma_idle_iso_watermark);
        isoLogoImgView=findViewById(R.id.ma_spin_iso_watermark);
        tagImageView=findViewById(R.id.ma_tagImageView);
        tagCardView=findViewById(R.id.ma_tagCardView);
        tagCloseImage=findViewById(R.id.ma_tagCloseImage);
        linearLayoutTagSection = findViewById(R.id.linearLayoutTagSection);
        linearLayoutTagSection1 = findViewById(R.id.linearLayoutTagSection1);
        linearLayoutTagSection2 = findViewById(R.id.linearLayoutTagSection2);
        linearLayoutEdtSection = findViewById(R.id.linearLayoutEdtSection);
        linearLayoutEdtSection1 = findViewById(R.id.linearLayoutEdtSection1);
        linearLayoutEdtSection2 = findViewById(R.id.linearLayoutEdtSection2);
        llTagNameSec = findViewById(R.id.llTagNameSec);
        llTagNameSec1 = findViewById(R.id.llTagNameSec1);
        llTagNameSec2 = findViewById(R.id.llTagNameSec2);
        imageViewExpand = findViewById(R.id.imageViewExpand);
        imageViewExpand1 = findViewById(R.id.imageViewExpand1);
        imageViewExpand2 = findViewById(R.id.imageViewExpand2);
        textViewTagName = findViewById(R.id.textViewTagName);
        textViewTagName1 = findViewById(R.id.textViewTagName1);
        textViewTagName2 = findViewById(R.id.textViewTagName2);
        tag_mandatory_mark_1 = findViewById(R.id.tag_1_mandatory);
        tag_mandatory_mark_2 = findViewById(R.id.tag_2_mandatory);
        tag_mandatory_mark_3 = findViewById(R.id.tag_3_mandatory);
        tagEdt = findViewById(R.id.ma_tagEdt);
        tagEdt1 = findViewById(R.id.ma_tagEdt1);
        tagEdt2 = findViewById(R.id.ma_tagEdt2);
        tagClearTxt = findViewById(R.id.ma_tagClearTxt);
        tagClearTxt1 = findViewById(R.id.ma_tagClearTxt1);
        tagClearTxt2 = findViewById(R.id.ma_tagClearTxt2);
        tagDoneTxt = findViewById(R.id.ma_tagDoneTxt);
        calculatorIcon = findViewById(R.id.ma_calculator_icon);
        fragmentContainer = findViewById(R.id.ma_fragment_container);
        activityLayout = findViewById(R.id.ma_activity_layout);
        fanMenuLayout = findViewById(R.id.fan_menu_layout);

        split_icon=findViewById(R.id.split_icon);
        split_lay=findViewById(R.id.split_lay);
        ma_toolbar=findViewById(R.id.ma_toolbar);
        split_id=findViewById(R.id.split_id);
        split_balance=findViewById(R.id.split_balance);
        exit_split=findViewById(R.id.exit_split);
        exit_split_linear=findViewById(R.id.exit_split_linear);

        Constants.PRE_BATTERY_LEVEL = 6;
        if(preference!=null) {
            // This preference flag is cleared on every init, so a value left by an earlier
            // instance does not carry over.
            preference.putBoolean("appUploadAvailableSkipMultipleCall", false);
        }

        // BottomSheetBehavior.from throws if favSheetLinear has no bottom sheet behavior in its
        // layout params. This means the sheet view must sit in a CoordinatorLayout with that
        // behavior set.
        favSheetBehavior = BottomSheetBehavior.from(favSheetLinear);
        closeFavourites =findViewById(R.id.bsd_close);
        reprintReceiptCard =findViewById(R.id.bsd_card_reprintReceipt);
        cardReports =findViewById(R.id.bsd_cardReports);
        cardCash =findViewById(R.id.bsd_cardCash);
        cardBatch =findViewById(R.id.bsd_card_batchOut);
        cardPreSale =findViewById(R.id.cardViewPreSale);
        cardAdjustTip =findViewById(R.id.bsd_card_adjustTip);
        cardUpgrade =findViewById(R.id.bsd_card_upgradeApp);
        cardGift =findViewById(R.id.bsd_cardViewiGift);
        // The exit icon and its surrounding layout run the same steps. The screen time-out thread
        // is stopped before the split abort dialog is shown.
        exit_split.setOnClickListener(view -> runOnUiThread(() -> {
            stopScreenTimeOutThread();
            showAbortDialogSplit();

        }));

        exit_split_linear.setOnClickListener(view -> runOnUiThread(() -> {
            stopScreenTimeOutThread();
            showAbortDialogSplit();

        }));

        split_icon.setOnClickListener(view -> {
            // The time-out thread is stopped on every tap, including taps that end in a toast
            // only.
            stopScreenTimeOutThread();

            // The split flow needs a network connection. Without one, only a toast is shown and
            // the amount is never read.
            if (Utils.isNetWorkConnected()) {

                Utils.logPrint('I',"getTransactionTitle()"+getTransactionTitle());

                // The title is matched case-insensitively. Refund, pre-auth and ticket cannot be
                // split and only get a toast; every other title goes on to the amount check.
                if(getTransactionTitle().equalsIgnoreCase("REFUND")){
                    Toast.makeText(UIAmountEntryScreen.this.context, getTransactionTitle()+" "+ getResources().getString(R.string.txn_not_suport), Toast.LENGTH_SHORT).show();

                }else if(getTransactionTitle().equalsIgnoreCase("PRE-AUTH")){
                    Toast.makeText(UIAmountEntryScreen.this.context, getTransactionTitle()+" "+ getResources().getString(R.string.txn_not_suport), Toast.LENGTH_SHORT).show();

                }else if(getTransactionTitle().equalsIgnoreCase("TICKET")){
                    Toast.makeText(UIAmountEntryScreen.this.context, getTransactionTitle()+" "+ getResources().getString(R.string.txn_not_suport), Toast.LENGTH_SHORT).show();

                }else{

                    // "0.00" is kept only when the field has no Editable. Otherwise the trimmed
                    // text is used, and it is passed to SplitTxnActivity only if
                    // Utils.isValidAmount accepts it.
                    String amt = "0.00";
                    if (amountEntryEdt.getText() != null) {
                        amt = amountEntryEdt.getText().toString().trim();
                    }
                    Utils.logPrint('I',"print split amount"+amt);
                    if (Utils.isValidAmount(amt)) {
                        Intent intent = new Intent(UIAmountEntryScreen.this, SplitTxnActivity.class);
                        intent.putExtra("total_amount", amt);
                        // Request code 2 is also used by movetoPinpadScreen, so results from the
                        // split screen and the pinpad screen arrive under the same code.
                        startActivityForResult(intent, 2);
                    } else {
                        // The click already runs on the UI thread, so runOnUiThread runs this at
                        // once rather than posting it.
                        UIAmountEntryScreen.this.runOnUiThread(() -> showAlertDialogInfo());
                    }
                }
            } else {
                Toast.makeText(UIAmountEntryScreen.this.context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
            }
        });
        if(preference!=null) {
            // The split status preference is reset to "0" each time this screen initialises.
            preference.putString("split_screen_status", "0");
        }

        // Runs last, after every view above is bound and both exit listeners and the split
        // listener are set.
        setToDefault();
    }
    /**
     * Shows the pinpad pairing prompt while showPinPad is still true. Any dialog from an earlier
     * call is dismissed first, so at most one is on screen. It cannot be cancelled, so the user
     * must pick pair now or skip.
     */
    private void showPinpadPairingDialog(String content){
        if(showPinPad){
            // The earlier dialog is dismissed only if it is still showing; the field is replaced
            // by a new dialog either way.
            if(pairingEnabledDialog!=null && pairingEnabledDialog.isShowing()){
                pairingEnabledDialog.dissmissDialog();
            }
            pairingEnabledDialog=new PopUpDialog(this);
            pairingEnabledDialog.setTitle(getString(R.string.pairenabled),getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
             pairingEnabledDialog.setContent(content,getResources().getColor(R.color.black), getResources().getColor(R.color.white));
             pairingEnabledDialog.setContentPosition(1001);
            pairingEnabledDialog.setPosButtonTxt(getString(R.string.pair_now),getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            pairingEnabledDialog.setNegButtonTxt(getString(R.string.skipfornow),getResources().getColor(R.color.white), getResources().getColor(R.color.red));
            pairingEnabledDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
            pairingEnabledDialog.setButtonPosition(1001);
            pairingEnabledDialog.setHighLightPositiveBtn(true);
            pairingEnabledDialog.setHighLightNegativeBtn(true);
            pairingEnabledDialog.setCancellable(false);
            pairingEnabledDialog.setShowInstructions(true);
            pairingEnabledDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    movetoPinpadScreen();
                }

                @Override
                public void onNegativeButtonClicked() {
                    // Only a non-local pinpad turns the prompt off. For a local pinpad, showPinPad
                    // stays true, so the dialog can appear again on a later call from this
                    // instance.
                    if(!preference.getBoolean("isLocalPinpad",false)){
                        showPinPad=false;
                    }
                  UIAmountEntryScreen.this.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          Utils.logPrint('I',"isLocalPinpad"+preference.getBoolean("isLocalPinpad",false));
                          Utils.logPrint('I',"isMaster:"+Utils.isPinPadMaster(Utils.getModel(), context));
                          // A local pinpad that is not yet securely paired, on a device that is
                          // not the pinpad master, goes to the parameter update screen instead of
                          // back to the menu.
                          if (preference.getBoolean("isLocalPinpad",false) && !preference.getBoolean("securePairFlag",false) && !Utils.isPinPadMaster(Utils.getModel(), context)) {
                              Utils.openParamUpdateScreen(context);
                          }else{
                              setUpMenuIcon();
                              setMenuVisiblity(true);
                          }
                      }
                  });
                }

                @Override
                public void onNeutralButtonClicked() {

                }
            });

            // A dialog shown on a destroyed or finishing activity fails with a window token error,
            // so in that case the prompt is skipped and the menu is brought back directly.
            // Otherwise the user would be left with neither the dialog nor the menu.
            if(pairingEnabledDialog!=null && context!=null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                pairingEnabledDialog.showPopUpDialog();
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpMenuIcon();
                        setMenuVisiblity(true);

                    }
                });
            }
        }
    }

    /**
     * Opens the pinpad connect screen with request code 2, the same code the split screen uses.
     */
    private void movetoPinpadScreen(){
        Intent askPass_intent = new Intent(this, PinPadConnectScreen.class);
        startActivityForResult(askPass_intent, 2);
    }

}
