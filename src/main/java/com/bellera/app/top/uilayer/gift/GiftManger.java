/*
 * Shows the gift and loyalty card flows on an Android screen as modal dialogs and reports the
 * operator's choice back through GiftListener callbacks. checkAndShowMenus loads the Integration
 * settings from the database when none is passed, then showMenus builds a menu whose entries
 * depend on the gift type read from those settings. showGiftModeName offers a choice between gift
 * and loyalty, and showGiftConfirmationAlert shows the amount that remains once fees and taxes are
 * dropped. Each dialog runs a CountDownTimer and closes through a timeout, close, cancel or
 * selection handler; each handler reports to the listener and dismisses the dialog. A lazily
 * created singleton holds the authID flag, while amounts, taxes and tip are read from and written
 * to static state in BaseActivity and BreakUpManager.
 */
package com.bellera.app.top.uilayer.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryListener;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.ArrayList;

/**
 * Besides driving the dialogs, the class holds the string constants that menu names and
 * transaction types are compared against.
 */
public class GiftManger {

    /**
     * The isX helpers below compare with equalsIgnoreCase, so case does not matter. For example,
     * GIFT_ACTIVATION ("ACTIVATION") also passes isActivation, which checks against ACTIVATION
     * ("Activation").
     */
    public static final String GIFT_ACTIVATION = "ACTIVATION";
    public static final String GIFTADDPOINTS = "ADDPOINTS";
    public static final String GIFTADDVALUE = "ADDVALUE";
    public static final String GIFT_ADDVALUE = "ADD VALUE";
    public static final String GIFT_ADDPOINTS = "ADD POINTS";
    public static final String GIFT_ADD_POINTS = "ADD_POINTS";
    public static final String GIFT_ADD_VALUE = "ADD_VALUE";
    public static final String GIFT_SALE = "GIFT SALE";
    public static final String GIFT = "GIFT";
    public static final String LOYALTY = "LOYALTY";
    public static final String ISSUE = "Issue";
    public static final String REDEEM = "Redeem";
    public static final String REPLACE = "Replace";
    public static final String ACTIVATION = "Activation";
    public static final String CREDIT = "Credit";
    public static final String DEACTIVATE_CARD = "Deactivate card";
    public static final String TRANSFER = "Transfer";
    public static final String RETURN = "Return";
    public static final String VOID = "Void";
    public static final String BALANCE_INQUIRY = "Balance inquiry";
    public static final String ADD_VALUE = "Add value";
    public static final String STORE_CREDIT = "Store Credit";
    public static final String POINTS = "Points:";
    public static final String ADD_POINTS = "Add points";
    public static final String USE_POINTS = "Use points";
    public static final String GIFT_AND_LOYALTY = "GIFT_AND_LOYALTY";
    public static final String GIFT_REPLACE = "REPLACE";
    public static final String GIFT_TRANSFER = "TRANSFER";
    public static final String STORE_CREDIT_CAPS = "STORE CREDIT";
    public static final String SALE = "SALE";
    public static final String CARD_ISSURANCE = "CARD_ISSURANCE";
    public static final String CARDISSURANCE = "CARD ISSUANCE";
    /**
     * VOID_CARD_ISSUANCE and VOIDCARDISSURANCE hold the same text, so a comparison against either
     * one gives the same result.
     */
    public static final String VOID_CARD_ISSUANCE = "VOID CARD ISSUANCE";
    public static final String VOID_CARD_ISSURANCE = "VOID_CARD_ISSURANCE";
    public static final String VOIDCARDISSURANCE = "VOID CARD ISSUANCE";
    public static final String VOID_GIFT_REPLACE = "VOID REPLACE";
    public static final String VOID_REDEMPTION = "VOID REDEMPTION";
    /**
     * These two values are the only payloads showGiftConfirmationAlert passes to its listener:
     * confirm from the Confirm button, and cancelled from the Cancel button or the timeout.
     */
    public static final String ACTION_CONFIRM = "confirm";
    public static final String ACTION_CANCELLED = "cancelled";
    /**
     * Created on the first getInstance call and then reused, so authID is shared by every caller.
     */
    private static GiftManger giftManger;
    /**
     * Passed as the last MenuListObject argument for most entries in getMenuList. A few entries
     * pass a literal false instead, so changing this flag does not affect those entries.
     */
    public boolean authID = true;

    public String tenderTechIssuerID = "0000";
    public String valuTechIssuerID = "0001";

