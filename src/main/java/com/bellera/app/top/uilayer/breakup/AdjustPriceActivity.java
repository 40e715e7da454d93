/*
 * Shows the price breakdown of a transaction (sale, tip, local and state tax, fee, cash back and
 * card total) and lets the merchant remove the fee or either tax from a bottom sheet before moving
 * on. onCreate binds views, then prepareFee picks a path by transaction type. That path asks
 * BreakUpManager and FeeManager for fees, loads the Tip settings from the database for tax rules,
 * and redraws every row through the show methods. Removal can pass through a password screen and a
 * confirmation dialog, then re-runs applyFeeBasedOnParam with reset flags. Amounts are shared
 * through BaseActivity getters and setters and BreakUpManager, and an idle timer thread closes the
 * screen after inactivity.
 */
package com.bellera.app.top.uilayer.breakup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.uilayer.settings.MenuPasswordActivity;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements MyCallback so the idle timer thread can call callBack, and CommunicationListener so
 * pop-up dialogs can report their lifetime through communicationStatus.
 */
public class AdjustPriceActivity extends BaseActivity implements MyCallback, CommunicationListener {

	/**
	 * Passed to each new MyThread; this class never assigns it, so every timer it starts gets 0.
	 */
	int uiCount = 0;
	private LinearLayout imageAdjustLayout, backImage;
	private LinearLayout linearLTax, linearSTax;
	private LinearLayout tax1Layout, tax2Layout;
	private AppCompatTextView textViewAmount;
	private AppCompatTextView textViewSaleValue, appreciationTxt;
	private AppCompatTextView textViewTipValue;
	private LinearLayout linearLayoutTip, adjustPriceSheet, adjustFeeLayout;
	private AppCompatTextView textViewLocalTaxValue, textViewStateTaxValue;
	private LinearLayout linearLayoutTax;
	private AppCompatTextView textViewLocalTaxLabel, textViewStateTaxLabel;
	private AppCompatTextView textViewFeeValue,textViewFeeLabel;
	private AppCompatTextView feeLabelSheet, feeValueSheet;
	private AppCompatTextView tax1LabelSheet, tax1ValueSheet, tax2LabelSheet, tax2ValueSheet;
	private Context mContext;
	private Activity mActivity;
	private AppCompatImageView nextImage, closeAdjustPriceSheet;
	private AppCompatButton buttonPay;
	private AppCompatTextView textViewTitle;
	private AppCompatTextView textViewPrompt;
	private TrackingManager trackingManager;
	private LocalSpinConnector localSpinConnector;
	private AppDatabase database;
	private DAO dao;
	private int defaultInterval;
	/**
	 * Two parallel log buffers, filled only when Utils.isLogRequired() is true and handed to
	 * TrackingManager.updateTxnLog when the screen is left; logCatList sometimes also carries the
	 * key code.
	 */
	private final StringBuilder logCatList = new StringBuilder();
	private final StringBuilder txnFlowLogList = new StringBuilder();
	/**
	 * Time of the last accepted Next tap from SystemClock.elapsedRealtime(); starting at 0 lets
	 * the first tap pass the defaultInterval check.
	 */
	private long lastTimeClicked = 0;
	private LinearLayout linearLayoutFee;
	/**
	 * Records that this screen removed the fee. It is kept apart from setFeeRemovedByMerchant,
	 * which lives in BaseActivity, and is returned to the caller as FEE_REMOVED.
	 */
	private boolean isFeeRemoved = false;
	private String screenNavigationFlag;
	private FeeManager feeManager;
	private BottomSheetBehavior adjustPriceSheetBehaviour;
	private CheckBox feeCheckBox, tax1CheckBox, tax2CheckBox;
	/**
	 * Set once the merchant removes that tax; calculateTaxData then reports it as 0.00, and
	 * clearTax re-applies the removal after a recalculation.
	 */
	private boolean isLocalTaxRemoved, isStateTaxRemoved;
	/**
	 * actualAmount is the formatted sale string from prepareFee, while actualAmountD is the
	 * numeric sale shown in the Sale row; showSaleLayout and the true-cash paths rewrite
	 * actualAmountD.
	 */
	private String actualAmount = "", pinpadReqAmount;
	private double actualAmountD = 0;
	private String tipAmount = "";
	private double tipAmountD = 0;
	/**
	 * Latest computed taxes; setSpinFee adds them into the total it shows.
	 */
	private double localTax = 0, stateTax = 0;
	private CommunicationListener communicationListener = null;
	private LinearLayout linearLayoutCashBack;
	private AppCompatTextView textViewCashBack, textViewCashBackValue;
	/**
	 * Cached Tip settings that decide the tax rules. It is filled lazily, first from getTipObject
	 * and then from the database, and each DB callback overwrites it.
	 */
	private Tip tipObject;
	private double cashAdvance = 0;
	/**
	 * Blocks repeated taps on the adjust icon until the flow it started ends. It is cleared when
	 * the sheet opens, when the no-items warning shows, or when a launched activity returns.
	 */
	private boolean adjustButtonClicked = false;
	private Button btnApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before listeners are set and before prepareFee, which writes
		// straight into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_break_up);
		initViews();
		setOnClickEvents();
		prepareFee();
	}

	private void setOnClickEvents() {

		// Adjust tap: restarts the idle timer, makes sure tipObject is loaded, then decides
		// whether a password is needed. Both DB callback branches go on to the check, so it runs
		// even without Tip settings; tipObject then stays null.
		imageAdjustLayout.setOnClickListener(view -> {
			if (!adjustButtonClicked){
				adjustButtonClicked = true;
				startScreenTimeOutThread();
				Utils.logPrint('I', "imageAdjustPrice-click event");
				if(tipObject == null){
					tipObject = getTipObject();
				}
				if(tipObject == null){
					TipManager.getInstance().getTipDataFromDB(mActivity, dao, new TipPageCallBack() {
						@Override
						public void getData(Object object) {
							if(object instanceof Tip){
								tipObject = (Tip) object;
								checkAndOpenPwdActivityToAdjustPrice();
							}else {
								checkAndOpenPwdActivityToAdjustPrice();
							}
						}
					});
				}else {
					checkAndOpenPwdActivityToAdjustPrice();
				}
			}

		});

		closeAdjustPriceSheet.setOnClickListener(view -> {
			stopScreenTimeOutThread();
			startScreenTimeOutThread();
			closeAdjustAmountSheet();
		});

		// Tapping a sheet row toggles its checkbox, so the whole row acts as the hit target.
		adjustFeeLayout.setOnClickListener(view -> feeCheckBox.setChecked(!feeCheckBox.isChecked()));

		tax1Layout.setOnClickListener(view -> tax1CheckBox.setChecked(!tax1CheckBox.isChecked()));

		tax2Layout.setOnClickListener(view -> tax2CheckBox.setChecked(!tax2CheckBox.isChecked()));

		backImage.setOnClickListener(view -> {
			checkAndMoveBack();
		});

		nextImage.setOnClickListener(view -> checkAndMoveNext());

		buttonPay.setOnClickListener(view -> checkAndMoveNext());

		btnApply.setOnClickListener(view -> applyRemovalChangesAndResetValues());
		// The empty listener makes the sheet clickable, so taps on it are consumed rather than
		// reaching the views behind it.
		adjustPriceSheet.setOnClickListener(view -> { });
	}

	private boolean fieldsAvailableToRemove(){
		// checkAndOpenPwdActivityToAdjustPrice uses this to choose between the password or sheet
		// path and the no-items warning.
		return (isTaxDataAvailableToRemove() || isFeeAvailableToRemove());
	}

	private boolean isFeeAvailableToRemove(){
		// Needs FeeManager to allow price adjustment and at least one non-zero fee part: the base
		// fee, tip fee, local or state tax fee, or the user fee amount.
		return feeManager.canAdjustPrice() &&
				(Utils.isValidAmount(getBaseFee()) || Utils.isValidAmount(getTipFee())
						|| Utils.isValidAmount(getLocalTaxFee()) || Utils.isValidAmount(getStateTaxFee())
						|| Utils.isValidAmount(getFeeAmount()));
	}

	private boolean isTaxDataAvailableToRemove(){
		// Needs TaxManager to allow removal for the current tipObject and a valid local or state
		// tax amount.
		return TaxManager.getInstance().canRemoveTax(tipObject)
				&& (Utils.isValidAmount(getLocalTax()) ||  Utils.isValidAmount(getStateTax()));
	}

	private void checkAndOpenPwdActivityToAdjustPrice(){
		Utils.logPrint('I', "checkAndOpenPwdActivityToAdjustPrice");
		Utils.logPrint('I', "tipObject-"+tipObject);
		Utils.logPrint('I', "TaxManager.getInstance().passwordPromptEnabled(tipObject)-"+ TaxManager.getInstance().passwordPromptEnabled(tipObject));
		Utils.logPrint('I', "feeManager.passwordProtectionToAdjustIsAvailable()-"+ feeManager.passwordProtectionToAdjustIsAvailable());
		// A password is asked for when a removable item has protection on: a removable tax with
		// the tax prompt enabled, or a removable fee with fee password protection. The timer is
		// stopped while the password screen is open, and adjustButtonClicked stays set until
		// onActivityResult clears it.
		if(fieldsAvailableToRemove()){
			if((isTaxDataAvailableToRemove() && TaxManager.getInstance().passwordPromptEnabled(tipObject))
				|| (isFeeAvailableToRemove() && feeManager.passwordProtectionToAdjustIsAvailable())){
				stopScreenTimeOutThread();
				openPasswordPage("Tax");
			}else {
				adjustButtonClicked = false;
				openAdjustPriceBottomSheet();
			}
		}else {
			stopScreenTimeOutThread();
			showNoItemsToAdjustWarning();
		}
	}

	private void showNoItemsToAdjustWarning() {
		// Clears the tap guard first, so the adjust icon works again after the warning.
		adjustButtonClicked = false;
		PopUpDialog dialog = new PopUpDialog(AdjustPriceActivity.this);
		int colorPrimary = Utils.getColorCodeFromAttr(AdjustPriceActivity.this, com.google.android.material.R.attr.colorPrimary);
		dialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white), colorPrimary);
		dialog.setContent(getString(R.string.no_items_to_adjust_warning), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
		dialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
		dialog.setButtonPosition(1001);
		dialog.setHighLightPositiveBtn(true);
		dialog.setAlertBackgroundColor(colorPrimary);
		dialog.setCancellable(true);
		// The dialog expires after the pop-up timeout and reports to communicationStatus, which
		// restarts the idle timer.
		dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, communicationListener);
		dialog.setDialogListener(new DialogListener() {
			@Override
			public void onPositiveButtonClicked() {
				if(Utils.isLogRequired()) {
					logCatList.append("No items to adjust price warning - ok").append(", ");
					txnFlowLogList.append("No items to adjust price warning - ok").append(", ");
				}
				// The timer was stopped before the warning was shown, so OK restarts it.
				startScreenTimeOutThread();
			}

			@Override
			public void onNegativeButtonClicked() {

			}

			@Override
			public void onNeutralButtonClicked() {

			}
		});
		dialog.showPopUpDialog();
	}

	private void openPasswordPage(String intentKey) {
		// Launches the password screen with request code 4. onActivityResult maps result 200 to
		// the fee confirmation dialog and result 100 to opening the removal sheet.
		Bundle extras = new Bundle();
		extras.putString("Tittle", "BREAKUP");
		extras.putString("Intent", intentKey);
		Intent intent = new Intent(this, MenuPasswordActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, 4);
	}

	private void prepareFee() {
		actualAmount = Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(getActualAmount()));
		// An empty formatted string gives 0 instead of a parse attempt.
		actualAmountD = (Utils.checkStringValue(actualAmount)) ? Double.parseDouble(actualAmount) : 0d;
		tipAmount = Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(getTipAmount()));
		tipAmountD = (Utils.checkStringValue(tipAmount)) ? Double.parseDouble(tipAmount) : 0d;
		textViewPrompt.setText(getResources().getString(R.string.break_up));
		Utils.logPrint('E', "getTransactionType-"+getTransactionType());
		// Type 2 takes the debit path. Type 3 shows sale, tip and tax with no fee calculation.
		// Every other type takes the credit path.
		switch (getTransactionType()){
			case 2:
				showFeeLayoutForDebit();
				break;
			case 3:
				showSaleLayout();
				showTipLayout();
				showTaxLayout();
				break;
			default:
				showFeeLayoutForCredit();
				break;

		}
	}

	private void applyRemovalChangesAndResetValues() {
		// At least one box must be checked; otherwise only a toast is shown and nothing changes.
		if (!feeCheckBox.isChecked() && !tax1CheckBox.isChecked() && !tax2CheckBox.isChecked()){
			Toast.makeText(mContext, getString(R.string.selectoneopttoremove),  Toast.LENGTH_SHORT).show();
		} else {
			if (feeCheckBox.isChecked())
				removeFeeValues();

			if (tax1CheckBox.isChecked())
				removeTax1Values();

			if (tax2CheckBox.isChecked())
				removeTax2Values();

			// The checkbox states are read here, before closeAdjustAmountSheet unchecks them.
			// Swapping these two calls would pass false, false, false, and the recalculation would
			// ignore the removal.
			applyFeeBasedOnParam(feeCheckBox.isChecked(), tax1CheckBox.isChecked(), tax2CheckBox.isChecked());
			closeAdjustAmountSheet();
		}
	}

	private void removeTax2Values() {
		// Hides the main-screen state tax row and drops its data in BreakUpManager; the
		// recalculation itself happens afterwards in applyFeeBasedOnParam.
		isStateTaxRemoved = true;
		setTaxRemovedByMerchant(true);
		BreakUpManager.getInstance().clearNAStateTaxData();
		linearSTax.setVisibility(View.GONE);
	}

	private void removeTax1Values() {
		// Does the same as removeTax2Values, but for the local tax row and data.
		isLocalTaxRemoved = true;
		setTaxRemovedByMerchant(true);
		BreakUpManager.getInstance().clearNALocalTaxData();
		linearLTax.setVisibility(View.GONE);
	}

	private void removeFeeValues() {
		// setSavingsMsg runs before clearNAFees, so the savings amount is read while the fee
		// values are still present.
		isFeeRemoved = true;
		setFeeRemovedByMerchant(true);
		setSavingsMsg();
		BreakUpManager.getInstance().clearNAFees();
		linearLayoutFee.setVisibility(View.GONE);
	}

	private void setSavingsMsg() {
		Utils.logPrint('E',"getPrintSaveMsgEnabled-"+getPrintSaveMsgEnabled());
		// The savings is the sum of the fee parts, e.g. base 0.30 + tip fee 0.05 + local tax fee
		// 0.02 + state tax fee 0.01 = 0.38. In dual pricing mode it is replaced by card total
		// minus cash total, e.g. 10.40 - 10.00 = 0.40.
		double difference = Utils.getDoubleValue(getBaseFee()) + Utils.getDoubleValue(getTipFee()) + Utils.getDoubleValue(getLocalTaxFee()) + Utils.getDoubleValue(getStateTaxFee());
		if(BreakUpManager.getInstance().isDualPricingFeeMode(feeManager)) {
			double cardTotal = BreakUpManager.getInstance().getTotalAmount();
			double cashTotal = BreakUpManager.getInstance().getCashTotalAmount();
			difference = cardTotal-cashTotal;
			Utils.logPrint('I',"cardTotal-"+ cardTotal);
			Utils.logPrint('I',"cashTotal-"+cashTotal);
			Utils.logPrint('I',"difference-"+difference);
		}
		String discountAmount;
		// The message starts with the configured save label, trimmed, or else a default constant.
		// The true-cash branch uses a different default and also sets the merchant custom message.
		// In both cases the amount is appended after a space.
		if(!feeManager.isTrueCashDiscountEnabled()) {
			discountAmount = Utils.checkStringValue(getSaveMsgLabel()) ? getSaveMsgLabel().trim() : Constants.saveMsg;
		} else {
			setMerchantCustomMessage("Cash Discount Offered  " + BreakUpManager.getInstance().prepareDisplayAmount(difference));
			discountAmount = Utils.checkStringValue(getSaveMsgLabel()) ? getSaveMsgLabel().trim() : Constants.saveMsg_2;
		}
		setPrintSaveMsg(discountAmount + " " + BreakUpManager.getInstance().prepareDisplayAmount(difference));
	}

	public void clearTax(){
		// Re-applies removed taxes after amounts are recomputed. For each removed tax it drops the
		// data again, then re-runs applyFeeBasedOnParam with only the tax flags set, so the fee is
		// not reset. It does nothing if no tax was removed.
		if(isLocalTaxRemoved && isStateTaxRemoved){
			BreakUpManager.getInstance().clearNALocalTaxData();
			BreakUpManager.getInstance().clearNAStateTaxData();
			applyFeeBasedOnParam(false, true, true);
		}else if(isLocalTaxRemoved){
			BreakUpManager.getInstance().clearNALocalTaxData();
			applyFeeBasedOnParam(false, true, false);
		}else if(isStateTaxRemoved){
			BreakUpManager.getInstance().clearNAStateTaxData();
			applyFeeBasedOnParam(false, false, true);
		}
	}

	private void showTipLayout() {
		Utils.logPrint('E',"tipAmountD-"+tipAmountD);
		Utils.logPrint('E',"getTipFee()-"+getTipFee());
		// The tip row shows the tip plus the fee on the tip, e.g. 1.50 + 0.05 = 1.55. A zero total
		// hides the row and swaps the appreciation text.
		double totalTip = tipAmountD+ Utils.getDoubleValue(getTipFee());
		if (Utils.isValidAmount(totalTip)){
			linearLayoutTip.setVisibility(View.VISIBLE);
			textViewTipValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(totalTip));
			appreciationTxt.setText(getResources().getString(R.string.your_generosity_is_appreciated));
			if(Utils.isLogRequired()) {
				logCatList.append("tip:").append(BreakUpManager.getInstance().prepareDisplayAmount(totalTip)).append(", ");
				txnFlowLogList.append("tip:").append(BreakUpManager.getInstance().prepareDisplayAmount(totalTip)).append(", ");
			}
		} else {
			hideTipLayout();
		}
	}

	private void hideTipLayout(){
		linearLayoutTip.setVisibility(View.GONE);
		appreciationTxt.setText(getResources().getString(R.string.thanks_for_your_business));
	}

	private void showTaxLayout() {
		// Each tax row shows the tax plus its tax fee, e.g. 0.80 + 0.02 = 0.82. A main row is
		// shown only when the rounded amount is valid and a label exists, and the matching sheet
		// row is set once the Tip settings are known. The else branches hide only the sheet rows;
		// the main rows keep their visibility.
		double lTax = Utils.getDoubleValue(getLocalTax()) + Utils.getDoubleValue(getLocalTaxFee());
		double sTax = Utils.getDoubleValue(getStateTax())+ Utils.getDoubleValue(getStateTaxFee());
		Utils.logPrint('E',"lTax-"+lTax+" sTax-"+sTax);
		if (Utils.isValidAmount(BreakUpManager.getInstance().prepareDisplayAmount(lTax)) && Utils.checkStringValue(getLocalTaxLabel())){
			linearLayoutTax.setVisibility(View.VISIBLE);
			linearLTax.setVisibility(View.VISIBLE);
			textViewLocalTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(lTax));
			textViewLocalTaxLabel.setText(getLocalTaxLabel());
			if (tipObject == null) {
				tipObject = getTipObject();
			}
			if(tipObject == null){
				TipManager.getInstance().getTipDataFromDB(mActivity, dao, new TipPageCallBack() {
					@Override
					public void getData(Object object) {
						if(object instanceof Tip){
							tipObject = (Tip) object;
							checkAndSetTax1Sheet(lTax);
						}else {
							// Without Tip settings removal cannot be judged, so the sheet row is
							// hidden.
							tax1Layout.setVisibility(View.GONE);
						}
					}
				});
			}else {
				checkAndSetTax1Sheet(lTax);
			}
			if(Utils.isLogRequired()) {
				logCatList.append(textViewLocalTaxLabel.getText().toString())
						.append(BreakUpManager.getInstance().prepareDisplayAmount(lTax)).append(", ");
				txnFlowLogList.append(textViewLocalTaxLabel.getText().toString())
						.append(BreakUpManager.getInstance().prepareDisplayAmount(lTax)).append(", ");
			}
		} else {
			tax1Layout.setVisibility(View.GONE);
		}

		if (Utils.isValidAmount(BreakUpManager.getInstance().prepareDisplayAmount(sTax)) && Utils.checkStringValue(getStateTaxLabel())){

			linearLayoutTax.setVisibility(View.VISIBLE);
			linearSTax.setVisibility(View.VISIBLE);
			textViewStateTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(sTax));
			textViewStateTaxLabel.setText(getStateTaxLabel());
			if (tipObject == null) {
				tipObject = getTipObject();
			}
			if(tipObject == null){
				TipManager.getInstance().getTipDataFromDB(mActivity, dao, new TipPageCallBack() {
					@Override
					public void getData(Object object) {
						if(object instanceof Tip){
							tipObject = (Tip) object;
							checkAndSetTax2Sheet(sTax);
						}else {
							tax2Layout.setVisibility(View.GONE);
						}
					}
				});
			}else {
				checkAndSetTax2Sheet(sTax);
			}
			if(Utils.isLogRequired()) {
				logCatList.append(textViewStateTaxLabel.getText().toString())
						.append(BreakUpManager.getInstance().prepareDisplayAmount(sTax)).append(", ");
				txnFlowLogList.append(textViewStateTaxLabel.getText().toString())
						.append(BreakUpManager.getInstance().prepareDisplayAmount(sTax)).append(", ");
			}
		} else {
			tax2Layout.setVisibility(View.GONE);
		}
	}

	private void checkAndSetTax1Sheet(double tax) {
		// The sheet row is offered only when tax removal is allowed for the current Tip settings.
		if(isTaxDataAvailableToRemove()) {
			tax1Layout.setVisibility(View.VISIBLE);
			tax1ValueSheet.setText(BreakUpManager.getInstance().prepareDisplayAmount(tax));
			tax1LabelSheet.setText(getLocalTaxLabel());
		}else {
			tax1Layout.setVisibility(View.GONE);
		}
	}

	private void checkAndSetTax2Sheet(double tax) {
		if(isTaxDataAvailableToRemove()) {
			tax2Layout.setVisibility(View.VISIBLE);
			tax2ValueSheet.setText(BreakUpManager.getInstance().prepareDisplayAmount(tax));
			tax2LabelSheet.setText(getStateTaxLabel());
		}else {
			tax2Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Central recalculation entry: reset means the fee is being removed, and resetLTax or
	 * resetSTax mean a tax was removed. Without reset it hands the flags to the credit or debit
	 * fee-type handler. With reset, a merchant-removed fee in dual pricing still goes through the
	 * handler so totals are recomputed; otherwise fees are cleared and every row is redrawn
	 * directly.
	 */
	private void applyFeeBasedOnParam(boolean reset, boolean resetLTax, boolean resetSTax) {
		Utils.logPrint('E',"applyFeeBasedOnParam-");
		Utils.logPrint('E',"resetFee-"+reset);
		// Any transaction type other than 2 uses the credit calculations.
		if(getTransactionType() != 2){
			Utils.logPrint('E',"isFeeRemovedByMerchant-"+isFeeRemovedByMerchant());
			if(!reset) {
				checkFeeTypeAndCalculateCredit(reset, resetLTax, resetSTax);
			} else {
				if(isFeeRemovedByMerchant() && BreakUpManager.getInstance().isDualPricingFeeMode(feeManager)) {
					checkFeeTypeAndCalculateCredit(true, resetLTax,resetSTax);
				} else {
					BreakUpManager.getInstance().clearNAFees();
					showSaleLayout();
					// The tip is recomputed before the tip row is drawn, so a tax removal in
					// true-cash mode is reflected.
					reCalculateTipAmount();
					showTipLayout();
					showTaxLayout();
					showCashBackLayout();
					setCreditFeeLabel(reset);
					showTotalAmount();
				}

			}
		}else{
			if(!reset) {
				checkFeeTypeAndCalculateDebit(reset, resetLTax, resetSTax);
			} else {
				if(isFeeRemovedByMerchant() && BreakUpManager.getInstance().isDualPricingFeeMode(feeManager)) {
					checkFeeTypeAndCalculateDebit(true, resetLTax, resetSTax);
				} else {
					BreakUpManager.getInstance().clearNAFees();
					showSaleLayout();
					reCalculateTipAmount();
					showTipLayout();
					showTaxLayout();
					setDebitFeeLabel(reset);
					showTotalAmount();
					showCashBackLayout();
				}
			}
		}
	}

	private void setCreditFeeLabel(boolean reset) {
		// userFee is the fee amount formatted for display; each case decides whether the sheet fee
		// row is shown and with which label.
		String userFee = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getFeeAmount()));
		String feeType = feeManager.getFeeType();
		// feeType must be non-null here, because a switch on a null String throws
		// NullPointerException.
		switch (feeType){
			case "2":
				// Type 2 shows the credit surcharge label only when FeeManager allows it and the
				// fee is not being reset.
				if(feeManager.showSurChargeLabelForCredit() && !reset){
					if(Utils.isValidAmount(userFee)) {
						setValueOnFeeLabel(View.VISIBLE, feeManager.getSurChargeDisplayLabelForCredit(), userFee);
					}else{
						setValueOnFeeLabel(View.GONE, "","");
					}
				}else{
					setValueOnFeeLabel(View.GONE, "","");
				}
				break;
			case "3":
				if(Utils.isValidAmount(userFee)) {
					setValueOnFeeLabel(View.VISIBLE, feeManager.getDTIDisplayLabelForFee(), userFee);
				}else{
					setValueOnFeeLabel(View.GONE, "","");
				}
				break;
			case "7":
			case "8":
				// Types 7 and 8 show the total of all fee parts, e.g. 0.30 + 0.05 + 0.01 + 0.02 =
				// 0.38, labelled Fee for type 7 and Discount on credit card for type 8.
				double baseFeeD = Utils.getDoubleValue(getBaseFee());
				double tipFeeD = Utils.getDoubleValue(getTipFee());
				double taxFeeD = Utils.getDoubleValue(getStateTaxFee()) + Utils.getDoubleValue(getLocalTaxFee());
				String totalFee = BreakUpManager.getInstance().prepareDisplayAmount((baseFeeD + tipFeeD + taxFeeD));
				if(Utils.isValidAmount(totalFee)) {
					if(feeManager.getFeeType().equalsIgnoreCase("7")){
						setValueOnFeeLabel(View.VISIBLE, "Fee", totalFee);
					}else {
						setValueOnFeeLabel(View.VISIBLE, "Discount on credit card", totalFee);
					}
				}else {
					setValueOnFeeLabel(View.GONE, "","");
				}
				break;
			case "1":
			case "6":

				Utils.logPrint('E',"feeManager"+feeManager.showFeeLabel()+" "+reset);
				// Types 1 and 6 hide the row when the fee is being reset or the fee label is
				// turned off.
				if(feeManager.showFeeLabel() && !reset){
					if(Utils.isValidAmount(userFee)) {
						setValueOnFeeLabel(View.VISIBLE, feeManager.getLabelText(), userFee);
					}else{
						setValueOnFeeLabel(View.GONE, "","");
					}
				}else{
					setValueOnFeeLabel(View.GONE, "","");
				}
				break;
			default:
				setValueOnFeeLabel(View.GONE, "","");
				break;
		}
	}

	/**
	 * Credit recalculation by fee type. For types 4 and 7, reset reloads the sale and recomputes
	 * tax, a tax removal only redraws, and the normal case computes the card fee and then the tax.
	 * Type 8 goes through setFeeForTrueCash. Type 5 shows only sale, tip and total. Other types
	 * compute tax first unless a tax was just removed, then the card fee, then redraw.
	 */
	public void checkFeeTypeAndCalculateCredit(boolean reset, boolean resetLTax, boolean resetSTax){
		Utils.logPrint('E',"checkFeeTypeAndCalculateCredit-");
		if(Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("4") || feeManager.getFeeType().equals("7"))) {
			if(reset){
				actualAmountD = Utils.getDoubleValue(getActualAmount());
				prepareTax(true);
			}else if(resetLTax || resetSTax){
				setDataToView(false);
			}else {
				BreakUpManager.getInstance().calculateCreditCardFee(feeManager, o -> {
					prepareTax(reset);
					return null;
				});
			}
		}else if(Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("8"))) {
			Utils.logPrint('E',"VALUE_8-");
			setFeeForTrueCash( reset, resetLTax, resetSTax);
		}else if(Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
			showSaleLayout();
			showTipLayout();
			showTotalAmount();
		}else {
			if(resetLTax || resetSTax){
				BreakUpManager.getInstance().calculateCreditCardFee(feeManager, o -> {
					showSaleLayout();
					showTipLayout();
					showTaxLayout();
					// The card fee has just been recomputed, so a fee removed on this screen is
					// cleared again before the fee label is drawn.
					if(isFeeRemoved){
						BreakUpManager.getInstance().clearNAFees();
					}
					setCreditFeeLabel(reset);
					showCashBackLayout();
					showTotalAmount();
					return null;
				});

			} else {
				// Tax must be known before calculateCreditCardFee, so the fee calculation runs
				// inside the tax callback.
				calculateTaxData(new TipPageCallBack() {
					@Override
					public void getData(Object object) {

						BreakUpManager.getInstance().calculateCreditCardFee(feeManager, o -> {
							showSaleLayout();
							showTipLayout();
							showTaxLayout();
							showCashBackLayout();
							setCreditFeeLabel(reset);
							showTotalAmount();
							return null;
						});
					}
				});
			}
		}
	}

	private void calculateTaxData(TipPageCallBack tipPageCallBack) {
		// Loads the Tip settings and, when tax is enabled, stores the local and state tax and
		// their labels in BaseActivity. The taxable amount and each tax pass through
		// prepareDisplayAmount and are parsed back, so tax is computed on, and stored as, the
		// display-formatted amount.
		TipManager.getInstance().getTipDataFromDB(AdjustPriceActivity.this, dao, new TipPageCallBack() {
			@Override
			public void getData(Object object) {
				if (object instanceof Tip){
					tipObject = (Tip) object;
					if(TaxManager.getInstance().isTaxEnabled(tipObject)) {
						double taxableAmount = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTaxableAmount(feeManager)));
						localTax = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getLocalTax(tipObject,taxableAmount)));
						stateTax = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getStateTax(tipObject,taxableAmount)));
						Utils.logPrint('E',"localTax-"+localTax+" stateTax-"+stateTax+" taxableAmount-"+taxableAmount);
						setLocalTax(String.valueOf(localTax));
						setStateTax(String.valueOf(stateTax));
						setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
						setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));
					}else{
						linearLayoutTax.setVisibility(View.GONE);
						BreakUpManager.getInstance().clearTaxData();
					}
				}
				// The callback fires in every case with null, even when no Tip was loaded, so
				// callers always continue.
				tipPageCallBack.getData(null);
			}
		});
	}

	/**
	 * Removed taxes come back as "0.00". When tax is enabled the callback fires once with the
	 * amounts; otherwise it fires once with two empty strings. Receivers must treat empty strings
	 * as "leave unchanged", as setCardPayTax does.
	 */
	private void calculateTaxData(double amount, MultiStatusCallBack callBack) {
		TipManager.getInstance().getTipDataFromDB(AdjustPriceActivity.this, dao, new TipPageCallBack() {
			@Override
			public void getData(Object object) {
				if (object instanceof Tip){
					tipObject = (Tip) object;
					if(TaxManager.getInstance().isTaxEnabled(tipObject)) {
						String lTax = !isLocalTaxRemoved ? BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getLocalTax(tipObject,amount)) : "0.00";
						String sTax = !isStateTaxRemoved ? BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getStateTax(tipObject,amount)) : "0.00";
						callBack.getStatus(lTax, sTax);
						return;
					}
				}
				callBack.getStatus("", "");
			}
		});
	}

	/**
	 * True-cash path. Until the actual amount is worked out, it either takes the cash total as the
	 * actual amount and card total minus cash total as the base fee (e.g. 10.40 - 10.00 = 0.40),
	 * or derives the actual amount from the sale through FeeManager. It then marks the amount
	 * calculated so this step runs once. Later calls refresh the split, then recompute tax, or
	 * after a tax removal recompute the tip.
	 */
	private void setFeeForTrueCash( boolean reset, boolean resetLTax, boolean resetSTax) {
		Utils.logPrint('E',"isActualCalculated-"+isActualCalculated());
		Utils.logPrint('E',"feeManager.isTrueCashDiscountEnabled()-"+feeManager.isTrueCashDiscountEnabled());
		double actualAmount = 0d;
		double baseFeeAmount = 0d;
		if(!isActualCalculated() && feeManager.isTrueCashDiscountEnabled()) {

			if (Utils.isValidAmount(getTotalCashAmount()) && Utils.isValidAmount(getCardTotalAmount())) {
				actualAmount = Utils.getDoubleValue(getTotalCashAmount());
				baseFeeAmount = (Utils.getDoubleValue(getCardTotalAmount()) - actualAmount);
				setActualAmount(String.valueOf(actualAmount));
				setBaseFee(String.valueOf(baseFeeAmount));
				setActualCalculated(true);
				setDataToView(reset);
			} else {
				if(feeManager.isSimpleDiscountEnabled()) {
					setActualAmount(String.valueOf(feeManager.calculateSimpleDiscount(Utils.getDoubleValue(getActualAmount()))));
				}else {
					setActualAmount(String.valueOf(feeManager.calculateActualAmount(Utils.getDoubleValue(getActualAmount()))));
				}
				//Calculation for TC Dicsount Begin amount
				BreakUpManager.getInstance().calculateCreditCardFee(feeManager, o -> {
					Utils.logPrint('I', "TCD setFeeForTrueCash getActualAmount : "+ getActualAmount());
					setActualCalculated(true);
					setDataToView(reset);
					return null;
				});
			}
		} else {
				// The split is refreshed only when both totals are valid; a fee removed here keeps
				// the stored base fee. Without valid totals actualAmount is 0 only for logging,
				// and actualAmountD keeps its earlier value.
				if(Utils.isValidAmount(getTotalCashAmount()) && Utils.isValidAmount(getCardTotalAmount())) {
					Utils.logPrint('I',"valid total cash and card amounts---");
					actualAmount = Utils.getDoubleValue(getTotalCashAmount());
					baseFeeAmount = (Utils.getDoubleValue(getCardTotalAmount()) - actualAmount);
					setActualAmount(String.valueOf(actualAmount));
					if(!isFeeRemoved) {
						setBaseFee(String.valueOf(baseFeeAmount));
					}
					actualAmountD = actualAmount;
				} else {
					actualAmount = 0;
				}
				// When the merchant flag is set but this screen has not removed the fee and simple
				// discount is on, the card fee is recomputed; its callback does nothing more.
				if(isFeeRemovedByMerchant() && !isFeeRemoved && feeManager.isSimpleDiscountEnabled()) {
					BreakUpManager.getInstance().calculateCreditCardFee(feeManager, o -> null);
				}
				baseFeeAmount = Utils.getDoubleValue(getBaseFee());
				Utils.logPrint('I',"actualAmount---"+actualAmount);
				Utils.logPrint('I',"baseFeeAmnt---"+baseFeeAmount);
				// No tax removal: old tax data is cleared, and prepareTax recomputes it and
				// redraws.
				if(!resetLTax && !resetSTax) {
					BreakUpManager.getInstance().clearTaxData();
					prepareTax(reset);
				}else {
					Utils.logPrint('I',"getTipAmnt-----"+getTipAmount());
					// With a tip percent selected, the tip is recomputed from the card total
					// including tax, passing the percent with a "%" prefix. The tip fee is
					// recomputed only while the fee is still in place.
					if(Utils.isValidAmount(getTipPercentSelected())) {
						String totalAmnt = BreakUpManager.getInstance().getTotalCardAmountWithTaxInTCD();
						Utils.logPrint('I',"totalAmnt-----"+totalAmnt);
						double tipRate = TipManager.getInstance().getTipCalculationWithAmount(totalAmnt,"%"+getTipPercentSelected());
						Utils.logPrint('I',"tipRate-----"+tipRate);
						setTipAmount(BreakUpManager.getInstance().prepareDisplayAmount(tipRate));
						if(!isFeeRemoved) {
							BreakUpManager.getInstance().calculateTCDTipFee(feeManager, tipObject);
						}
						tipAmountD = Utils.getDoubleValue(getTipAmount());
					}
					if(isFeeRemoved) {
						BreakUpManager.getInstance().clearNAFees();
					}
					setDataToView(reset);
				}
		}
	}

	/**
	 * Redraws every row from current values; the debit handler also reaches this method, so
	 * setCreditFeeLabel is used on that path too.
	 */
	private void setDataToView(boolean reset) {
		showSaleLayout();
		showTipLayout();
		showTaxLayout();
		setCreditFeeLabel(reset);
		showTotalAmount();
		showCashBackLayout();
	}

	/**
	 * Writes the card-side local and state tax into the localTax and stateTax fields and
	 * BaseActivity, taking labels from tipObject. Each argument is checked on its own, so one tax
	 * can update while the other stays.
	 */
	private void setCardPayTax(Object obj1, Object obj2){
		if(obj1 instanceof String){
			String localTaxAmnt = (String)obj1;
			if(Utils.checkStringValue(localTaxAmnt)) {// cardpay tax
				localTax = Utils.getDoubleValue(localTaxAmnt);
				setLocalTax(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
				setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
			}
		}
		if(obj2 instanceof String){
			String stateTaxAmnt = (String)obj2;
			if(Utils.checkStringValue(stateTaxAmnt)) {
				stateTax = Utils.getDoubleValue(stateTaxAmnt);
				setStateTax(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
				setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));
			}
		}
	}

	/**
	 * Computes tax twice: first on the card taxable amount, stored by setCardPayTax, then on
	 * actualAmountD, handed to BreakUpManager.setCashPayTax. In true-cash mode before the actual
	 * amount is known, it derives that amount, re-applies tax removals, computes the card fee,
	 * marks the amount calculated and calls itself again. Because the flag is set first, the
	 * second pass takes another branch, so the recursion happens once.
	 */
	private void prepareTax(boolean reset){
		Utils.logPrint('I', "TCD prepareTax getActualAmount : "+ actualAmountD);
		calculateTaxData(BreakUpManager.getInstance().getTaxableAmount(feeManager), new MultiStatusCallBack() {
			@Override
			public void getStatus(Object obj1, Object obj2) {
				setCardPayTax(obj1,obj2);
				calculateTaxData(actualAmountD, new MultiStatusCallBack() {
					@Override
					public void getStatus(Object obj1, Object obj2) {
						BreakUpManager.getInstance().setCashPayTax(obj1, obj2, tipObject);
						if(!isActualCalculated() && feeManager.isTrueCashDiscountEnabled()) {
							if (feeManager.isSimpleDiscountEnabled()) {
								setActualAmount(String.valueOf(feeManager.calculateSimpleDiscount(Utils.getDoubleValue(getActualAmount()))));
							} else {
								setActualAmount(String.valueOf(feeManager.calculateActualAmount(Utils.getDoubleValue(getActualAmount()))));
							}
							actualAmountD = Utils.getDoubleValue(getActualAmount());
							clearTax();
							BreakUpManager.getInstance().calculateCreditCardFee(feeManager, o -> {
								Utils.logPrint('I', "TCD prepareTax getActualAmount : "+ getActualAmount());
								setActualCalculated(true);
								prepareTax(reset);
								return null;
							});
						} else if(feeManager.isTrueCashDiscountEnabled()) {
							// True-cash mode after the actual amount is known: the card fee is
							// recomputed. If the merchant removed a tax or the fee, the tip and
							// tip fee are recomputed, and fees are cleared again when removed
							// here.
							BreakUpManager.getInstance().calculateCreditCardFee(feeManager, o -> {
								Utils.logPrint('I', "TCD prepareTax getActualAmount1 : "+ getActualAmount());
								if(isTaxRemovedByMerchant() || isFeeRemovedByMerchant()) {
									TipManager.getInstance().reCalculateTip();
									BreakUpManager.getInstance().calculateTCDTipFee(feeManager, tipObject);
									tipAmountD = Utils.getDoubleValue(getTipAmount());
									Utils.logPrint('I',"isFeeRemoved-"+isFeeRemoved);
									if(isFeeRemoved) {
										BreakUpManager.getInstance().clearNAFees();
									}
								}
								setDataToView(reset);
								return null;
							});
						}else{
							setDataToView(reset);
						}
					}
				});

			}
		});
	}

	/**
	 * Only the card total is shown; the cash total is computed for the log. The text color follows
	 * the transaction title.
	 */
	private void showTotalAmount(){
		String cardTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalAmount());
		String cashTotalAmount = feeManager.isTrueCashDiscountEnabled() ? BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getCashDiscountAmount()) : BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getCashTotalAmount());
		Utils.logPrint('I', "TCD showTotalAmount cardTotalAmount : "+cardTotalAmount);
		Utils.logPrint('I', "TCD showTotalAmount cashTotalAmount : "+cashTotalAmount);
		textViewAmount.setText(cardTotalAmount);
		int txnAmountColor =Utils.getTxnAmountColor(AdjustPriceActivity.this, getTransactionTitle(), true);
		textViewAmount.setTextColor(txnAmountColor);

	}

	/**
	 * Used by the spin path, which sums its own total instead of reading BreakUpManager.
	 */
	private void showTotalAmount(double totalAmount){
		textViewAmount.setText(BreakUpManager.getInstance().prepareDisplayAmount(totalAmount));
		int txnAmountColor =Utils.getTxnAmountColor(AdjustPriceActivity.this, getTransactionTitle(), true);
		textViewAmount.setTextColor(txnAmountColor);
	}

	private void setValueOnFeeLabel(int visibility, String key, String value) {
		// The sheet fee row is touched only when fee adjustment is allowed; otherwise it keeps the
		// hidden state set in initViews. Logging does not depend on that check.
		if (feeManager != null && feeManager.canAdjustPrice()) {
			adjustFeeLayout.setVisibility(visibility);
			feeLabelSheet.setText(key);
			feeValueSheet.setText(value);
		}

		if(Utils.isValidAmount(value) && Utils.isLogRequired()){
			logCatList.append("fee:").append(key).append(value).append(", ");
			txnFlowLogList.append("fee:").append(key).append(value).append(", ");
		}
	}

	/**
	 * Debit counterpart of setCreditFeeLabel. Types 7 and 8 have no case and hide the row. Type 2
	 * checks the raw fee amount, while types 3, 1 and 6 also need the fee to apply to debit.
	 */
	private void setDebitFeeLabel(boolean reset) {
		String userFee = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getFeeAmount()));
		String feeType = feeManager.getFeeType();
		switch (feeType){
			case "2":
				if(Utils.isValidAmount(getFeeAmount())) {
					setValueOnFeeLabel(View.VISIBLE, feeManager.getSurChargeDisplayLabelForDebit(), userFee);
				}else{
					setValueOnFeeLabel(View.GONE, "","");
				}
				break;
			case "3":
				if(feeManager.feeApplicableForDebit() && Utils.isValidAmount(userFee)) {
					setValueOnFeeLabel(View.VISIBLE, getFeeLabel(), userFee);
				}else{
					setValueOnFeeLabel(View.GONE, "","");
				}
				break;
			case "1":
			case "6":
				if(feeManager.feeApplicableForDebit() && feeManager.showFeeLabel() && !reset){
					if(Utils.isValidAmount(userFee)) {
						setValueOnFeeLabel(View.VISIBLE, feeManager.getLabelText(), userFee);
					}else{
						setValueOnFeeLabel(View.GONE, "","");
					}
				} else{
					setValueOnFeeLabel(View.GONE, "","");
				}
				break;
			default:
				setValueOnFeeLabel(View.GONE, "","");
				break;
		}
	}

	/**
	 * Debit counterpart of checkFeeTypeAndCalculateCredit, using calculateDebitCardFee. It has no
	 * separate type 5 case, so type 5 falls into the general branch.
	 */
	public void checkFeeTypeAndCalculateDebit(boolean reset, boolean resetLTax, boolean resetSTax){
		if(Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("4") || feeManager.getFeeType().equals("7"))) {
			if(reset){
				actualAmountD = Utils.getDoubleValue(getActualAmount());
				prepareTax(true);
			}else if(resetLTax || resetSTax){
				setDataToView(false);
			}else {
				BreakUpManager.getInstance().calculateDebitCardFee(feeManager, false, o -> {
					prepareTax(reset);
					return null;
				});
			}
		}else if(Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("8"))) {
			setFeeForTrueCash( reset, resetLTax, resetSTax);
		}else {
			if(resetLTax || resetSTax){
				BreakUpManager.getInstance().calculateDebitCardFee(feeManager, false, o -> {
					showSaleLayout();
					showTipLayout();
					showTaxLayout();
					if(isFeeRemoved){
						BreakUpManager.getInstance().clearNAFees();
					}
					setDebitFeeLabel(reset);
					showTotalAmount();
					showCashBackLayout();
					return null;
				});

			} else {
				calculateTaxData(new TipPageCallBack() {
					@Override
					public void getData(Object object) {
						BreakUpManager.getInstance().calculateDebitCardFee(feeManager, false, o -> {
							showSaleLayout();
							showTipLayout();
							showTaxLayout();
							setDebitFeeLabel(reset);
							showTotalAmount();
							showCashBackLayout();
							return null;
						});
					}
				});
			}
		}
	}

	private void showFeeLayoutForDebit(){
		// In spin mode without pin pad, the fee comes from the spin buffer through setSpinFee;
		// otherwise the normal fee calculation runs.
		if(getSpinMode() && !getPinPadMode()) {
			showSaleLayout();
			showTipLayout();
			showTaxLayout();
			showCashBackLayout();
			setSpinFee();
		}else {
			linearLayoutFee.setVisibility(View.GONE);
			applyFeeBasedOnParam(false,false,false);
		}
	}

	private void showFeeLayoutForCredit() {
		Utils.logPrint('E',"showFeeLayoutForCredit-");
		linearLayoutFee.setVisibility(View.GONE);
		applyFeeBasedOnParam(false,false,false);
	}

	private void showSaleLayout() {
		Utils.logPrint('I',"getBaseFee()-"+getBaseFee());
		// The sale amount depends on the fee mode. After a fee removal in types 8 or 7 it is the
		// bare actual amount. In dual pricing or true-cash mode the base fee is folded in, e.g.
		// 10.00 + 0.40 = 10.40. Otherwise actualAmountD stays as set before.
		if(isFeeRemoved && (feeManager != null) && (feeManager.getFeeType().equals("8") || feeManager.getFeeType().equals("7"))) {
			actualAmountD = Utils.getDoubleValue(getActualAmount());
		}else if(BreakUpManager.getInstance().isDualPricingFeeMode(feeManager) || BreakUpManager.getInstance().isTCDFeeMode(feeManager)) {
			actualAmountD = Utils.getDoubleValue(getActualAmount()) + Utils.getDoubleValue(getBaseFee());
		}
        textViewSaleValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(actualAmountD));
		if(Utils.isLogRequired()) {
			logCatList.append("Sale").append(BreakUpManager.getInstance().prepareDisplayAmount(actualAmountD)).append(", ");
			txnFlowLogList.append("Sale").append(BreakUpManager.getInstance().prepareDisplayAmount(actualAmountD)).append(", ");
		}
	}

	private void setSpinFee() {
		String spinFeeAmnt = "";
		boolean spinFeeRemoved = false;
		// Reads the fee and the removed flag from the static spin buffer. Any exception is logged
		// and the values read so far are kept, starting from no fee and not removed.
		try {
			if(LocalSpinConnector.spinBuffer != null) {
				spinFeeAmnt = Utils.getAmountWithDollarSign(LocalSpinConnector.spinBuffer.getString(SpinConstants.customFee));
				if(Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.feeRemoved)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.feeRemoved).equalsIgnoreCase("true")) {
					spinFeeRemoved = true;
				}else {
					spinFeeRemoved = false;
				}
			}
			Utils.logPrint('E',"spinFeeRemoved= "+spinFeeRemoved);
		}catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}

		// Fee removed upstream: the fee is hidden and cleared, taxes are computed from the Tip
		// settings (skipped for type 3), and the total shown is sale + tip + taxes. If no Tip is
		// delivered, localTax and stateTax keep their earlier values in that total.
		if(spinFeeRemoved) {
			Utils.logPrint('E',"spinFeeRemoved.");
			linearLayoutFee.setVisibility(View.GONE);
			BreakUpManager.getInstance().clearNAFees();
			TipManager.getInstance().getTipDataFromDB(AdjustPriceActivity.this, dao, new TipPageCallBack() {
				@Override
				public void getData(Object object) {
					if (object instanceof Tip){
						tipObject = (Tip) object;
						if(TaxManager.getInstance().isTaxEnabled(tipObject) && getTransactionType() != 3) {
							linearLayoutTax.setVisibility(View.VISIBLE);
							double taxableAmount = BreakUpManager.getInstance().getTaxableAmount(feeManager);
							localTax = TaxManager.getInstance().getLocalTax(tipObject,taxableAmount);
							stateTax = TaxManager.getInstance().getStateTax(tipObject,taxableAmount);
							String localTaxLab = TaxManager.getInstance().getLocalTaxLabel(tipObject);
							String stateTaxLab = TaxManager.getInstance().getStateTaxLabel(tipObject);
							if(Utils.isValidAmount(localTax) && Utils.checkStringValue(localTaxLab)) {
								linearLayoutTax.setVisibility(View.VISIBLE);
								linearLTax.setVisibility(View.VISIBLE);
								textViewLocalTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
								textViewLocalTaxLabel.setText(TaxManager.getInstance().getLocalTaxLabel(tipObject));
								setLocalTax(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
								setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
								if(Utils.isLogRequired()){
									logCatList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localTax)).append(", ");
									txnFlowLogList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localTax)).append(", ");
								}
							}
							if(Utils.isValidAmount(stateTax) && Utils.checkStringValue(stateTaxLab)) {
								linearLayoutTax.setVisibility(View.VISIBLE);
								linearSTax.setVisibility(View.VISIBLE);
								textViewStateTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
								textViewStateTaxLabel.setText(TaxManager.getInstance().getStateTaxLabel(tipObject));
								setStateTax(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
								setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));
								if(Utils.isLogRequired()){
									logCatList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(stateTax)).append(", ");
									txnFlowLogList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(stateTax)).append(", ");
								}
							}
						}else {
							linearLayoutTax.setVisibility(View.GONE);
							localTax = 0;
							stateTax = 0;
							BreakUpManager.getInstance().clearTaxData();
						}
					}
					showTotalAmount(actualAmountD+tipAmountD+localTax+stateTax);
				}
			});
		}else if(Utils.isValidAmount(spinFeeAmnt)){
			// A valid spin fee is shown and added into the total, e.g. 10.00 + 0.35 + 1.50 + 0.80
			// + 0.20 = 12.85. Making the next icon visible also enables the Enter key path in
			// onKeyUp.
			Utils.logPrint('E',"isValidFeeAmount."+spinFeeAmnt);
			nextImage.setVisibility(View.VISIBLE);
			nextImage.setClickable(true);
			linearLayoutFee.setVisibility(View.VISIBLE);
			double feeAmntD = Double.parseDouble(Utils.getAmountWithoutDollarSign(spinFeeAmnt));
			// The sale text uses the formatted actualAmount string with a dollar sign, not
			// actualAmountD.
			textViewSaleValue.setText(Constants.DOLLAR_SIGN + actualAmount);
			textViewFeeLabel.setText("Fee");
			textViewFeeValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(feeAmntD));
			if(Utils.isLogRequired()){
				logCatList.append(textViewFeeLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getFeeAmount()))).append(", ");
				txnFlowLogList.append(textViewFeeLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getFeeAmount()))).append(", ");
			}

			TipManager.getInstance().getTipDataFromDB(AdjustPriceActivity.this, dao, new TipPageCallBack() {
				@Override
				public void getData(Object object) {
					if (object instanceof Tip){
						tipObject = (Tip) object;
						if(TaxManager.getInstance().isTaxEnabled(tipObject) && getTransactionType() != 3) {
							linearLayoutTax.setVisibility(View.VISIBLE);
							double taxableAmount = BreakUpManager.getInstance().getTaxableAmount(feeManager);
							localTax = TaxManager.getInstance().getLocalTax(tipObject,taxableAmount);
							stateTax = TaxManager.getInstance().getStateTax(tipObject,taxableAmount);
							String localTaxLab = TaxManager.getInstance().getLocalTaxLabel(tipObject);
							String stateTaxLab = TaxManager.getInstance().getStateTaxLabel(tipObject);
							if(Utils.isValidAmount(localTax) && Utils.checkStringValue(localTaxLab)) {
								linearLayoutTax.setVisibility(View.VISIBLE);
								linearLTax.setVisibility(View.VISIBLE);
								textViewLocalTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
								textViewLocalTaxLabel.setText(TaxManager.getInstance().getLocalTaxLabel(tipObject));
								setLocalTax(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
								setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
								if(Utils.isLogRequired()){
									logCatList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localTax)).append(", ");
									txnFlowLogList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localTax)).append(", ");
								}
							}
							if(Utils.isValidAmount(stateTax) && Utils.checkStringValue(stateTaxLab)) {
								linearLayoutTax.setVisibility(View.VISIBLE);
								linearSTax.setVisibility(View.VISIBLE);
								textViewStateTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
								textViewStateTaxLabel.setText(TaxManager.getInstance().getStateTaxLabel(tipObject));
								setStateTax(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
								setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));
								if(Utils.isLogRequired()){
									logCatList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(stateTax)).append(", ");
									txnFlowLogList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(stateTax)).append(", ");
								}
							}
						}else {
							linearLayoutTax.setVisibility(View.GONE);
							localTax = 0;
							stateTax = 0;
							BreakUpManager.getInstance().clearTaxData();
						}
					}
					showTotalAmount(actualAmountD+feeAmntD+tipAmountD+localTax+stateTax);
				}
			});
		} else {
			Utils.logPrint('E',"isNotValidFeeAmount."+spinFeeAmnt);
			// No spin fee: hiding the next icon also blocks the Enter key's move in onKeyUp unless
			// the fee type is 5, and the normal fee path runs.
			nextImage.setVisibility(View.INVISIBLE);
			linearLayoutFee.setVisibility(View.GONE);
			applyFeeBasedOnParam(false,false,false);
		}
	}

	private void closeAdjustAmountSheet() {
		// Collapses only when expanded, but always unchecks all boxes so a reopened sheet starts
		// blank.
		if (adjustPriceSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			adjustPriceSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
			adjustPriceSheet.setVisibility(View.GONE);
		}
		tax1CheckBox.setChecked(false);
		tax2CheckBox.setChecked(false);
		feeCheckBox.setChecked(false);
	}

	private void openAdjustPriceBottomSheet() {
		// Opens only if a removable tax has a non-zero rounded amount or a removable fee has a
		// non-zero total. The timer is restarted only when the sheet actually changes to expanded.
		if(((isTaxDataAvailableToRemove() && (Utils.isValidAmount(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getLocalTax())))
				|| Utils.isValidAmount(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getStateTax())))))
					|| (isFeeAvailableToRemove() && Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee())))){
			if (adjustPriceSheetBehaviour.getState() != BottomSheetBehavior.STATE_EXPANDED) {
				adjustPriceSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
				adjustPriceSheet.setVisibility(View.VISIBLE);
				stopScreenTimeOutThread();
				startScreenTimeOutThread();
			}
		} else {
			stopScreenTimeOutThread();
			showNoItemsToAdjustWarning();
		}
	}

	private void initViews() {
		imageAdjustLayout = findViewById(R.id.tl_image_adjust);
		adjustPriceSheet = findViewById(R.id.removal_sheet_linear);
		closeAdjustPriceSheet = findViewById(R.id.vap_closeImage);
		tax1Layout = findViewById(R.id.vap_linearltax);
		tax2Layout = findViewById(R.id.vap_linearstax);
		feeCheckBox = findViewById(R.id.vap_cbfee);
		tax1CheckBox = findViewById(R.id.vap_cbltax);
		tax2CheckBox = findViewById(R.id.vap_cbstax);
		linearLayoutFee = findViewById(R.id.linearLayoutFee);
		mContext = AdjustPriceActivity.this;
		mActivity = AdjustPriceActivity.this;
		View actionBar = findViewById(R.id.ab_toolbar);
		backImage = actionBar.findViewById(R.id.tl_backLinear);
		nextImage = actionBar.findViewById(R.id.next_icon);
		textViewTitle = actionBar.findViewById(R.id.toolBarTitle);
		trackingManager =new TrackingManager();
		localSpinConnector = new LocalSpinConnector();
		database = AppDatabase.getDatabase(mContext);
		dao = database.dao();
		feeManager = new FeeManager();
		feeManager.getInstance(AdjustPriceActivity.this,dao);
		textViewAmount = findViewById(R.id.textViewAmount);
		textViewSaleValue = findViewById(R.id.textViewSaleValue);
		textViewTipValue = findViewById(R.id.textViewTipValue);
		textViewPrompt = findViewById(R.id.textViewPrompt);
		linearLayoutTip = findViewById(R.id.linearLayoutTip);
		linearLTax = findViewById(R.id.ab_linearltax);
		linearSTax = findViewById(R.id.ab_linearstax);
		appreciationTxt = findViewById(R.id.ab_appreciationTxt);
		linearLayoutTax = findViewById(R.id.linearLayoutTax);
		textViewLocalTaxValue = findViewById(R.id.textViewLocalTaxValue);
		textViewStateTaxValue = findViewById(R.id.textViewStateTaxValue);
		textViewLocalTaxLabel = findViewById(R.id.textViewLocalTax);
		textViewStateTaxLabel = findViewById(R.id.textViewStateTax);
		textViewFeeLabel = findViewById(R.id.textViewFee);
		textViewFeeValue = findViewById(R.id.textViewFeeValue);
		buttonPay = findViewById(R.id.buttonConfirm);
		adjustFeeLayout = findViewById(R.id.vap_linearLayoutFee);
		feeLabelSheet = findViewById(R.id.vap_textViewFee);
		feeValueSheet = findViewById(R.id.vap_textViewFeeValue);
		linearLayoutCashBack = findViewById(R.id.linearLayoutCashBack);
		textViewCashBack = findViewById(R.id.textViewCashBack);
		textViewCashBackValue = findViewById(R.id.textViewCashBackValue);
		tax1LabelSheet = findViewById(R.id.vap_textViewLocalTax);
		tax1ValueSheet = findViewById(R.id.vap_textViewLocalTaxValue);
		tax2LabelSheet = findViewById(R.id.vap_textViewStateTax);
		tax2ValueSheet = findViewById(R.id.vap_textViewStateTaxValue);
		btnApply = findViewById(R.id.vap_apply_btn);
		communicationListener = this;
		linearSTax.setVisibility(View.GONE);
		linearLTax.setVisibility(View.GONE);
		adjustFeeLayout.setVisibility(View.GONE);
		imageAdjustLayout.setVisibility(View.VISIBLE);
		buttonPay.setVisibility(View.VISIBLE);
		buttonPay.setText(getString(R.string.proceed));
		if (Utils.checkStringValue(getTransactionTitle())) {
			setToolBarTitle(getTransactionTitle());
		}
		// Re-arms the shared static guard used by checkAndMoveNext and checkAndMoveBack; while it
		// is true, both ignore taps.
		Utils.isTipBackButtonenabled = false;

		// A navigation value of pinpadAction makes Next and hardware Back return to the caller
		// with a result instead of opening BreakUpActivity.
		if (getIntent().hasExtra("navigation"))
			screenNavigationFlag = getIntent().getStringExtra("navigation");

		if(getIntent().hasExtra("PINPAD_REQ_AMOUNT"))
			pinpadReqAmount = getIntent().getStringExtra("PINPAD_REQ_AMOUNT");

		if(Utils.isLogRequired()) {
			logCatList.append("<br><b><span style=\"color: #46A748\";>[AdjustPriceScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
			txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[AdjustPriceScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
		}
		// BottomSheetBehavior.from throws IllegalArgumentException unless the sheet view is a
		// child of a CoordinatorLayout with a bottom sheet behavior, so the layout must provide
		// one.
		adjustPriceSheetBehaviour = BottomSheetBehavior.from(adjustPriceSheet);
		defaultInterval = Utils.getDefaultdefaultInterval();
	}

	private void setToolBarTitle(String transactionTitle) {
		String titleName = Utils.getTxnTitleName(AdjustPriceActivity.this, transactionTitle);
		int txnTitleColor = Utils.getTxnTitleColor(AdjustPriceActivity.this, transactionTitle);
		textViewTitle.setTextColor(txnTitleColor);
		textViewTitle.setText(titleName);
	}

	private void checkAndMoveBack() {
		// Back clears the savings message and the merchant-removed flag, so state this screen may
		// have set in BaseActivity is undone before finishing with result 0.
		if(!Utils.isTipBackButtonenabled) {
			stopScreenTimeOutThread();
			setPrintSaveMsg("");
			setFeeRemovedByMerchant(false);
			if(Utils.isLogRequired()){
				logCatList.append("Action Back").append(", ");
				txnFlowLogList.append("Action Back").append(", ");
				trackingManager.getInstance(mContext).updateTxnLog(mContext ,logCatList.toString() ,txnFlowLogList.toString() ,database ,dao);
			}
			closePage(0);
		}
	}

	private void checkAndMoveNext() {
		// The static guard is set first; from then on, back and next taps are ignored by this
		// method and by checkAndMoveBack.
		if (!Utils.isTipBackButtonenabled) {
			Utils.isTipBackButtonenabled = true;
			if(Utils.isLogRequired()){
				logCatList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ").append("Action ").append("Next");
				txnFlowLogList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ").append("Action ").append("Next");
			}
			// Debounce: a tap within defaultInterval milliseconds of the last accepted one returns
			// early.
			if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
				return;
			}

			if(Utils.isLogRequired())
				trackingManager.getInstance(mContext).updateTxnLog(mContext ,logCatList.toString() ,txnFlowLogList.toString() ,database ,dao);
			lastTimeClicked = SystemClock.elapsedRealtime();
			stopScreenTimeOutThread();
			closeAdjustAmountSheet();

			if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("pinpadAction"))
				closePageWithAmount(1, pinpadReqAmount);
			else
				moveToBreakUpActivity();
		}
	}

	private void closePageWithAmount(int resultCode, String pinpadReqAmount) {
			Utils.logPrint('E',"cpb-1-"+isFeeRemoved);
			Utils.logPrint('E',"cpb-2-"+isLocalTaxRemoved);
			Utils.logPrint('E',"cpb-3-"+isStateTaxRemoved);
		// Returns the pin pad amount and the three removal flags so the caller can apply them,
		// then finishes.
		Intent in = new Intent();
		in.putExtra("PINPAD_REQ_AMOUNT", pinpadReqAmount);
		in.putExtra("FEE_REMOVED", isFeeRemoved);
		in.putExtra("LOCAL_TAX_REMOVED", isLocalTaxRemoved);
		in.putExtra("STATE_TAX_REMOVED", isStateTaxRemoved);
		setResult(resultCode, in);
		finish();
	}

	private void moveToBreakUpActivity() {
		// Request code 2; onActivityResult closes this screen with result 1 when that activity
		// returns 1.
		Intent breakUpActivityIntent = new Intent(this, BreakUpActivity.class);
		breakUpActivityIntent.putExtra("navigation", screenNavigationFlag);
		startActivityForResult(breakUpActivityIntent, 2);
	}

	private void showConfirmationDialog(String title, String message) {
		// Confirms fee removal after the password screen returns 200. Yes marks the fee removed in
		// both places and re-runs applyFeeBasedOnParam with reset true; No only restarts the idle
		// timer.
		PopUpDialog dialog = new PopUpDialog(AdjustPriceActivity.this);
		int colorPrimary = Utils.getColorCodeFromAttr(AdjustPriceActivity.this, com.google.android.material.R.attr.colorPrimary);
		dialog.setTitle(title, getResources().getColor(R.color.white), colorPrimary);
		dialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.white));
		dialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
		dialog.setNegButtonTxt(getResources().getString(R.string.dialog_no_button), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
		dialog.setButtonPosition(1001);
		dialog.setHighLightPositiveBtn(true);
		dialog.setHighLightNegativeBtn(true);
		dialog.setAlertBackgroundColor(colorPrimary);
		dialog.setCancellable(true);
		dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, communicationListener);
		dialog.setDialogListener(new DialogListener() {
			@Override
			public void onPositiveButtonClicked() {
				if(Utils.isLogRequired()) {
					logCatList.append("Fee removed by merchant").append(", ");
					txnFlowLogList.append("Fee removed by merchant").append(", ");
				}
				startScreenTimeOutThread();
				// The merchant-removed flag is set before applyFeeBasedOnParam runs, so its
				// dual-pricing check sees this confirmation.
				setFeeRemovedByMerchant(true);
				isFeeRemoved = true;
				applyFeeBasedOnParam(true, false, false);
			}

			@Override
			public void onNegativeButtonClicked() {
				startScreenTimeOutThread();
			}

			@Override
			public void onNeutralButtonClicked() {

			}
		});
		dialog.showPopUpDialog();

	}

	/**
	 * The current timer task and its executor, replaced on every start.
	 */
	MyThread th;
	Executor ex;
	/**
	 * Tells the running MyThread to stop and shuts down the executor. shutdown lets a running task
	 * finish and only refuses new ones, so stopping relies on the setRunning flag. The shutdown
	 * line sits outside the if and runs whether or not th exists.
	 */
	public void stopScreenTimeOutThread() {
		if(th != null)
			th.setRunning(false);
			if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
		Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread: AdjustPriceActivity ");
	}

	private void startScreenTimeOutThread() {
		// Any earlier timer is stopped first, so each start leaves one live timer from this class,
		// each on its own single-thread executor; MyThread reports back through callBack.
		stopScreenTimeOutThread();
		th = new MyThread(this, this, uiCount);
		ex= Executors.newSingleThreadExecutor();
		th.setRunning(true);
		ex.execute(th);
		Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: AdjustPriceActivity ");
	}
	/**
	 * Set in onResume and cleared in onPause; when it is set, callBack closes the screen right
	 * away.
	 */
	private boolean isActivtyForeGround;
	private void closePage(int result){
		Intent in = new Intent();
		setResult(result, in);
		finish();
	}
	@Override
	public void callBack(int uiCount) {
		try{
			Utils.logPrint('I', "callback return AdjustPriceActivity"+uiCount);
			WeakReference<Context> reference = getmContext();
			// Timer expiry closes the screen with result 1 when it is in the foreground, or when
			// the context is still this activity and the device is asleep. Exceptions are logged
			// and the screen stays open.
			if(isActivtyForeGround || (mContext != null && reference != null && reference.get() instanceof AdjustPriceActivity && Utils.isSleepState(mContext))){
				closePage(1);
			}
		}catch (Exception e){
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		isActivtyForeGround = true;
		// The idle timer runs only between onResume and onPause.
		startScreenTimeOutThread();
	}

	@Override
	protected void onPause() {
		isActivtyForeGround = false;
		stopScreenTimeOutThread();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity clears the adjust tap guard.
		adjustButtonClicked = false;
		Utils.logPrint('I', "requestCode:::AdjustPrice::" + requestCode);
		Utils.logPrint('I', "resultCode:::AdjustPrice::" + resultCode);
		// Requests 2 and 3 pass a result of 1 up the chain by closing with 1. Request 4 is the
		// password screen: 200 asks to confirm fee removal, 100 opens the removal sheet, and any
		// other result leaves the screen as is.
		if (requestCode == 2) {
			if (resultCode == 1)
				closePage(1);
		}else if (requestCode == 3) {
			if (resultCode == 1)
				closePage(1);
		}else if (requestCode == 4){
			if(resultCode == 200)
				showConfirmationDialog(getResources().getString(R.string.dialog_confirmation), getResources().getString(R.string.are_sure_you_want_adjust_price));
			else if(resultCode == 100){
				openAdjustPriceBottomSheet();
			}
		}
	}

	@Override
	public void communicationStatus(Boolean status) {
			// Called by dialogs set up with setAlertLifeTime; true restarts the idle timer.
			if(status) {
			if(Utils.isLogRequired()) {
				logCatList.append("Screen timeout");
				txnFlowLogList.append("Screen timeout");
			}
			startScreenTimeOutThread();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter proceeds like Next when the next icon is visible and the amount is valid, or when
		// the fee type is 5, without the static guard or debounce. DEL acts like Back with result
		// 0. Back aborts, except on models the Utils model check picks out: it sends a spin error
		// in spin mode, then closes with 0 for pin pad navigation or 1 otherwise. Every key
		// returns false.
		Utils.logPrint('E', "onKeyUp Adjust price " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			stopScreenTimeOutThread();
			if (checkAndMoveToNextScreen()) {
				if(textViewAmount != null && Utils.isValidAmount(textViewAmount.getText().toString())){
					if(Utils.isLogRequired()) {
						logCatList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ").append("Action ").append("Hardware keyboard ").append("Enter").append(keyCode);
						txnFlowLogList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ").append("Action ").append("Hardware keyboard ").append("Enter");
						trackingManager.getInstance(mContext).updateTxnLog(mContext, logCatList.toString(), txnFlowLogList.toString(), database, dao);
					}
					moveToBreakUpActivity();
				}

			}
			else if(Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
				moveToBreakUpActivity();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			if(Utils.isLogRequired()){
				logCatList.append("Action Hardware keyboard Back").append(keyCode);
				txnFlowLogList.append("Action Hardware keyboard Back");
				trackingManager.getInstance(mContext).updateTxnLog(mContext ,logCatList.toString() ,txnFlowLogList.toString() ,database ,dao);
			}
			stopScreenTimeOutThread();
			setPrintSaveMsg("");
			setFeeRemovedByMerchant(false);
			closePage(0);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!Utils.isTordedexPOSP5Model(Utils.getModel())) {
				if(Utils.isLogRequired()){
					logCatList.append("Action Hardware keyboard Close").append(keyCode);
					txnFlowLogList.append("Action Hardware keyboard Close");
					trackingManager.getInstance(mContext).updateTxnLog(mContext ,logCatList.toString() ,txnFlowLogList.toString() ,database ,dao);
				}
				stopScreenTimeOutThread();
				if(getSpinMode()){
					localSpinConnector.sendErrorResponse(mActivity,getString(R.string.txnaborted), Utils.getEnStringResource(mContext,R.string.txnaborted));
				}
				if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("pinpadAction"))
					closePage(0);
				else
					closePage(1);
			}
		}
		return false;
	}

	private boolean checkAndMoveToNextScreen() {
		// Next icon visibility doubles as permission to move on with Enter; only setSpinFee
		// changes it.
		return nextImage.getVisibility() == View.VISIBLE;
	}

	private void showCashBackLayout() {
		// Shows the cash back row for a non-zero amount; this method never hides it.
		cashAdvance = Utils.getDoubleValue(getCashAdvance());
		if(Utils.isValidAmount(cashAdvance)){
			linearLayoutCashBack.setVisibility(View.VISIBLE);
			textViewCashBackValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(cashAdvance));
			textViewCashBack.setText(getResources().getString(R.string.cash_back));
		}
	}
	private void reCalculateTipAmount() {
		// Only in true-cash mode after a tax removal: recomputes the tip, recomputes the tip fee
		// unless the fee was removed here, and refreshes tipAmountD.
		if(BreakUpManager.getInstance().isTCDFeeMode(feeManager) && (isLocalTaxRemoved || isStateTaxRemoved)) {
			TipManager.getInstance().reCalculateTip() ;
			if(!isFeeRemoved) {
				BreakUpManager.getInstance().calculateTCDTipFee(feeManager, tipObject);
			}
			tipAmountD = Utils.getDoubleValue(getTipAmount());
		}
	}
}
