package com.bellera.app.top.uilayer;
import android.content.Context;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.breakup.AdjustPriceActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import org.json.JSONException;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener,
        CalculatorFragmentListener {

	public static boolean onDestroy_status = false;
    CommonAppPreference preference;
    Context context;
    private FeeManager feeManager;
    private TransactionInfo transactionInfo;
    DAO dao = null;
    private String tipLine;
	private StringBuilder logCatList;
	private StringBuilder txnFlowLogList;

	private boolean click_singleActivity;

    /**
     * Picks the screen that follows amount entry, based on the tip settings loaded from the
     * database, the fee and tax setup, and any removal flags a pin pad slave received. Navigation
     * happens inside the asynchronous tip callback, not on return.
     */
    private void checkTipDataforSpin(String tipAmount) {
		if(transactionInfo != null && (getSpinMode() || getPinPadMode())){
			TransactionManager transactionManager = new TransactionManager(context);
			transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
			transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);

			if(Utils.isLogRequired()){
				// The header is checked so it is written only once per log. Old logs are cleared
				// only when the header is missing, so repeat calls append to the same log.
				if (!logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>"))
				{
					clearLogs();
					logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")
							.append(TrackingManager.getLogDateTime());
					txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")
							.append(TrackingManager.getLogDateTime());
				}
			}
		}

		// Fee availability is recorded before the tip lookup so the later screens see it.
		setFeeEnabled((feeManager != null) && feeManager.feeIsAvailable());
		Utils.logPrint('I',"checkTipDataforSpin:::");
		Utils.logPrint('I',"total amount:::"+getSummedAmount());
		Utils.logPrint('I',"actual amount:::"+getActualAmount());
		Utils.logPrint('I',"txn title:::"+getTransactionTitle());
		Utils.logPrint('I',"tipAmount:::"+tipAmount);
		if(Utils.isLogRequired()){
			if(getPinPadMode()){
				logCatList.append("<b>Mode:PinPad</b>").append(", ").append("Received amount:").append(getSummedAmount());
				txnFlowLogList.append("<b>Mode:PinPad</b>").append(", ").append("Received amount:").append(getSummedAmount());
			}else if(getSpinMode()){
				logCatList.append("Received amount:").append(getSummedAmount());
				txnFlowLogList.append("Received amount:").append(getSummedAmount());
			}
			logCatList.append("Checking screen BasedOnParam").append(", ");
		}

		TipManager.getInstance().getTipDataFromDB(UIAmountEntryScreen.this, dao, new TipPageCallBack() {
            @Override
            public void getData(Object object) {
                Utils.logPrint('I',"object:::"+object);
                Utils.logPrint('I',"click_singleActivity------"+click_singleActivity);

				// Unless the spinAcceptFlag preference is true, the single-navigation guard is
				// reset on every callback, so it only blocks repeat navigation across callbacks
				// while that flag is set.
				if(!preference.getBoolean("spinAcceptFlag",false)) {
					click_singleActivity = false;
				}

				Utils.logPrint('I',"param update:::-----"+click_singleActivity);

                // Cleared at the start of each callback so a previous teardown does not affect
                // this transaction.
                onDestroy_status = false;
                boolean is_fee_removed = false;
                boolean isCityTaxRemoved = false;
				boolean isStateTaxRemoved = false;

                if (Utils.isPinPadSlave(context)) {
                    try {
                        // has() is checked before getBoolean so a missing key reads as false. If a
                        // value is not a boolean, the JSONException leaves that flag and the ones
                        // after it false.
                        if(LocalSpinConnector.spinBuffer!=null) {
                            is_fee_removed = LocalSpinConnector.spinBuffer.has(SpinConstants.feeRemoved) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.feeRemoved);
							isCityTaxRemoved = LocalSpinConnector.spinBuffer.has(SpinConstants.local_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.local_tax_removed);
							isStateTaxRemoved = LocalSpinConnector.spinBuffer.has(SpinConstants.state_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.state_tax_removed);
							Utils.logPrint('E', "ppc-fee--" + is_fee_removed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (object != null) {
                    if (object instanceof Tip) {
                        Tip tipObject = (Tip) object;
                        if (TipManager.getInstance().tipIsAvailable(tipObject)) {
							if(Utils.checkStringValue(tipObject.getTIP_LINE())){
								tipLine = tipObject.getTIP_LINE();
							}

							// The callback may run with context still null, so it falls back to
							// this activity before context is used for logging and intents.
							if(context == null){
								context = UIAmountEntryScreen.this;
							}

							if (Utils.isLogRequired()) {
								logCatList.append("tipIsAvail:true").append(", ");
							}

							// Tip-on-POS takes precedence. Tip-on-paper is checked only when it is
							// false, and when both are false the "no paper" path is used.
							if(TipManager.getInstance().checkTipOnPos(tipObject)){
								if (Utils.isLogRequired()) {
									logCatList.append("checkTipOnPos:true").append(", ");

									if(feeManager != null) {
										logCatList.append("feeIsAvail:").append(feeManager.feeIsAvailable()).append(", ");

										if (Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount())) {
											logCatList.append("fee:").append(UIAmountEntryScreen.getFeeAmount()).append(", ");
										}
									}

									logCatList.append("taxIsAvail:").
											append(TaxManager.getInstance().isTaxEnabled(tipObject)).append(", ");

									if(Utils.isValidAmount(tipAmount)){
										logCatList.append("tip:").append(tipAmount).append(", ");
									}

									new TrackingManager().getInstance(context).insertTxnLog(context,
											logCatList.toString(),
											txnFlowLogList.toString(),
											"TxnAttemptLog", dao);
								}

								// The static tip line is reset to "0" before leaving this screen,
								// so a stale value does not carry into the next screen.
								UIAmountEntryScreen.setTipLine("0");

								// Spin-only mode and pin pad slaves skip the click_singleActivity
								// guard and navigate on every callback; other modes navigate only
								// while the guard is false.
								if((getSpinMode()&&!getPinPadMode()) ||
										Utils.isPinPadSlave(context)) {
									Utils.logPrint('I', "moveToNextScreenTipOnPos-");
									moveToNextScreenTipOnPos(tipObject,tipAmount);
								}else {
									if(!click_singleActivity) {
										click_singleActivity = true;
										Utils.logPrint('I',"click_singleActivity");
										moveToNextScreenTipOnPos(tipObject,tipAmount);
									} else {
										Utils.logPrint('I',"click_singleActivity false");
									}
								}
							}else {
								if (Utils.isLogRequired()) {
									logCatList.append("checkTipOnPaper:").
											append(TipManager.getInstance().checkTipOnPaper(tipObject)).append(", ");

									if(feeManager != null) {
										logCatList.append("feeIsAvail:").append(feeManager.feeIsAvailable()).append(", ");

										if (Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount())) {
											logCatList.append("fee:").append(UIAmountEntryScreen.getFeeAmount()).append(", ");
										}
									}

									logCatList.append("taxIsAvail:").
											append(TaxManager.getInstance().isTaxEnabled(tipObject)).append(", ");

									if(Utils.isValidAmount(tipAmount)){
										logCatList.append("tip:").append(tipAmount).append(", ");
									}

									new TrackingManager().getInstance(context).insertTxnLog(context,
											logCatList.toString(),
											txnFlowLogList.toString(),
											"TxnAttemptLog", dao);
								}

								if(TipManager.getInstance().checkTipOnPaper(tipObject)) {
									if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
										Utils.logPrint('I', "moveToNextPageTipOnPaper");
										moveToNextPageTipOnPaper(tipObject,tipAmount);
									} else {
										if(!click_singleActivity) {
											click_singleActivity = true;
											Utils.logPrint('I',"click_singleActivity");
											moveToNextPageTipOnPaper(tipObject,tipAmount);
										} else {
											Utils.logPrint('I',"click_singleActivity false");
										}
									}
								} else {
									if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
										Utils.logPrint('I', "moveToNextPageTipOnPaperNo");
										moveToNextPageTipOnPaperNo(tipObject,tipAmount);
									} else {
										if(!click_singleActivity) {
											click_singleActivity = true;
											Utils.logPrint('I',"click_singleActivity");
											moveToNextPageTipOnPaperNo(tipObject,tipAmount);
										} else {
											Utils.logPrint('I',"click_singleActivity false");
										}
									}
								}
							}
						} else {
							if (Utils.isLogRequired()) {
								logCatList.append("tipIsAvail:false").append(", ");

								if(feeManager != null) {
									logCatList.append("feeIsAvail:").append(feeManager.feeIsAvailable()).append(", ");

									if (Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount())) {
										logCatList.append("fee:").append(UIAmountEntryScreen.getFeeAmount()).append(", ");
									}
								}

								logCatList.append("taxIsAvail:").
										append(TaxManager.getInstance().isTaxEnabled(tipObject)).append(", ");
							}

							// A tip was entered while tips are disabled, so an error is shown and
							// nothing navigates. Transaction details are cleared only when no
							// reversal is pending (getReversal() is 0).
							if (Utils.isValidAmount(tipAmount)) {

								throwErrorMsgWithPrompt(getString(R.string.tip_disable_content),
										Utils.getEnStringResource(context,R.string.tip_disable_content));

								if (BaseActivity.getReversal() == 0) {
									clearTransactionDetails();
								}
							} else {
								if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
									Utils.logPrint('I', "moveToNextoPageCheckTipDataForSpin");
									moveToNextoPageCheckTipDataForSpin(is_fee_removed,isCityTaxRemoved,isStateTaxRemoved,tipObject);
								}else {
									if(!click_singleActivity) {
										click_singleActivity = true;
										Utils.logPrint('I',"click_singleActivity");
										moveToNextoPageCheckTipDataForSpin(is_fee_removed,isCityTaxRemoved,isStateTaxRemoved,tipObject);
									} else {
										Utils.logPrint('I',"click_singleActivity false");
									}
								}
							}
						}
					} else {
						if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
							Utils.logPrint('I', "moveToNextPageNoTipObject-1");
							moveToNextPageNoTipObject(is_fee_removed);
						}else {
							if(!click_singleActivity) {
								click_singleActivity = true;
								Utils.logPrint('I',"click_singleActivity");
								moveToNextPageNoTipObject(is_fee_removed);
							} else {
								Utils.logPrint('I',"click_singleActivity false");
							}
						}
					}
				} else {
					if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
						Utils.logPrint('I', "moveTocardEntryPageCheckTipDataForSpin-1");
						moveTocardEntryPageCheckTipDataForSpin();
					}else {
						if(!click_singleActivity) {
							click_singleActivity = true;
							Utils.logPrint('I',"click_singleActivity");
							moveTocardEntryPageCheckTipDataForSpin();
						} else {
							Utils.logPrint('I',"click_singleActivity false");
						}
					}
				}
            }
        });
	}

	/**
	 * Used when no tip data is found in the database; goes straight to card entry.
	 */
	private void moveTocardEntryPageCheckTipDataForSpin() {
		Utils.logPrint('I', "moveTocardEntryPageCheckTipDataForSpin- started");
		// Every path from this screen uses request code 2, so result handling cannot tell which
		// screen returned.
		startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
	}

	/**
	 * Used when the loaded data is not a Tip. Only the fee decides whether the breakup screen is
	 * shown.
	 */
	private void moveToNextPageNoTipObject(boolean is_fee_removed) {
		Utils.logPrint('I', "moveToNextPageNoTipObject- started");
		Intent nextIntent;
		// Fee type "5" computes tax with a zero fee and goes straight to card entry, ahead of
		// every other fee check.
		if(feeManager != null &&
				Utils.checkStringValue(feeManager.getFeeType()) &&
				feeManager.getFeeType().equalsIgnoreCase("5")){
			Utils.logPrint('E',"calculateTax 1");
			calculateTaxData(Utils.getDoubleValue(getActualAmount()),0.0,true);
			nextIntent = new Intent(context, UICardPresentScreen.class);
		} else if(((feeManager != null) && feeManager.feeIsAvailable() &&
				!Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()) && (!is_fee_removed)) ||
				(Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()))){

			if((feeManager != null) && feeManager.isTrueCashDiscountEnabled()){
				checkAndSetBaseAmtForTCD();
			}
			nextIntent = new Intent(context, BreakUpActivity.class);
			nextIntent.putExtra("navigation","amountEntryActivity");
		}else{
			nextIntent = new Intent(context, UICardPresentScreen.class);
		}
		startActivityForResult(nextIntent, 2);
	}

	/**
	 * Chooses the next screen when tips are off and no tip amount was entered. The checks run in a
	 * fixed order (type 2, fee type 5, fee type 7, true cash discount, EBT food, EBT cash, then
	 * the rest), and the first match wins.
	 */
	private void moveToNextoPageCheckTipDataForSpin(boolean is_fee_removed, boolean isCityTaxRemoved, boolean stateTaxRemoved, Tip tipObject) {
		Utils.logPrint('I', "moveToNextoPageCheckTipDataForSpin- started");
		if(Utils.isLogRequired()){
			// The attempt log is saved before navigating, so it reflects the state at the moment
			// the next screen is chosen.
			new TrackingManager().getInstance(context).insertTxnLog(context,
					logCatList.toString(),
					txnFlowLogList.toString(),
					"TxnAttemptLog", dao);
		}

		Intent nextIntent;
		String paymentType = "";
		try {
			if(getSpinMode() && LocalSpinConnector.spinBuffer!=null) {
				// paymentType stays "" outside spin mode, when the buffer is null, or when
				// getString throws on a missing key. In those cases both EBT branches are skipped.
				paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
			}
		} catch (Exception e) {
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}

		UIAmountEntryScreen.setTipLine("0");
		// Branch order is priority: a type 2 transaction with a valid fee, tax, cash back or
		// debit-applicable fee wins before fee types 5 and 7 are looked at. Tax counts unless both
		// city and state tax were removed, so removing just one still leads to the breakup screen.
		if(getTransactionType() == 2
				&& (((Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount()))||(TaxManager.getInstance().isTaxEnabled(tipObject) && !(isCityTaxRemoved && stateTaxRemoved)) || isCashBackEnabled()) || ((feeManager != null) && feeManager.feeApplicableForDebit() && !is_fee_removed))) {
			Utils.logPrint('I', "click_singleActivity-1");
			if((feeManager != null) && feeManager.isTrueCashDiscountEnabled()){
				checkAndSetBaseAmtForTCD();
			}
			nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
			nextIntent.putExtra("navigation",
					"amountEntryActivity");
		}else if(feeManager != null &&
				Utils.checkStringValue(feeManager.getFeeType()) &&
				feeManager.getFeeType().equalsIgnoreCase("5")){
			Utils.logPrint('E',"calculateTax 2");
			calculateTaxData(Utils.getDoubleValue(getActualAmount()),0.0,true);
			nextIntent = new Intent(context, UICardPresentScreen.class);
		} else if(feeManager != null &&
				Utils.checkStringValue(feeManager.getFeeType()) &&
				feeManager.getFeeType().equalsIgnoreCase("7")){
			// The price adjustment screen is never opened in spin mode; spin transactions go to
			// the breakup screen instead.
			if((TaxManager.getInstance().canRemoveTax(tipObject) || feeManager.canAdjustPrice()) && !getSpinMode())
			{
				nextIntent = new Intent(context, AdjustPriceActivity.class);
			}
			else
			{
				nextIntent = new Intent(context, BreakUpActivity.class);
			}
		}else if(feeManager != null && feeManager.isTrueCashDiscountEnabled()){
			checkAndSetBaseAmtForTCD();
			if((TaxManager.getInstance().canRemoveTax(tipObject) || feeManager.canAdjustPrice()) && !getSpinMode())
			{
				nextIntent = new Intent(context, AdjustPriceActivity.class);
			}
			else
			{
				nextIntent = new Intent(context, BreakUpActivity.class);
			}
		}else if(Utils.checkStringValue(paymentType) &&
				paymentType.equalsIgnoreCase("EBT_Food")){
			// For EBT food, only fee type "3" shows the breakup screen; any other fee type goes
			// straight to card entry.
			if(feeManager != null &&
					feeManager.getFeeType().equalsIgnoreCase("3")){
				nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
			}else{
				nextIntent = new Intent(context, UICardPresentScreen.class);
			}
		}else if(Utils.checkStringValue(paymentType) &&
				paymentType.equalsIgnoreCase("EBT_Cash")){
			if(feeManager != null && feeManager.isTrueCashDiscountEnabled()){
				// For EBT cash with true cash discount, the cash discount amount is set to the
				// actual amount before the breakup screen.
				setCashDiscAmount(getActualAmount());
			}
			nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
		}else {
			// Transaction type 3 always goes through the breakup screen. The fee-pending condition
			// applies only to types other than 2.
			if(((getTransactionType() != 2) && (feeManager != null) && feeManager.feeIsAvailable() &&
					!Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()) &&
					(!is_fee_removed))
					|| (Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()))
					|| (TaxManager.getInstance().isTaxEnabled(tipObject) && !(isCityTaxRemoved && stateTaxRemoved))
					|| (getTransactionType() == 3)) {

				if(feeManager != null && feeManager.isTrueCashDiscountEnabled()){
					checkAndSetBaseAmtForTCD();
				}
				nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
				nextIntent.putExtra("navigation",
						"amountEntryActivity");
			}else {
				Utils.logPrint('I', "click_singleActivity-3");
				nextIntent = new Intent(context, UICardPresentScreen.class);
			}
		}
		startActivityForResult(nextIntent, 2);
	}


}
