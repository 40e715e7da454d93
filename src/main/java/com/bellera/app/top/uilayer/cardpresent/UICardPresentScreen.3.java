package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import com.pelriren.softpos.SoftPosService;
import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.interfaces.ReceiptDataListener;
import com.pelriren.softpos.interfaces.TransactionListener;
import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.bellera.app.top.R;
import com.bellera.app.top.business.check_bacth.CheckBatchNumber;
import com.bellera.app.top.business.tap_on_phone.d48_extractor.D48Extractor;
import com.bellera.app.top.business.tap_on_phone.host_config.ResponseMessageListener;
import com.bellera.app.top.business.tap_on_phone.host_config.TopTxnManager;
import com.bellera.app.top.business.tap_on_phone.receipt_data.ReceiptData;
import com.bellera.app.top.business.tap_on_phone.receipt_data.ReceiptParser;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.tap_on_phone.dialogs.TxnProgressDialog;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen that runs one tap-on-phone payment through SoftPosService, from card detection to saving
 * the receipt data.
 */
public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

	/**
	 * txnStartTime is set on a successful card read, not on detection; txnEndTime is set once the
	 * receipt and D48 data have been parsed.
	 */
	private long txnStartTime=0, txnEndTime=0;
	/**
	 * Set from the receipt CVM type: "2" gives 2, "1" gives 1, and anything else, including empty,
	 * gives 0.
	 */
	private int SIG_NO_CVM = 0;
	private String summedAmount = "", transactionTitle = "";
	private Activity activity;
	private CountDownTimer cardRemoveCountDown = null;
	private Context context;
	private DAO dao;
	private TxnProgressDialog txnProgressDialog = null;

	/**
	 * When true, a detected card cancels the transaction instead of continuing.
	 */
	private boolean isAlternatePaymentEngaged = false;




	/**
	 * Each UI change in this listener is posted with runOnUiThread, so the callbacks are not
	 * assumed to arrive on the main thread.
	 */
	private void triggerTransaction(SoftPosService softPosService, long txnAmount, TransactionType transactionType,
									int timeOutSec, String extraTlv, Map<String, String> additionalDataMap) {
		// Start the transaction flow
		softPosService.startTransaction(txnAmount, transactionType, timeOutSec, extraTlv, additionalDataMap, activity, new TransactionListener() {

			@Override
			public void onCardDetected() {
				logEvents("Card Detected");
				Utils.logPrint('E', "NFC--onCardDetected--");
				runOnUiThread(() -> {
					if (isAlternatePaymentEngaged) {
						cancelTransaction();
						showErrorLayout("Alternate Payment mode Engaged", true, false);
					} else {
						showCardDetectedLayout();
					}
				});
			}

			@Override
			public void onCardReadSuccess() {
				logEvents("Card Read Success");
				Utils.logPrint('E', "NFC--onCardReadSuccess--");
				runOnUiThread(() -> {
					txnStartTime = System.currentTimeMillis();
					fillAllIndicators();
				});
			}

			@Override
			public void onCardReadFail() {
				updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopCardReadFail]</span></b><br>", getResources().getString(R.string.tap_read_fail));
				Utils.logPrint('E', "NFC--onCardReadFail--");
				runOnUiThread(() -> {
					// Restarting the tap-ready countdown lets the customer tap again after a
					// failed read.
					startTapReadyCountDownTimer();
					closeProgress();
					showErrorLayout(getResources().getString(R.string.tap_read_fail),false,false);
				});
			}

			@Override
			public void onGoOnline(CardType cardType) {
				logEvents("Transaction proceed to Online");
				Utils.logPrint('E', "NFC--onGoOnline--");
				runOnUiThread(() -> {
					// Both timers stop before the host is contacted so the screen cannot time out
					// while the online request is pending.
					stopTapReadyCountDownTimer(false);
					stopScreenTimeOutThread();
					showTxnProgress(getResources().getString(R.string.tap_sending), getResources().getString(R.string.please_wait_msg), true);
				});
			}

			@Override
			public void onPlaySound(BeepType beepType) {
				final boolean isSuccess = CardTapManager.isSuccessBeep(beepType);
				logEvents("Transaction Beep Status:".concat(isSuccess ? "-SUCCESS-" : "-FAIL-"));
				runOnUiThread(() -> playCardBeepTone(isSuccess));
			}

			@Override
			public void onCompleted(TransactionResult transactionResult) {
				logEvents("Transaction Completed");
				Utils.logPrint('E', "NFC--onCompleted--");
				// The response is handled on the callback thread. The progress text then changes
				// only if the dialog is still showing.
				handleTapResponse(transactionResult,softPosService);
				runOnUiThread(()-> updateProgress(getResources().getString(R.string.tap_receiving), getResources().getString(R.string.please_wait_msg), true));

			}

			@Override
			public void onTimeout() {
				updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTimeOut]</span></b><br>", getResources().getString(R.string.tap_time_out));
				Utils.logPrint('E', "NFC--onTimeout--");
				runOnUiThread(() -> {
					cancelTransaction();
					closeProgress();
					showErrorLayout(getResources().getString(R.string.tap_time_out),true,false);
				});
			}

			@Override
			public void onStartTransactionError(SoftPosError softPosError) {
				stopTapReadyCountDownTimer(false);
				printSoftPosErrorLogs("NFC--onStartTransactionError--", softPosError);
				String errorMessage = softPosError.getErrorMessage();
				int errorCode = softPosError.getErrorCode();
				// An empty SDK message falls back to the generic failure text.
				if (!Utils.checkStringValue(errorMessage)) {
					errorMessage = getResources().getString(R.string.tap_trans_fail);
				}
				cancelTransaction();
				// Error code 105 re-initialises the tap manager and closes progress without
				// showing an error layout. Every other code shows the message.
				if (errorCode == 105) {
					initCardTapManger(true);
					runOnUiThread(UICardPresentScreen.this::closeProgress);
				} else {
					updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", "Code-" + errorCode + "-Msg-" + errorMessage);
					String finalErrorMessage = errorMessage;
					runOnUiThread(() -> {
						closeProgress();
						showErrorLayout(finalErrorMessage, true, false);
					});
				}
			}

			@Override
			public void onCardStillExists() {
				logEvents("Card Still Exits");
				Utils.logPrint('E', "NFC--onCardStillExists--");
			}

			@Override
			public void onCardRemoved() {
				logEvents("Card Removed");
				Utils.logPrint('E', "NFC--onCardRemoved--");
				// A removal before the timer finishes stops the "move card" prompt from appearing.
				runOnUiThread(UICardPresentScreen.this::stopCardRemoveCountDownTimer);
			}
		});
	}



	private void startCardRemoveCountDownTimer() {
		try {
			// The total is 1500 ms with a 1000 ms interval, so there is roughly one tick before
			// onFinish shows the "move card" progress.
			cardRemoveCountDown = new CountDownTimer(1500, 1000) {
				public void onTick(long millisUntilFinished) {
					Utils.logPrint('E', "CardRemoveCountDown-" + millisUntilFinished);
				}

				public void onFinish() {
					Utils.logPrint('E', "CardRemoveCountDown-FINISHED");
					showTxnProgress(getResources().getString(R.string.tap_card_read_success), getResources().getString(R.string.tap_move_card), false);
				}
			}.start();
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}

	private void stopCardRemoveCountDownTimer() {
		try {
			if (cardRemoveCountDown != null) {
				cardRemoveCountDown.cancel();
				// Nulling the field makes repeated stop calls no-ops.
				cardRemoveCountDown = null;
			}
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}

	private void handleTapResponse(TransactionResult transactionResult, SoftPosService softPosService) {
		TopTxnManager topTxnManager = new TopTxnManager();
		try {
			Utils.logPrint('E', "NFC--getTransactionId--" + transactionResult.getTransactionId());
			Utils.logPrint('E', "NFC--getRefusalCode--" + transactionResult.getRefusalCode());
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopRefusalCode]</span></b><br>", "Transaction Refusal Code:"+transactionResult.getRefusalCode());
			Gson gson = new Gson();
			String transactionResultJson = gson.toJson(transactionResult);
			Utils.logPrint('E', "transactionResult--" + transactionResultJson);
			logEvents("transactionResult:"+transactionResultJson);
			// Approval goes on to fetch receipt data. Decline and dialog outcomes cancel the
			// transaction and drop the SoftPosService reference before touching the UI.
			topTxnManager.getResponseStatus(transactionResult, new ResponseMessageListener() {
				@Override
				public void onApproved() {
					getReceiptData(transactionResult,softPosService);
				}


				@Override
				public void onDeclineMessage(String declineMessage) {
					Utils.logPrint('E', "NFC--declineMessage--" + declineMessage);
					cancelTransaction();
					setSoftPosService(null);
					runOnUiThread(() -> {
						closeProgress();
						intentToDeclinePage(declineMessage);
					});
				}

				@Override
				public void onShowDialog(String errorMessage) {
					cancelTransaction();
					setSoftPosService(null);
					runOnUiThread(() -> {
						closeProgress();
						showErrorLayout(errorMessage,true,false);
					});
				}


			});
		} catch (Exception e) {
			// The screen timeout was stopped when the transaction went online, so it is restarted
			// when handling fails.
			startScreenTimeOutThread();
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", e.getMessage());
			Utils.logPrint('E', Utils.stackTraceToString(e));
			closeProgress();
		} finally {
			// This runs whether or not getResponseStatus threw, so the integrator response is
			// always formed.
			topTxnManager.formResponseObjectForIntegrator(transactionResult);
		}
	}

	private void getReceiptData(TransactionResult transactionResult,SoftPosService softPosService) {
		try {
			// These values are stored before the receipt fetch. insertTransaction later overwrites
			// the transaction ID with the D48 UID.
			setTransactionID(transactionResult.getTransactionId());
			setRSPCode(transactionResult.getRefusalCode());
			logEvents("Transaction Fetch Receipt Data:-TXN-ID-"+transactionResult.getTransactionId());
			// Administrative transactions skip the receipt request and are saved from an empty
			// receipt map.
			if (BaseActivity.isAdministrativeTransaction()) {
				HashMap<String, String> administrativeReceiptDataMap = new HashMap<>();
				extractReceiptData(administrativeReceiptDataMap, transactionResult);
			} else {
				getReceiptDataBasedOnTxnType(transactionResult, softPosService);
			}

		} catch (Exception e) {
			startScreenTimeOutThread();
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", e.getMessage());
			Utils.logPrint('E', Utils.stackTraceToString(e));
			closeProgress();
		}
	}

	private void getReceiptDataBasedOnTxnType(TransactionResult transactionResult, SoftPosService softPosService) {
		try {
			// The match is case-insensitive. Any title other than REFUND or PRE-AUTH, including an
			// empty one, is fetched as a sale.
			if (transactionTitle.equalsIgnoreCase("REFUND")) {
				logEvents("Transaction Fetch Refund Receipt Data");
				softPosService.getReceiptData(transactionResult.getTransactionId(), TransactionType.REFUND, getReceiptDataListener(transactionResult));
			} else if (transactionTitle.equalsIgnoreCase("PRE-AUTH")) {
				logEvents("Transaction Fetch PreAuth Receipt Data");
				// Pre-auth passes a literal code string instead of a TransactionType constant.
				softPosService.getReceiptData(transactionResult.getTransactionId(), "0600", getReceiptDataListener(transactionResult));
			} else {
				logEvents("Transaction Fetch Sale Receipt Data");
				softPosService.getReceiptData(transactionResult.getTransactionId(), TransactionType.SALE, getReceiptDataListener(transactionResult));
			}
		} catch (Exception e) {
			startScreenTimeOutThread();
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", e.getMessage());
			Utils.logPrint('E', Utils.stackTraceToString(e));
			closeProgress();
		}
	}

	private ReceiptDataListener getReceiptDataListener(TransactionResult transactionResult) {
		return new ReceiptDataListener() {
			@Override
			public void onGetReceiptData(HashMap<String, String> onSuccessReceiptDataMap) {
				extractReceiptData(onSuccessReceiptDataMap, transactionResult);
			}

			@Override
			public void onGetReceiptDataError(SoftPosError softPosError) {
				printSoftPosErrorLogs("NFC--onGetReceiptDataError--", softPosError);
				String errorCode = String.valueOf(softPosError.getErrorCode());
				String errorMessage = softPosError.getErrorMessage();
				if (!Utils.checkStringValue(errorMessage)) {
					errorMessage = getResources().getString(R.string.tap_trans_fail);
				}
				updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopReceiptData]</span></b><br>", "Code-" + errorCode + "-Msg-" + errorMessage);
				String finalErrorMessage = errorMessage;
				runOnUiThread(() -> {
					closeProgress();
					// A failed receipt fetch goes to the decline page, even though the host
					// already approved.
					intentToDeclinePage(finalErrorMessage);
				});
			}
		};
	}

	private void extractReceiptData(HashMap<String, String> onSuccessReceiptDataMap, TransactionResult transactionResult) {
		Utils.logPrint('E', "NFC--onGetReceiptData--");
		logEvents("Transaction Inserted to Room DB");
		// Receipt data is saved only inside the D48 callback, after the D48 map is available.
		new D48Extractor().extractMessage(transactionResult, d48ResponseDataMap -> {
			printHashMap(d48ResponseDataMap);
			insertTransaction(onSuccessReceiptDataMap, d48ResponseDataMap);
		});
	}

	private void printHashMap(HashMap<String, String> hashMap) {
		StringBuilder d48LogData = new StringBuilder();
		// HashMap gives no key order, so the logged order can vary between runs.
		for (String key : hashMap.keySet()) {
			String value = hashMap.get(key);
			d48LogData.append("-key:").append(key).append("-value:").append(value);
		}
		logEvents("Transaction Response D48 message-" + d48LogData.toString());
	}


	private void showTxnProgress(String title, String message, boolean isRetry) {
		// The dialog is created only once. Later calls only update its text.
		if (txnProgressDialog == null) {
			txnProgressDialog = new TxnProgressDialog(context, dao);
			txnProgressDialog.initDialog();
			txnProgressDialog.setDescription(title, message, isRetry);
		} else {
			updateProgress(title, message, isRetry);
		}
	}

	private void updateProgress(String title, String message, boolean isRetry) {
		if (txnProgressDialog != null && txnProgressDialog.isShowing()) {
			txnProgressDialog.setDescription(title, message, isRetry);
		}
	}

	private void closeProgress() {
		if (txnProgressDialog != null && txnProgressDialog.isShowing()) {
			txnProgressDialog.closeProgressDialog();
			// The reference is cleared only if the dialog is showing. A dialog that exists but is
			// hidden is kept, and updateProgress skips it.
			txnProgressDialog = null;
		}
	}

	private void insertTransaction(HashMap<String, String> receiptHashMap, HashMap<String, String> d48HashMap) {
		// Parsing and saving run on a new single-thread executor, off the UI thread. Fields such
		// as txnEndTime and SIG_NO_CVM are therefore written from that thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ReceiptParser receiptParser = new ReceiptParser();
				ReceiptData receiptData = receiptParser.getReceiptData(receiptHashMap);

				String amount = receiptData.getAmount();
				amount = Utils.getAmountFormat(amount);
				Utils.logPrint('E', "D48Amount::" + amount);

				String responseMessage = d48HashMap.get("RTX");
				String batchNumber = d48HashMap.get("BAT");
				String transactionID = d48HashMap.get("UID");
				String invoiceNumber = d48HashMap.get("INV");
				String cardType = d48HashMap.get("BRD");
				String partialApprovalAmount = d48HashMap.get("PMT");
				String truCashOffAmount = d48HashMap.get("FEE");
				String maskeddransactionPan = d48HashMap.get("TCN");

				Utils.logPrint('E', "responseMessage::" + responseMessage);
				Utils.logPrint('E', "batchNumber::" + batchNumber);
				Utils.logPrint('E', "txnId::" + transactionID);
				Utils.logPrint('E', "invoiceNumber::" + invoiceNumber);
				Utils.logPrint('E', "partialAmount::" + partialApprovalAmount);
				Utils.logPrint('E', "feeTag::" + truCashOffAmount);
				// A partial approval needs a non-empty PMT value and RTX equal to "PARTIAL
				// APPROVAL" in any case. The formatted PMT becomes the due amount, and the receipt
				// amount becomes the approved amount.
				if (Utils.checkStringValue(partialApprovalAmount) && Utils.checkStringValue(responseMessage)
						&& responseMessage.equalsIgnoreCase("PARTIAL APPROVAL")) {
					partialApprovalAmount = Utils.getAmountFormat(partialApprovalAmount);
					setDueAmnt(partialApprovalAmount);
					setApprovedAmnt(amount);
					Utils.logPrint('E', "formattedPartialAmount::" + partialApprovalAmount);
				}


				setUnMaskedPan(maskeddransactionPan);
				setTransactionID(transactionID);
				setTxnId(transactionID);
				// The RRN comes from the receipt's transaction ID, not from the D48 UID.
				setRRNCode(receiptData.getTransactionId());
				setAppCode(receiptData.getAuthorisationNumber());
				setCardType(cardType);
				setInvoiceNumber(invoiceNumber);
				setCardMaskPan(receiptData.getMaskedPAN());
				setCardLast4digits(receiptData.getCardLast4Digits());
				setTransactionMode("3");

				setNetWorkMode(new ConnectivityListener().getConnectivityInstance(context));
				TopTxnManager topTxnManager = new TopTxnManager();
				// The FEE value from D48 decides whether the surcharge was dropped and is also
				// stored as the true-cash fee amount.
				boolean isRemoveTrueCashDiscount = topTxnManager.isSurchargeRemoved(truCashOffAmount);
				topTxnManager.setTrueCashDisFeeAmount(truCashOffAmount);
				if (isRemoveTrueCashDiscount) {
					// Without a custom label, the message reads, for example, "APPROVED Surcharge
					// not added for this txn" when RTX is "APPROVED".
					String feeName = "Surcharge";
					if (Utils.checkStringValue(getFeeLabel())) {
						feeName = getFeeLabel();
					}
					feeName = feeName + " not added for this txn";
					BreakUpManager breakUpManager = BreakUpManager.getInstance();
					// The summed and actual amounts fall back to the breakup total without the
					// fee, and the fee amount and label are cleared.
					String txnActualAmount = breakUpManager.prepareDisplayAmount(breakUpManager.getTotalWithOutFee());
					setSummedAmount(txnActualAmount);
					setActualAmount(txnActualAmount);
					setFeeAmount("");
					setCustomFeeLabel("");
					setDisplayMsg(responseMessage + " " + feeName);
					setRspMsg(getDisplayMsg() + " " + feeName);
					summedAmount = getSummedAmount();
				} else {
					setDisplayMsg(responseMessage);
				}

				// The batch number is formatted before it is compared and stored by
				// CheckBatchNumber.
				batchNumber = getFormattedBatchNumber(batchNumber);
				Utils.logPrint('E', "formattedBatchNumber::" + batchNumber);
				final String finalBatchNumber = batchNumber;
				CheckBatchNumber checkBatchNumber = new CheckBatchNumber(context, dao, finalBatchNumber);
				checkBatchNumber.updateBatchNumber();

				StringBuilder receiptLogData = new StringBuilder();

				for (String key : receiptHashMap.keySet()) {
					String value = receiptHashMap.get(key);
					receiptLogData.append("-key:").append(key).append("-value:").append(value).append("\n");
				}
				logEvents("onSuccessReceiptData:" + receiptLogData);
				Utils.logPrint('E', "receiptHashMap::" + receiptLogData);

				txnEndTime = (System.currentTimeMillis());
				getTransactionID();
				String cvmType = receiptData.getCvmType();
				Utils.logPrint('I',"cvm type:"+cvmType);
				if(Utils.checkStringValue(cvmType)){
					// CVM type "2" sets pin mode "1". Every other value, including empty, sets pin
					// mode "0".
					if(cvmType.equalsIgnoreCase("2")){
						SIG_NO_CVM = 2;
						setPinMode("1");
					}
					else if(cvmType.equalsIgnoreCase("1")){
						SIG_NO_CVM = 1;
						setPinMode("0");
					}else{
						SIG_NO_CVM = 0;
						setPinMode("0");
					}
				}else{
					SIG_NO_CVM = 0;
					setPinMode("0");
				}

				// This runs last so the fee-removal alert sees every field set above.
				checkFeeRemoveAlert();
			}




		});
	}



}