    /**
     * Lazily creates the instance with a plain null check, with no locking.
     */
    public static GiftManger getInstance() {
        if (giftManger == null)
            giftManger = new GiftManger();
        return giftManger;
    }

    /**
     * Because of the short-circuit &&, equalsIgnoreCase runs only after Utils.checkStringValue has
     * accepted the string. The other isX helpers follow the same pattern.
     */
    public static boolean isActivation(String gifttype) {
        return Utils.checkStringValue(gifttype) && gifttype.equalsIgnoreCase(ACTIVATION);
    }

    public static boolean isRedeem(String menu) {
        return Utils.checkStringValue(menu) && menu.equalsIgnoreCase(REDEEM);
    }

    public static boolean isIssue(String menu) {
        // Matches the spelled-out CARDISSURANCE value ("CARD ISSUANCE"), not CARD_ISSURANCE or the
        // ISSUE constant. A menu name of "Issue" therefore returns false.
        return Utils.checkStringValue(menu) && menu.equalsIgnoreCase(GiftManger.CARDISSURANCE);
    }

    public static boolean isInquiry(String giftType) {
        return Utils.checkStringValue(giftType) && giftType.equalsIgnoreCase(BALANCE_INQUIRY);
    }

    public static boolean isCredit(String giftType) {
        return Utils.checkStringValue(giftType) && giftType.equalsIgnoreCase(CREDIT);
    }

    public static boolean isClose(String giftType) {
        return Utils.checkStringValue(giftType) && giftType.equalsIgnoreCase(DEACTIVATE_CARD);
    }

    public static boolean isAddPoints(String loyalityType) {
        return Utils.checkStringValue(loyalityType) && loyalityType.equalsIgnoreCase(ADD_POINTS);
    }

    public static boolean isUsePoints(String loyalityType) {
        return Utils.checkStringValue(loyalityType) && loyalityType.equalsIgnoreCase(USE_POINTS);
    }

    /**
     * Returns true when the name matches any of nine menu labels. For example, "balance INQUIRY"
     * returns true through isInquiry. "Void" and "Replace" return false because no helper checks
     * them, even though getMenuList offers both.
     */
    public static boolean isGiftMode(String menuName) {
        return GiftManger.isActivation(menuName) || GiftManger.isRedeem(menuName) || GiftManger.isIssue(menuName) || isInquiry(menuName) || isCredit(menuName) || isClose(menuName) || isGiftSale(menuName) || isAddPoints(menuName) || isUsePoints(menuName);
    }

    private static boolean isGiftSale(String menuName) {
        return Utils.checkStringValue(menuName) && menuName.equalsIgnoreCase(GIFT_SALE);
    }

    /**
     * With an Integration in hand, the menu opens at once. Otherwise it opens only after the
     * database read finishes, and only if that read yields an Integration. If the read yields
     * anything else, nothing is shown and giftListener is not called on this path.
     */
    public void checkAndShowMenus(Context context, Integration integration, DAO dao, GiftListener giftListener) {
        if (integration != null) {
            showMenus(context, integration, giftListener);
        } else {
            // The context is cast to Activity here and again in showMenus, so callers must pass an
            // Activity, not an application context.
            GiftParamManager.getGifttInfoFromDB((Activity) context, dao, new GiftListener() {
                @Override
                public void getData(Object data) {
                    if (data instanceof Integration) {
                        Integration i = (Integration) data;
                        GiftManger.this.showMenus(context, i, giftListener);
                    }
                }
            });
        }
    }

    /**
     * The dialog can close in three ways. A timeout or the close icon sends null to giftListener,
     * and selecting a menu item forwards the item's data. Callers must treat null as a dismissal.
     */
    private void showMenus(Context context, Integration integration, GiftListener giftListener) {
        String messageText = context.getResources().getString(R.string.gift_loyalty_title);
        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(context);
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.gift_menu_list, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        AppCompatTextView textViewTitle = view.findViewById(R.id.textViewTitle);
        AppCompatImageView imageViewClose = view.findViewById(R.id.imageViewClose);
        AppCompatTextView txtTimerCancelTxn = view.findViewById(R.id.textViewTime);
        textViewTitle.setText(messageText);
        // The dialog is created before the timer and the listeners so the lambdas can capture it
        // and dismiss it later. Wrapping dismiss in try/catch keeps a dismissal on a torn-down
        // window from crashing the flow.
        final androidx.appcompat.app.AlertDialog dialog = builder1.create();
        // The timer starts counting here, before the dialog is shown. Its callback fires only on
        // finish, so it does not need to cancel itself, unlike the close and selection paths.
        CountDownTimer countDownTimer = setLifeTimeDialog(activity, txtTimerCancelTxn, data -> {
            // setLifeTimeDialog sends the localized cancel string when it finishes. The match is
            // exact, so any other payload is ignored.
            if (data instanceof String && data.toString().equals(context.getResources().getString(R.string.cancel))) {
                giftListener.getData(null);
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        });
        // The selected item's data goes to the caller first, then the dialog is dismissed and the
        // timer cancelled. Without the cancel, the timer would later send a second, null result.
        GiftListener giftItemSelectedListener = data -> {
            giftListener.getData(data);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if (countDownTimer != null)
                countDownTimer.cancel();
        };
        imageViewClose.setOnClickListener(v -> {
            giftListener.getData(null);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if (countDownTimer != null)
                countDownTimer.cancel();
        });
        // The list is built fresh on every call, so the menu reflects the current gift type and
        // authID value.
        GiftMenuListAdapter adapter = new GiftMenuListAdapter(context, getMenuList(context, integration), integration, giftItemSelectedListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        dialog.setView(view);
        // An outside touch cannot close the dialog, so every exit goes through a handler that
        // notifies giftListener.
        dialog.setCanceledOnTouchOutside(false);
        builder1.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForCashAndMisc;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On the release of Back, the dialog is made non-cancelable. Returning false then passes
        // the event on to default handling, which no longer cancels the dialog, so Back does not
        // skip the listener callback.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyevent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyevent.getAction() == KeyEvent.ACTION_UP)
                    dialog.setCancelable(false);
            }
            return false;
        });
        // Showing a dialog on an Activity that is finishing would attach it to a dying window, so
        // the show is skipped in that case. The timer still runs and reports null when it ends.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The gift type string selects a fixed menu layout, and list order is the order handed to the
     * adapter. Each known type also sets the gift button action name to SALE as a side effect.
     */
    private ArrayList<MenuListObject> getMenuList(Context context, Integration integration) {
        ArrayList<MenuListObject> list = new ArrayList<>();
        String type = GiftParamManager.getInstance().getGiftType(integration);
        if (type.equalsIgnoreCase("1")) {
            BaseActivity.setGiftButtonActionName(GiftManger.SALE);
            list.add(new MenuListObject(ACTIVATION, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.blue_dark1), authID));
            list.add(new MenuListObject(ADD_VALUE, GIFT, context.getResources().getColor(R.color.red), authID));
            list.add(new MenuListObject(BALANCE_INQUIRY, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.orange_dark1), authID));
            list.add(new MenuListObject(VOID, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.green_dark), authID));
            list.add(new MenuListObject(REPLACE, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.blue_dark1), authID));
            list.add(new MenuListObject(DEACTIVATE_CARD, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.red), authID));
            // Redeem here passes false rather than authID, so this entry keeps that flag no matter
            // what authID holds.
            list.add(new MenuListObject(REDEEM, LOYALTY, context.getResources().getColor(R.color.orange_dark1), false));
            list.add(new MenuListObject(ADD_POINTS, LOYALTY, context.getResources().getColor(R.color.green_dark), authID));
        } else if (type.equalsIgnoreCase("2")) {
            // The literal "SALE" is the same text as GiftManger.SALE, so type 2 sets the same
            // action name as the other branches.
            BaseActivity.setGiftButtonActionName("SALE");
            list.add(new MenuListObject(ACTIVATION, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.blue_dark1), authID));
            list.add(new MenuListObject(ADD_VALUE, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.red), authID));
            list.add(new MenuListObject(GiftManger.SALE, LOYALTY, context.getResources().getColor(R.color.orange_dark1), false));
            list.add(new MenuListObject(BALANCE_INQUIRY, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.orange_dark1), authID));
            list.add(new MenuListObject(VOID, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.green_dark), authID));
        } else if (type.equalsIgnoreCase("3")) {
            BaseActivity.setGiftButtonActionName(GiftManger.SALE);
            list.add(new MenuListObject(REDEEM, LOYALTY, context.getResources().getColor(R.color.blue_dark1), authID));
            list.add(new MenuListObject(GiftManger.CARDISSURANCE, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.red), authID));
            list.add(new MenuListObject(BALANCE_INQUIRY, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.orange_dark1), authID));
            list.add(new MenuListObject(VOID, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.green_dark), authID));
            list.add(new MenuListObject(RETURN, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.orange_dark1), false));
            list.add(new MenuListObject(REPLACE, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.orange_dark1), false));
        }else if (type.equalsIgnoreCase("5")) {
            BaseActivity.setGiftButtonActionName(GiftManger.SALE);
            list.add(new MenuListObject(REDEEM, LOYALTY, context.getResources().getColor(R.color.blue_dark1), authID));
            list.add(new MenuListObject(ACTIVATION, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.red), authID));
            list.add(new MenuListObject(VOID, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.green_dark), authID));
            list.add(new MenuListObject(BALANCE_INQUIRY, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.orange_dark1), authID));
            list.add(new MenuListObject(ADD_VALUE, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.green_dark), authID));
            list.add(new MenuListObject(REPLACE, GIFT_AND_LOYALTY, context.getResources().getColor(R.color.blue_dark1), authID));
            list.add(new MenuListObject(DEACTIVATE_CARD, GIFT, context.getResources().getColor(R.color.green_dark1), authID));
            list.add(new MenuListObject(RETURN, LOYALTY, context.getResources().getColor(R.color.orange_dark1), authID));
            list.add(new MenuListObject(STORE_CREDIT, GIFT, context.getResources().getColor(R.color.blue_dark1), authID));
        }
        // Any other type, including "4", returns an empty list, and the gift button action name is
        // left unchanged.
        return list;
    }

    /**
     * Shows the amount to be charged and asks for confirmation. Only Confirm writes state (fees,
     * taxes and tip cleared, summed amount set). Cancel and the 20-second timeout report cancelled
     * and leave the amounts unchanged.
     */
    public void showGiftConfirmationAlert(FeeManager feeManager, GiftListener giftListener, Context context) {
        // The same text goes to both static log buffers, and only when logging is enabled. The
        // timeout, Confirm and Cancel handlers below follow the same pattern.
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.
                    append("Opening confirmation window").
                    append(", ");
            UICardPresentScreen.txnFlowLogList.
                    append("Opening confirmation window").
                    append(", ");
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_gift_payment, null);
        AppCompatTextView textViewNAMessage = view.findViewById(R.id.textViewNAMessage);
        AppCompatTextView textViewAmount = view.findViewById(R.id.textViewAmount);
        AppCompatTextView textViewCancel = view.findViewById(R.id.textViewCancel);
        AppCompatTextView textViewConfirm = view.findViewById(R.id.textViewConfirm);
        // The explanation text is built from the current fee and tax values, before anything is
        // cleared, so it names what is about to be dropped.
        setNonApplicableData(feeManager, context, textViewNAMessage);
        String newAmt = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip());
        // For fee type "5", or when true cash discount is on, the tip is recalculated from the
        // actual amount and the selected tip percent. The total is then read again so the
        // displayed amount includes that tip. Otherwise the first total stands.
        if ((feeManager.getFeeType().equalsIgnoreCase("5") || feeManager.isTrueCashDiscountEnabled()) && Utils.isValidAmount(BaseActivity.getTipPercentSelected())) {
            BaseActivity.setTipAmount(String.valueOf(TipManager.getInstance().getTipRate(Utils.getDoubleValue(BaseActivity.getActualAmount()), BaseActivity.getTipPercentSelected())));
            newAmt = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip());
        }
        // Copied into an effectively final local so the Confirm lambda can capture the amount
        // exactly as displayed.
        String finalNewAmt = newAmt;
        setBaseAmountView(textViewAmount, newAmt);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The timeout sends cancelled whatever payload setLifeTime provides. It also overwrites
        // the Cancel button's text every second with the countdown.
        CountDownTimer countDownTimer = setLifeTime(activity, textViewCancel, data -> {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.
                        append("Alert timeout").
                        append(", ");
                UICardPresentScreen.txnFlowLogList.
                        append("Alert timeout").
                        append(", ");
            }
            giftListener.getData(GiftManger.ACTION_CANCELLED);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
        textViewConfirm.setOnClickListener(v -> {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.
                        append("Action ").
                        append("Confirm").
                        append(", ");
                UICardPresentScreen.txnFlowLogList.
                        append("Action ").
                        append("Confirm").
                        append(", ");
            }
            // The state changes happen before the listener is called, so the caller sees cleared
            // fees and taxes, a zero tip line and the new summed amount. The timer is cancelled so
            // that a later timeout cannot also report cancelled.
            clearNonApplicableData();
            setApplicableData(finalNewAmt);
            if (countDownTimer != null)
                countDownTimer.cancel();
            giftListener.getData(GiftManger.ACTION_CONFIRM);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
        // Cancel changes no amounts. It only stops the timer, reports cancelled and dismisses the
        // dialog.
        textViewCancel.setOnClickListener(v -> {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.
                        append("Action ").
                        append("Cancel").
                        append(", ");
                UICardPresentScreen.txnFlowLogList.
                        append("Action ").
                        append("Cancel").
                        append(", ");
            }
            if (countDownTimer != null)
                countDownTimer.cancel();
            giftListener.getData(GiftManger.ACTION_CANCELLED);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Same Back handling as in showMenus: the dialog stays open until Confirm, Cancel or the
        // timeout.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyevent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyevent.getAction() == KeyEvent.ACTION_UP)
                    dialog.setCancelable(false);
            }
            return false;
        });
        // Skips showing on a finishing Activity. The 20-second timer keeps running, so the
        // listener still receives cancelled.
        if (context != null && !activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Runs for 20000 ms and ticks every 1000 ms, writing the label and the remaining seconds into
     * the given view. A null view just turns off the display, but the finish callback still fires.
     */
    private CountDownTimer setLifeTime(Activity activity, AppCompatTextView textViewTime, CardEntryListener cardEntryListener) {
        return new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (textViewTime != null) {
                    // Integer division drops the fraction, and single digits are zero-padded. For
                    // example, 9400 ms left gives 9, shown as "(09)"; 15999 ms gives "(15)".
                    String str = String.valueOf(millisUntilFinished / 1000);
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    textViewTime.setText(String.format("%s(%s)", activity.getResources().getString(R.string.cancel_transaction), str));
                }
            }

            public void onFinish() {
                Utils.logPrint('I', "time done");
                // Reports the localized cancel string rather than a constant. The caller in this
                // class ignores the value and treats any finish as a cancel.
                cardEntryListener.getData(activity.getResources().getString(R.string.cancel));
            }
        }.start();
    }

    /**
     * Works like setLifeTime, but the length comes from ScreenTimeOut.SCREEN_TIME_OUT and only the
     * seconds are shown. Its callers dismiss only when the payload equals the cancel string this
     * timer sends.
     */
    private CountDownTimer setLifeTimeDialog(Activity activity, AppCompatTextView textViewTime, GiftListener giftListener) {
        return new CountDownTimer(ScreenTimeOut.SCREEN_TIME_OUT, 1000) {
            public void onTick(long millisUntilFinished) {
                if (textViewTime != null) {
                    String str = String.valueOf(millisUntilFinished / 1000);
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    // With 7300 ms left the text is "07 S". The padding applies only to one digit,
                    // so three-digit counts are shown in full.
                    textViewTime.setText(String.format("%s S", str));
                }
            }

            public void onFinish() {
                Utils.logPrint('I', "time done");
                giftListener.getData(activity.getResources().getString(R.string.cancel));
            }
        }.start();
    }

    /**
     * Builds the line that tells the operator which fees and taxes are dropped for a gift payment.
     * The two branches format amounts differently, and each ends with a lead-in for the amount
     * shown in the next view.
     */
    private void setNonApplicableData(FeeManager feeManager, Context context, AppCompatTextView textViewNAMessage) {
        StringBuilder data = new StringBuilder();
        // With true cash discount on, the total fee is shown as a discount message. Taxes pass
        // through prepareDisplayAmount, and the new-amount lead-in is always added, even when
        // nothing else was appended.
        if (feeManager.isTrueCashDiscountEnabled()) {
            String msg = Utils.getFormattedStringNumber(String.valueOf(BreakUpManager.getInstance().getTotalFee()));
            if (Utils.isValidAmount(msg)) {
                data.append(context.getResources().getString(R.string.discount_appied_txn, msg)).append("\n");
            }
            if (Utils.isValidAmount(BaseActivity.getLocalTax()) || Utils.isValidAmount(BaseActivity.getStateTax())) {
                if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                    data.append(BaseActivity.getLocalTaxLabel()).append(" ").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax()))).append(" ");
                }
                if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                    data.append(BaseActivity.getStateTaxLabel()).append(" ").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax()))).append(" ");
                }
                data.append(" " + context.getResources().getString(R.string.is_not_applicable_for_this_txn));
            }
            data.append("\n" + context.getResources().getString(R.string.new_txn_amt_is) + " ");
        } else {
            // Without cash discount, the fee label falls back to "Fee" when BaseActivity has none.
            // The dollar sign is stripped from the formatted fee and then added back once.
            if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee())) {
                String msg = Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee()));
                data.append(Utils.checkStringValue(BaseActivity.getFeeLabel()) ? BaseActivity.getFeeLabel() : "Fee").append(" ").append(Constants.DOLLAR_SIGN).append(msg).append(" ");
            }
            if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                // Tax values are appended raw, right after the label with no space, unlike the
                // cash-discount branch above.
                data.append(BaseActivity.getLocalTaxLabel()).append(BaseActivity.getLocalTax()).append(" ");
            }
            if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                data.append(BaseActivity.getStateTaxLabel()).append(BaseActivity.getStateTax()).append(" ");
            }
            // If no fee or tax was appended, the plain "your transaction amount is" lead-in is
            // used. For example, a fee with no taxes gives the fee text, then the not-applicable
            // text, then the new-amount lead-in on a new line.
            if (data.length() > 0) {
                data.append(" " + context.getResources().getString(R.string.is_not_applicable_for_this_txn));
                data.append("\n" + context.getResources().getString(R.string.new_txn_amt_is) + " ");
            } else {
                data.append(context.getResources().getString(R.string.yourtransactionamountis) + " ");
            }
        }
        textViewNAMessage.setText(data.toString());
    }

    private void setBaseAmountView(AppCompatTextView textViewAmount, String newAmt) {
        textViewAmount.setText(newAmt);
    }

    /**
     * Public so callers can drop fees, taxes and tip without the dialog. A tip line of "0" means a
     * later total no longer includes a tip.
     */
    public void clearNonApplicableData() {
        BreakUpManager.getInstance().clearNAFees();
        BreakUpManager.getInstance().clearTaxData();
        BaseActivity.setTipLine("0");
    }

    /**
     * Stores the amount string exactly as it was displayed, formatting included.
     */
    private void setApplicableData(String finalNewAmt) {
        BaseActivity.setSummedAmount(finalNewAmt);
    }

    /**
     * By De Morgan's law this is true when at least one of local tax, state tax or total fee is a
     * valid amount. For example, a fee alone with no taxes returns true.
     */
    public boolean nonApplicableDataIsAvailableForGift(FeeManager feeManager) {
        return !(!Utils.isValidAmount(BaseActivity.getLocalTax()) && !Utils.isValidAmount(BaseActivity.getStateTax())
                && !Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee()));
    }

    /**
     * Asks whether to continue as gift or as loyalty. The listener receives GIFT or LOYALTY from
     * the cards, or null from the close icon or the screen timeout.
     */
    public void showGiftModeName(GiftListener giftListener, Context context) {
        Utils.logPrint('I', "Opening alert..");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_gift_options, null);
        CardView cardViewGift = view.findViewById(R.id.cardViewGift);
        CardView cardViewLoyalty = view.findViewById(R.id.cardViewLoyalty);
        AppCompatTextView txtTimerCancelTxn = view.findViewById(R.id.textViewTime);
        AppCompatImageView imageViewClose = view.findViewById(R.id.imageViewClose);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // This timer's callback runs only when it finishes, and it dismisses the dialog only for
        // the exact cancel string.
        CountDownTimer countDownTimer = setLifeTimeDialog(activity, txtTimerCancelTxn, data -> {
            if (data instanceof String && data.toString().equals(context.getResources().getString(R.string.cancel))) {
                giftListener.getData(null);
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        });
        imageViewClose.setOnClickListener(v -> {
            giftListener.getData(null);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if (countDownTimer != null)
                countDownTimer.cancel();
        });

        // The choice is reported before the dialog is dismissed and the timer cancelled, so the
        // caller's code runs while the dialog may still be on screen.
        cardViewGift.setOnClickListener(v -> {
            giftListener.getData(GiftManger.GIFT);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if (countDownTimer != null)
                countDownTimer.cancel();
        });
        // Mirrors the gift card but sends LOYALTY. Both cards cancel the timer so it cannot later
        // report null as well.
        cardViewLoyalty.setOnClickListener(v -> {
            giftListener.getData(GiftManger.LOYALTY);
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            if (countDownTimer != null)
                countDownTimer.cancel();
        });
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener((dialogInterface, keyCode, keyevent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyevent.getAction() == KeyEvent.ACTION_UP)
                    dialog.setCancelable(false);
            }
            return false;
        });
        // On a finishing Activity the dialog is not shown, but the timer started above still runs
        // and later reports null.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
