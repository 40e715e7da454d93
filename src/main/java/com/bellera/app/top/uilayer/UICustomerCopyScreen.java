package com.bellera.app.top.uilayer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.FeelHelper;
import com.bellera.app.top.business.models.LastTxnTable;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.printer.PrintDataParserClass;
import com.bellera.app.top.device.printer.PrintItemsList;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.tap_on_phone.visa_branding.BrandingInterface;
import com.bellera.app.top.device.tap_on_phone.visa_branding.VisaBranding;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.uilayer.custom_view.video_player.UniversalVideoView;
import com.bellera.app.top.uilayer.dialogs.PasswordActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.survey.SurveyActivity;
import com.bellera.app.top.uilayer.survey.SurveyManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.ui_noreceipt.UIEmailReceiptActivity;
import com.bellera.app.top.uilayer.ui_noreceipt.UISMSReceiptActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.IScreenTimerListener;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UICustomerCopyScreen extends BaseActivity implements MyCallback {

	public static StringBuilder logCatList = new StringBuilder();
	public static StringBuilder txnFlowLogList = new StringBuilder();
	public static boolean CARD_REMOVE_STS;
	public static boolean cardRemove;
	public static String deviceModel;
	public static boolean print_flag = false;
	public boolean click_button = false;
	private String strValue = "";
	private boolean retialize_object = false;
	private Thread printingThread = null;
	CommonAppPreference preference;
	private AppDatabase database = null;
	private DAO dao = null;
	private String formattedAmount = null;
	private String cardLast4Digits = null;
	private String cardType = null;
	private String signatureFilePath = null;
	String rawAmount = null;
	boolean spinMode = false;
	Boolean noSentResToCustomSpin = false;
	private AppCompatTextView amountTxtView;
	private AppCompatTextView textViewCardNum;
	private AppCompatTextView textViewInvoiceNum;
	private AppCompatImageView cardImage,isoLogoImgView;
	private AppCompatTextView textViewPoints;
	private CardView cardViewSms;
	private CardView cardViewEmail;
	private CardView cardViewPrint;
	private AppCompatTextView toolBarTitleTxt;
	private CardView cardViewNoReceipt;
	private Context context;
	AsyncTask objectTask;
	private ValueAdd valueAdd;
	private JSONObject spinBuffer;
	private CheckCardAsyncTask checkCardAsyncTask;
	TrackingManager trackingManager;
	LocalSpinConnector localSpinConnector;
	SeperatorTextView seperatorTextView;
	MyThread th;
	ScreenTimer screenTimer;
	PrintReceipt printReceipt_obj;
	WeakReference<PrintReceipt> printReceipt;
	private Receipt receipt;
	private SheetLoader sheetLoader;
	private AppCompatImageView confettiImageView = null;
	private AppCompatImageView successImageView = null;
	private AppCompatImageView treeImageView = null;
	int uicount = 0;
	boolean isCCEnabled;
	private AppCompatTextView approvalMessageTxt;
	private LinearLayout qrCodeApprovalLinear;
	private AppCompatTextView waitMessage;
	private LinearLayout printOptionLinear;
	private SeperatorTextView promptTxt;
	private AppCompatButton doneButton;
	boolean isCustomerCopySelected = false;
	private boolean isSMSSelected = false;
	private boolean isEmailSelected = false;
	private boolean isSurveyIntentCalled = false;
	private VisaBranding visaBranding = null;
	private boolean isActivtyForeGround;

	@Override
	protected boolean supportsTabletRotatableLayouts() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.logPrint('I', "deleteReversalTxn Customer copy onCreate");

		FeelHelper.getFeelPreference(this, "Bold");
		try {
			setContentView(R.layout.activity_customer_copy);
		}catch (Exception e){
			Utils.logPrint('E', "Exception:"+e.getMessage());
		}
		Utils.isDoneButtonenabled = false;
		Utils.isEmailButtonenabled = false;
		Utils.isNoReceiptenabled = false;
		Utils.isSMSButtonenabled = false;
		Utils.isViewPrintButtonenabled = false;
		logCatList = new StringBuilder();
		txnFlowLogList = new StringBuilder();
		if (Utils.isLogRequired()) {
			logCatList.append("<br><b><span style=\"color: #46A748\";>[CustomercopyScreen]</span></b><br>").append(TrackingManager.getLogDateTime());

			txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[CustomercopyScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
		}
		trackingManager = new TrackingManager();
		context = this;

		print_flag = false;
		click_button = false;
		retialize_object = false;
		Constants.CARD_ENTRY_SCREEN = false;
		preference = new CommonAppPreference(getApplicationContext());
		preference.putBoolean("isTxnCompleted", true);
		try {
			initialiseDB();
			initializeDatabasesInBackground();
			Utils.logPrint('I', "step 3 END");
			initLayoutId();
			loadReceiptInBackground();
			cardViewSms.setOnClickListener(v -> {
				if (!Utils.isSMSButtonenabled) {
					Utils.isSMSButtonenabled = true;
					logCatList.append("user clicked SMS Button").append(", ");
					txnFlowLogList.append("user clicked SMS Button").append(", ");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!click_button) {
								click_button = true;

								if (!print_flag) {
									processSms();
								}
							}
						}
					});
				}
				});

			cardViewEmail.setOnClickListener(v -> {
				if (!Utils.isEmailButtonenabled) {
					Utils.isEmailButtonenabled = true;
					logCatList.append("user clicked Email Button").append(", ");
					txnFlowLogList.append("user clicked Email Button").append(", ");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!click_button) {
								click_button = true;

								if (!print_flag) {
									processEmail();
								}
							}
						}
					});
				}
			});

			cardViewNoReceipt.setOnClickListener(v -> {
				if (!Utils.isNoReceiptenabled) {
					Utils.isNoReceiptenabled = true;
					logCatList.append("user clicked noreceipt Button").append(", ");
					txnFlowLogList.append("user clicked noreceipt Button").append(", ");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!click_button) {
								click_button = true;

								if (!print_flag) {
									if (BaseActivity.getTransactionType() != 4) {
										if (!CARD_REMOVE_STS) {
											if (Constants.SWIPE_MODE.equals("2")) {
												chipcardTask chipcardTask = new chipcardTask(false);
												Integer result = chipcardTask.doInBackground();
												Utils.logPrint('I', "card status" + result);
												if (result == 0) {
													checkRemoveCard("NR");
												} else {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															checkSurveyAndClose(1);
														}
													});
												}
											} else {
												checkSurveyAndClose(1);
											}
										} else {
											checkSurveyAndClose(1);
										}
									} else {
										checkSurveyAndClose(1);
									}


								}
							}
						}
					});
				}
			});

			cardViewPrint.setOnClickListener(v -> {
				if (!Utils.isViewPrintButtonenabled) {
					Utils.isViewPrintButtonenabled = true;
					logCatList.append("user clicked print Button").append(", ");
					txnFlowLogList.append("user clicked print Button").append(", ");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!click_button) {
								click_button = true;

								if (!print_flag) {
									processCustomerCopyPrint();
								}
							}
						}
					});
				}
			});

			doneButton.setOnClickListener(v -> {
				if (!Utils.isDoneButtonenabled) {
					Utils.isDoneButtonenabled = true;
					logCatList.append("user clicked done Button").append(", ");
					txnFlowLogList.append("user clicked done Button").append(", ");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!click_button) {
								click_button = true;
								if (BaseActivity.getTransactionType() != 4) {
									if (!CARD_REMOVE_STS) {
										if (Constants.SWIPE_MODE.equals("2")) {
											chipcardTask chipcardTask = new chipcardTask(false);
											Integer result = chipcardTask.doInBackground();
											logCatList.append("User Removed the card").append(", ");
											txnFlowLogList.append("User Removed the card").append(", ");
											Utils.logPrint('I', "card status" + result);
											if (result == 0) {
												checkRemoveCard("NR");
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														checkSurveyAndClose(1);
													}
												});
											}
										} else {
											checkSurveyAndClose(1);
										}
									} else {
										checkSurveyAndClose(1);
									}
								} else {
									checkSurveyAndClose(1);
								}
							}
						}
					});
				}
				});
		} catch (Exception e) {
			Utils.logPrint('I', "deleteReversalTxn Exception");
			getFetchCurrentTxn();
		}
	}

	private void processCustomerCopyPrint() {
		if (Constants.bitmap == null && Utils.checkStringValue(signatureFilePath)) {
			Constants.bitmap = InternalStorageManager.getInstance().loadBitMapFromImage(signatureFilePath);
		}
		if (getPinPadMode() && !Utils.isPinPadMaster(Utils.getModel(),getApplicationContext())) {
			try {
				LocalSpinConnector.spinBuffer.put("PrintCustCopy", "2");
				checkSurveyAndClose(1);
			} catch (Exception e) {
				Utils.logPrint('E',"" + e.getMessage());
			}
		} else {
			stopScreenTimeOutThread();
			Utils.logPrint('E', "multiple click customercopy");
			if(!isCustomerCopySelected) {
				isCustomerCopySelected = true;
				intPrint("CUSTOMER_COPY");
			}
		}
	}

	private void processEmail() {

		if (getTransactionType() != 4) {
			if (!CARD_REMOVE_STS) {
				chipcardTask chipcardTask = new chipcardTask(false);
				Integer result = chipcardTask.doInBackground();
				if (result == 0) {
					checkRemoveCard("EMAIL");
				} else {
					stopScreenTimeOutThread();
					moveToEmailReceiptScreen();
				}
			} else {
				stopScreenTimeOutThread();
				moveToEmailReceiptScreen();
			}
		} else {
			stopScreenTimeOutThread();
			moveToEmailReceiptScreen();
		}



	}

	private void processSms() {
		if (getTransactionType() != 4) {
			if (!CARD_REMOVE_STS) {
				chipcardTask chipcardTask = new chipcardTask(false);
				Integer result = chipcardTask.doInBackground();
				if (result == 0) {
					checkRemoveCard("SMS");
				} else {
					stopScreenTimeOutThread();
					moveToSMSReceiptScreen();
				}
			} else {

				stopScreenTimeOutThread();
				moveToSMSReceiptScreen();
			}
		} else {
			stopScreenTimeOutThread();
			moveToSMSReceiptScreen();
		}
	}

	public void checkNullBuffer() {
		Utils.logPrint('I', "deleteReversalTxn getSpinType" + getSpinType());
		if (getSpinType() == null) {
			retialize_object = true;
			if (preference.getString("SPIN_MODE", "")
					.equalsIgnoreCase("1") ||
					preference.getString("SPIN_MODE", "")
							.equalsIgnoreCase("2")) {
				Utils.logPrint('I', "deleteReversalTxn enable spin mode if part");
				logCatList.append("deleteReversalTxn enable spin mode if condition loop").append(", ");
				initiaGlobalTransactionDetails();
				setSpinMode(true);
				setSpinType(preference.getString("SPIN_MODE", ""));
			} else {
				Utils.logPrint('I',"deleteReversalTxn spinpin getSpinMode else part" + Constants.RRN_LAST_XTN);
				logCatList.append("deleteReversalTxn enable spin mode else condition loop").append(", ");
				initiaGlobalTransactionDetails();
				setSpinMode(false);
				setSpinType(preference.getString("SPIN_MODE", ""));
			}
			if (preference.getString("TYP_INTG","").equalsIgnoreCase("2")) {
				setPinPadEnabled(true);
				setPinPadMode(preference.getBoolean("securePairFlag",false));
			} else {
				setPinPadEnabled(false);
				setPinPadMode(false);
			}
			logCatList.append("customer copy: check buffer in spin mode").append(", ");
			setSpinIp(Utils.getIpAddress(getApplicationContext()));
			setSpinRegId(preference.getString("REG_ID", ""));
		}
		if (retialize_object) {
			retialize_object = false;
			// getFetchCurrentTxn reloads the transaction and calls checkNullBuffer again.
			getFetchCurrentTxn();
		} else {
			Utils.logPrint('I', "deleteReversalTxn step initValueAddDB END");
			logCatList.append("deleteReversalTxn step initValueAddDB END").append(", ");

			setFormattedAmountBasedOnTitle();

			Utils.logPrint('I', "deleteReversalTxn step initValueAddDB formattedAmount" + formattedAmount);
			logCatList.append("deleteReversalTxn step initValueAddDB").append(", ");
			if (formattedAmount.isEmpty()) {
				// getFetchCurrentTxn reloads the transaction and calls checkNullBuffer again.
				getFetchCurrentTxn();
			} else {
				initializeViews();
				Utils.logPrint('I', "step 4 END");
				logCatList.append("initializeViews").append(", ");

				getTransactionDetails();
				logCatList.append("details").append(", ");
				Utils.logPrint('I', "step 5 END");

				checkAndAdaptToTransactionMode();
				logCatList.append("adopt txn mode").append(", ");
				Utils.logPrint('I', "step 6 END");

				getAndUpdateCardNum();
				logCatList.append("update details").append(", ");
				Utils.logPrint('I', "deleteReversalTxn step 7 END");

				initValueAddDB();
				Utils.logPrint('I', "step 8 END");
				logCatList.append("fetch db").append(", ");

				Utils.logPrint('I', "deleteReversalTxn step initValueAddDB END");
			}
		}
	}

	private void setFormattedAmountBasedOnTitle() {
		if(getTransactionTitle().equalsIgnoreCase("EBT BALANCE INQUIRY")){
			if(Utils.checkStringValue(getCashAdvance())){
				formattedAmount = getBalanceAmnt();
			}else{
				formattedAmount = getEbtCashBalance();
			}
		}else{
			formattedAmount = getApprovedAmnt();
		}

		if (!Utils.checkStringValue(formattedAmount)) {
			formattedAmount = getSummedAmount();
		}

		if (!Utils.checkStringValue(formattedAmount)) {
			formattedAmount = getActualAmount();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		isActivtyForeGround = true;
		click_button = false;
		Utils.isDoneButtonenabled = false;
		Utils.isEmailButtonenabled = false;
		Utils.isNoReceiptenabled = false;
		Utils.isSMSButtonenabled = false;
		Utils.isViewPrintButtonenabled = false;
		Utils.logPrint('I', "UICustomer Copy onResume");
		if (preference != null) {
			preference.putString("preViousTxnStatus", "0");
			preference.putString("preViousTxnAmount", "");
			preference.putString("preViousTxnCardNo", "");
			preference.putString("preViousTxnTraceno", "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivtyForeGround = false;
		if(visaBranding != null){
			visaBranding.pauseBrandingPlayer();
		}
	}


	private void preparePrinterSetUp() {
		if (getTxnCode() == 6) {
			preference.clearTxnPreferenceData();
			if(getPinPadMode()){
				if(Utils.isPinPadMaster(Utils.getModel(),getApplicationContext())) {
					Utils.logPrint('I', "pinpad intPrint 4----");
					spinMode = false;
					intPrint("MERCHANT_COPY");
				}else{
					Utils.logPrint('I', "pinpad else  5----");
					setCustomerCopyOptions();
					restartScreenTimeOutThread();
				}
			}else if (getSpinMode()) {
				Utils.logPrint('I',"spin else  6----");
				noSentResToCustomSpin = true;
				spinBuffer = LocalSpinConnector.spinBuffer;
				strValue = localSpinConnector.sendResponseExtn(this);
				logCatList.append(strValue + " Customer copy Spin else loop").append(", ");
				txnFlowLogList.append(strValue + " Customer copy Spin else loop").append(", ");
				trackingManager.getInstance(this).updateTxnSuccessLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);

				restartScreenTimeOutThread();
			}
		} else {
			try {
				if (getPinPadMode()) {
					preference.clearTxnPreferenceData();
					if(Utils.isPinPadMaster(Utils.getModel(),getApplicationContext())) {
						spinMode = false;
						logCatList.append("PinPad Mode: Print Merchant Copy start init").append(", ");
						intPrint("MERCHANT_COPY");
					}else{
						logCatList.append("delete log method in spin buffer").append(", ");
						setCustomerCopyOptions();
						checkOneCCOptionSelected(false);
					}
				} else if (getSpinMode()) {
					Utils.logPrint('I',"deleteReversalTxn LocalSpinConnector.spinBuffer:::" + LocalSpinConnector.spinBuffer);
					if (LocalSpinConnector.spinBuffer != null) {
						Utils.logPrint('I',"processResponse:cc:");
						noSentResToCustomSpin = true;
						spinBuffer = LocalSpinConnector.spinBuffer;
						strValue = localSpinConnector.sendResponseExtn(this);
						spinMode = true;

						if (LocalSpinConnector.spinBuffer.has(SpinConstants.printReceipt)) {
							int printReceiptVal = -1;
							switch (LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt)) {
								case "No":
									printReceiptVal = 0;
									break;
								case "Merchant":
									printReceiptVal = 1;
									break;
								case "Both":
									printReceiptVal = 2;
									break;
								case "Customer":
									printReceiptVal = 3;
									break;
							}
							switch (printReceiptVal) {
								case 0:
									preference.clearTxnPreferenceData();
									Utils.logPrint('I',"PRINT_RECEIPT_NO");
									if(Utils.isLogRequired()) {
										logCatList.append(" Print receipt no").append(", ");
										txnFlowLogList.append(" Print receipt no").append(", ");
									}
									ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
									restartScreenTimeOutThread();
									break;
								case 1:
									setCustomerCopyOptions();
									intPrint("MERCHANT_COPY");
									{

										logCatList.append(" Print receipt merchant copy").append(", ");
										txnFlowLogList.append(" Print receipt merchant copy").append(", ");
									}
									break;
								case 2:
									setCustomerCopyOptions();
									intPrint("MERCHANT_COPY");
									logCatList.append(" Print receipt both").append(", ");
									txnFlowLogList.append(" Print receipt both").append(", ");
									break;
								case 3:
									preference.clearTxnPreferenceData();
									setCustomerCopyOptions();
										Utils.logPrint('I',"PRINT_RECEIPT_CUST");
										logCatList.append(" Print receipt customer copy").append(", ");
										txnFlowLogList.append(" Print receipt customer copy").append(", ");
										checkOneCCOptionSelected(false);
									break;
								default:
									preference.clearTxnPreferenceData();
									Utils.logPrint('I',"default");
									ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
									restartScreenTimeOutThread();
									break;
							}
						} else {
							Utils.logPrint('I',"intPrint 1----");
							intPrint("MERCHANT_COPY");
						}
					} else {
						Utils.logPrint('I',"intPrint 2----");
						spinMode = false;
						intPrint("MERCHANT_COPY");
					}
				} else {
					Utils.logPrint('I',"intPrint 3----");
					spinMode = false;
					intPrint("MERCHANT_COPY");
				}
			} catch (Exception e) {
				Utils.logPrint('E',Utils.stackTraceToString(e));
			} catch (Error e) {
				Utils.logPrint('E',Utils.stackTraceToString(e));
			}

		}

	}

	private void setCustomerCopyOptions() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (receipt != null) {
					adaptUIBasedOnParams(receipt, Utils.getModel());

				} else {
					if(!Utils.isPinPadSlave(getApplicationContext())) {
						handleErrorCase(2001);
					}
				}
			}
		});

	}

	private void loadReceiptInBackground() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					receipt = dao.getReceipt();
					BaseActivity.setReceiptObject(receipt);

				}
			}).start();
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}


	private void setHeaderData() {
		if (getSpinMode()) {
			if (BaseActivity.getReceiptObject() != null) {
				Utils.logPrint('E', "setHeaderData IF");
				receipt = BaseActivity.getReceiptObject();
				if (receipt != null) {
					BaseActivity.setHeader1(receipt.getHEADER1());
					BaseActivity.setHeader2(receipt.getHEADER2());
					BaseActivity.setHeader3(receipt.getHEADER3());
					BaseActivity.setHeader4(receipt.getHEADER4());
				}
			} else {
				AsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						Utils.logPrint('E', "setHeaderData ELSE");
						try {
							receipt = dao.getReceipt();
							BaseActivity.setReceiptObject(receipt);
						} catch (Exception e) {
							Utils.logPrint('E', Utils.stackTraceToString(e));
							try {
								receipt = dao.getReceipt();
								BaseActivity.setReceiptObject(receipt);
							} catch (Exception e2) {
								Utils.logPrint('E', Utils.stackTraceToString(e2));

							}
						}
						if (receipt != null) {
							BaseActivity.setHeader1(receipt.getHEADER1());
							BaseActivity.setHeader2(receipt.getHEADER2());
							BaseActivity.setHeader3(receipt.getHEADER3());
							BaseActivity.setHeader4(receipt.getHEADER4());
						}

					}
				});
			}
		}
	}

	private synchronized void initValueAddDB() {
		screenTimer = BaseActivity.getScreenTimerObject();
		receipt = BaseActivity.getReceiptObject();
		Utils.logPrint('I',"receipt info::" + receipt);
		createReceiptObjectIfNeeded();
		if (screenTimer == null) {
			Utils.logPrint('I',"deleteReversalTxn screen timer null");
			new BackgroundDBTask(this) {

				@Override
				public Object doInBackground() {
					screenTimer = dao.getScreenTimer();
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					if (screenTimer != null) {
						Constants.AUTO_TIMEOUT_EXTRA = screenTimer.getIDLE_SCREEN_TIMER();
					}
					Utils.logPrint('I',"Constants.AUTO_TIMEOUT_EXTRA:::" + Constants.AUTO_TIMEOUT_EXTRA);
					return dao.getValueAdd();
				}

				@Override
				public void onPostExecute(Object object) {
					if (object instanceof ValueAdd) {
						if (screenTimer != null) {
							Constants.AUTO_TIMEOUT_EXTRA = screenTimer.getIDLE_SCREEN_TIMER();
							BitmapLogo bitmapLogo = new BitmapLogo();
							if (bitmapLogo.isEnabledIsoLogo(screenTimer)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String imgName = InternalStorageManager.getInstance().getImageFromCache(getApplicationContext());
										if (Utils.checkStringValue(imgName)) {
											bitmapLogo.setImageNew(UICustomerCopyScreen.this, isoLogoImgView, imgName);
											checkForVisaBrandingLogo(true);
										} else {
											checkForVisaBrandingLogo(false);
										}
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										checkForVisaBrandingLogo(false);
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkForVisaBrandingLogo(false);
								}
							});
						}
						Utils.logPrint('I',"Approved animation and logo END");
						Utils.logPrint('I',"if spin mode send intermediate ");
						try{
							Utils.logPrint('I',"if pin pad mode send intermediate ");
							if (Utils.isPinPadSlave(getApplicationContext())) {
								AsyncTask.execute(new Runnable() {
									@Override
									public void run() {
										spinIntermediateResponse();
									}
								});
							}
						}catch (Exception e){
							Utils.logPrint('E',Utils.stackTraceToString(e));
						}
						Utils.logPrint('I',"spinIntermediateResponse end");
						Utils.logPrint('I',"Handler start");

						if (isWalletMode()
								&& getPagoWalletFlashMessage() != null
								&& Utils.checkStringValue(getPagoWalletFlashMessage())) {
							showCustomerRewardsDialog(getPagoWalletFlashMessage());
						} else {
							Utils.logPrint('I',"preparePrinterSetUp---");
							initialiseBitmap();
							setHeaderData();
							preparePrinterSetUp();
						}

					}

				}
			}.execute();
		} else {
			Utils.logPrint('I',"deleteReversal screen timer not null null");
			Constants.AUTO_TIMEOUT_EXTRA = screenTimer.getIDLE_SCREEN_TIMER();

			if (screenTimer != null) {
				final BitmapLogo bitmapLogo = new BitmapLogo();
				if (bitmapLogo.isEnabledIsoLogo(screenTimer)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String imgName = InternalStorageManager.getInstance().getImageFromCache(getApplicationContext());
							if (Utils.checkStringValue(imgName)) {
								checkForVisaBrandingLogo(true);
								bitmapLogo.setImageNew(UICustomerCopyScreen.this, isoLogoImgView, imgName);
							} else {
								checkForVisaBrandingLogo(false);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkForVisaBrandingLogo(false);
							isoLogoImgView.setVisibility(View.GONE);
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkForVisaBrandingLogo(false);
						isoLogoImgView.setVisibility(View.GONE);
					}
				});
			}

			Utils.logPrint('I',"Approved animation and logo END");
			Utils.logPrint('I',"if spin mode send intermediate ");
			try{
				Utils.logPrint('I',"if pin pad mode send intermediate ");
				if (Utils.isPinPadSlave(getApplicationContext())) {
					AsyncTask.execute(new Runnable() {
						@Override
						public void run() {
							spinIntermediateResponse();
						}
					});
				}
			}catch (Exception e){
				Utils.logPrint('E',Utils.stackTraceToString(e));
			}
			Utils.logPrint('I',"deleteReversalTxn spinIntermediateResponse end");
			Utils.logPrint('I',"deleteReversalTxn Handler start");
			if (isWalletMode()
					&& getPagoWalletFlashMessage() != null
					&& Utils.checkStringValue(getPagoWalletFlashMessage())) {
				showCustomerRewardsDialog(getPagoWalletFlashMessage());
			} else {
				Utils.logPrint('I',"deleteReversalTxn preparePrinterSetUp-----");
					initialiseBitmap();
				setHeaderData();
				preparePrinterSetUp();
			}

		}
	}

	private void checkForVisaBrandingLogo(boolean showLogo) {
		boolean is_visaBrandingShown = isVisaBrandingLogoAlreadyShown();
		UniversalVideoView visaBrandingVideoView = findViewById(R.id.acs_brandingVideoView);
		visaBranding = new VisaBranding(context);
		visaBranding.setBrandingInterface(new BrandingInterface() {
			@Override
			public void onBrandingAnimNotNeeded() {
				checkForLogoEnabled(showLogo);
			}

			@Override
			public void onBrandingAnimationDone() {
				checkForLogoEnabled(showLogo);
			}
		});
		visaBranding.showVisaBrandingLogo(visaBrandingVideoView, is_visaBrandingShown);
		getDisplayMsg();
	}

	private void checkForLogoEnabled(boolean showLogo) {
		if (showLogo) {
			isoLogoImgView.setVisibility(View.VISIBLE);
			showSuccessAnimView(false);
		} else {
			isoLogoImgView.setVisibility(View.GONE);
			showSuccessAnimView(true);
		}
	}

	private boolean isVisaBrandingLogoAlreadyShown() {
		return getIntent().hasExtra("CHECK_FOR_VISA_BRANDING") &&
				getIntent().getExtras().getBoolean("CHECK_FOR_VISA_BRANDING");
	}

	private void createReceiptObjectIfNeeded() {
		if (receipt == null) {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						receipt = dao.getReceipt();
						BaseActivity.setReceiptObject(receipt);

					}
				}).start();
			} catch (Exception e) {
				Utils.logPrint('E', Utils.stackTraceToString(e));
			}


		}
	}

	public synchronized void stopScreenTimeOutThread() {
		Utils.logPrint('I', "print_flag" + print_flag);
		if (!print_flag && (th != null)) {
			Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UICustomerCopy inside");
			th.setRunning(false);
		}
		Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UICustomerCopy ");
	}

	public synchronized void restartScreenTimeOutThread() {
		Utils.logPrint('I',"deleteReversalTxn ScreenTimeOutThread" + ScreenTimeOut.SCREEN_TIME_OUT);
		Utils.logPrint('I',"deleteReversalTxn print_flag" + print_flag);
		if (!print_flag) {
			Utils.logPrint('I',"deleteReversalTxn  inside");
			stopScreenTimeOutThread();
			th = new MyThread(this, this, uicount);
			ExecutorService mExecutor = Executors.newSingleThreadExecutor();
			th.setRunning(true);
			mExecutor.execute(th);
			mExecutor.shutdown();

		}
		Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UICustomerCopy ");
	}

	private synchronized void initLayoutId() {

		toolBarTitleTxt = findViewById(R.id.acc_toolBarTitle);
		amountTxtView = findViewById(R.id.cc_amountTxt);
		textViewCardNum = findViewById(R.id.cc_cardNumTxt);
		textViewInvoiceNum = findViewById(R.id.cc_invoiceTxt);

		cardImage = findViewById(R.id.as_cardTypeImg);
		cardViewSms = findViewById(R.id.cardViewSms);

		cardViewEmail = findViewById(R.id.cardViewEmail);
		cardViewPrint = findViewById(R.id.cardViewPrint);
		cardViewNoReceipt = findViewById(R.id.cardViewNoReceipt);
		sheetLoader = findViewById(R.id.acc_sheetLoader);
		textViewPoints = findViewById(R.id.textViewPoints);
		seperatorTextView = findViewById(R.id.ck_promptTxt);
		isoLogoImgView = findViewById(R.id.acs_iso_logo);
		confettiImageView = findViewById(R.id.acc_confettiImageView);
		successImageView = findViewById(R.id.acs_successImageView);

		promptTxt = findViewById(R.id.cc_promptTxt);
		qrCodeApprovalLinear = findViewById(R.id.cc_qrCodeApprovalLinear);
		approvalMessageTxt = findViewById(R.id.cc_approvalMessageTxt);
		waitMessage = findViewById(R.id.cc_waitMessage);
		doneButton = findViewById(R.id.cc_doneButton);
		printOptionLinear = findViewById(R.id.cc_printOptionLinear);
		treeImageView = findViewById(R.id.acc_treeImageView);

		cardRemove = false;
		Constants.isCardRemoved = false;
		CARD_REMOVE_STS = false;
		deviceModel = Utils.getModel();

		localSpinConnector = new LocalSpinConnector();
		showAnimationViews(R.raw.poper, confettiImageView);
		showAnimationViews(R.raw.tree_anim, treeImageView);

		deletelog();
	}

	private synchronized void showAnimationViews(int animFile, AppCompatImageView appCompatImageView) {
		Utils.logPrint('I', "showAnimationViews----");
		Glide.with(context)
				.asGif()
				.load(animFile)
				.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
				.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
				.listener(new RequestListener<GifDrawable>() {
					public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
						// play the gif only once
						resource.setLoopCount(1);
						return false;

					}

					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
						return false;
					}
				}).into(appCompatImageView);
	}

	private synchronized void showSuccessAnimView(boolean state) {
		if (!state) {
			if (successImageView.getVisibility() == View.VISIBLE) {
				successImageView.setVisibility(View.GONE);
			}
		} else {
			if (successImageView.getVisibility() == View.GONE) {
				successImageView.setVisibility(View.VISIBLE);
				Glide.with(context)
						.asGif()
						.load(R.raw.approval)
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
						.listener(new RequestListener<GifDrawable>() {
							public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
								// play the gif only once
								resource.setLoopCount(1);
								return false;

							}

							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
								return false;
							}
						}).into(successImageView);
			}
		}
	}

	private synchronized void initializeViews() {

		enableSmsLayout(false);
		enableEmailLayout(false);
		enablePrintLayout(false);
		enableNoReceiptLayout(false);

		if (LocalSpinConnector.spinBuffer != null) {
			try {

				if (LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt).equalsIgnoreCase("No")) {
					hideReceiptOptions();
				}
			} catch (Exception e) {
				Utils.logPrint('E',Utils.stackTraceToString(e));
			}
		}


	}

	public synchronized void intPrint(String print_mode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceModel = Utils.getModel();
				Tip tipData = BaseActivity.getTipObject();

				updateTipLine(tipData);

				if (!BaseActivity.getSpinMode() || !spinMode) {
					adaptUIBasedOnParams(receipt, deviceModel);
				}

				if (Utils.isPrinterHardwareEnabled(deviceModel)) {
					printingThread = new Thread(new Runnable() {
						public void run() {
							Utils.logPrint('I', "deleteReversalTxn print_mode" + print_mode);
							switch (print_mode) {
								case "CUSTOMER_COPY":
									if (receipt != null) {
										printCustomerCopy(receipt, deviceModel, tipData);
									} else {
										handleErrorCase(2001);
									}
									break;

								case "MERCHANT_COPY":
									if(receipt == null){
										receipt = BaseActivity.getReceiptObject();
									}
									Utils.logPrint('I',"print_mode receipt" + receipt );
									if (receipt != null) {
										Utils.logPrint('I', "printMerchantCopy");
										printMerchantCopy(receipt, deviceModel, tipData);
									} else {
										preference.putInt("lastTxnPrintStatus", 2);
										handleErrorCase(2001);
									}
									break;
							}
						}
					});
					printingThread.start();
				} else {
					preference.clearTxnPreferenceData();
					Utils.logPrint('I',"deleteReversalTxn nonPrinterDeviceHandle");
					nonPrinterDeviceHandle();
				}
			}
		});

	}

	private void updateTipLine(Tip tipData) {
		if (tipData != null) {
			if (!Utils.isValidAmount(getTipAmount())
					&& TipManager.getInstance().tipIsAvailable(tipData)
					&& Utils.checkStringValue(tipData.getTIP_LINE())
					&& tipData.getTIP_LINE().equalsIgnoreCase("1")
					&& (getTransactionType() != 2)
					&& (getTransactionType() != 3)
					&& (getTransactionType() != 4)
					&& (getTxnCode() != 2)
					&& (getTxnCode() != 3)
					&& (getTxnCode() != 4)
					&& !isGiftMode()
					&& !isWalletMode()
					&& (getTxnCode() != 9)) {
				setTipLine("1");
			} else {
				setTipLine("0");
			}
		}
		Utils.logPrint('E', "getTipLine() updated: " + getTipLine());
	}

	public synchronized void deletelog(){
		if(BaseActivity.isSuccessLogEnabled()){
			checkNullBuffer();
		}else {
			AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... arrays) {
					if(Utils.isLogRequired()) {
						try {
							Utils.logPrint('I',"deletelog start");
							String logId = BaseActivity.getAppTrackLogId();
							if(logId != null && !logId.isEmpty()) {
								int count = dao.deleteAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
								if (count > 0) {
									Utils.logPrint('I',"deletelog if");
									BaseActivity.setAppTrackLogId("");
								} else {
									Utils.logPrint('I',"deletelog else");
									BaseActivity.setAppTrackLogId("");
								}
							}
						} catch (Exception e) {
							Utils.logPrint('I',"delete log exception" + e.getLocalizedMessage());
						}catch (Error error) {
							Utils.logPrint('I',"delete log exception" + error.getLocalizedMessage());
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					Utils.logPrint('I',"delete log onPostExecute");
					checkNullBuffer();
				}
			};
			asyncTask.execute();
		}

	}

	public synchronized void spinIntermediateResponse(){
		try{
			if (Utils.isPinPadSlave(getApplicationContext()) || (getSpinType() != null
					&& getSpinMode() && getSpinType().equalsIgnoreCase("2"))) {
				Utils.logPrint('I',"spinIntermediateResponse inside");
				localSpinConnector.sendInterimResponse(this, getResources().getString(R.string.txn_approved) + " "
						+ getResources().getString(R.string.waiting_for_cc_selection));
			}
		}catch (Exception e){
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}catch (Error e){
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}
	}


	public synchronized void checkCard() {

		click_button = false;
		cardRemove = true;
		Constants.isCardRemoved = true;
		showPrintingLoader(true, -77);
		Utils.logPrint('I',"deleteReversalTxn showPrintingLoader -- checkcard");
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}
		checkCardStatus(cardRemove, "", false);
	}

	public synchronized void checkRemoveCard(String type) {
		click_button = false;
		cardRemove = true;
		Constants.isCardRemoved = true;
		showPrintingLoader(true, -77);
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}
		checkCardStatus(cardRemove, type, false);
	}

	private synchronized void openSurveyPage() {
		Constants.isCardRemoved = false;
		if (Utils.isLogRequired()) {
			trackingManager.getInstance(this).updateTxnSuccessLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
		}
		Intent i = new Intent(this, SurveyActivity.class);
		startActivityForResult(i, 2);
	}

	private synchronized void getTransactionDetails() {
		try {

			setFormattedAmountBasedOnTitle();
			Utils.logPrint('E', "voidCheck-4" + formattedAmount);

			cardLast4Digits = getCardLast4digits();
			Utils.logPrint('I',"cardLast4Digits1:::" + cardLast4Digits);
			cardType = getCardType();

			signatureFilePath = getSignaturePath();
			rawAmount = Utils.removeDecimalFromAmount(formattedAmount);

		} catch (Exception exception) {
			Utils.logPrint('I',"exception" + exception.getLocalizedMessage());
		}
	}

	private synchronized void initialiseDB() {
		database = AppDatabase.getDatabase(this);
		dao = database.dao();
	}

	private synchronized void initialiseBitmap(){
		try {
			if(Utils.checkStringValue(signatureFilePath)){
				Constants.bitmap = InternalStorageManager.getInstance().loadBitMapFromImage(signatureFilePath);
			}else {
				Constants.isAllowSignature = false;
				Constants.bitmap = null;
				Utils.deleteSignDirectory(this);
			}
		} catch (Exception e) {
		}
	}

	private synchronized void checkAndAdaptToTransactionMode() {

		String transactionTitle_ = getTransactionTitle();
		if (transactionTitle_ != null) {
			setToolBarTitle(transactionTitle_);
			if (transactionTitle_.equalsIgnoreCase("REFUND")) {
				setTipLine("0");
				getAndUpdateAmountIntoTxtView(true);
			} else if (transactionTitle_.equalsIgnoreCase("VOID")) {
				setTipLine("0");
				getAndUpdateAmountIntoTxtView(false);
			} else if (transactionTitle_.equalsIgnoreCase("PRE-AUTH")) {
				getAndUpdateAmountIntoTxtView(false);
			} else {
				getAndUpdateAmountIntoTxtView(false);
			}

		}

		if (getGiftModeName() != null) {
			if (isGiftMode() && getGiftModeName().equalsIgnoreCase("LOYALTY")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textViewPoints.setVisibility(View.VISIBLE);
						textViewPoints.setTextColor(getResources().getColor(R.color.green_light));

					}
				});

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textViewPoints.setVisibility(View.GONE);
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					textViewPoints.setVisibility(View.GONE);
				}
			});

		}


	}

	private void setToolBarTitle(String toolBarTitle){
		String txnTitle = Utils.getTxnTitleName(this,toolBarTitle);
		int txnTitleColor = Utils.getTxnTitleColor(this,toolBarTitle);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toolBarTitleTxt.setTextColor(txnTitleColor);
				toolBarTitleTxt.setText(txnTitle);
			}
		});
	}

	private synchronized void getAndUpdateAmountIntoTxtView(boolean isRefundAmount) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Utils.checkStringValue(formattedAmount)) {
						int txnAmountColor = Utils.getTxnAmountColor(getApplicationContext(),
								BaseActivity.getTransactionTitle(),
								false);
						amountTxtView.setTextColor(txnAmountColor);
						if (BaseActivity.isGiftMode() && (BaseActivity.getGiftModeName() == null || BaseActivity.getGiftModeName().equalsIgnoreCase("LOYALTY"))) {
							if (BaseActivity.isGiftMode() || (BaseActivity.getGiftModeName() != null && BaseActivity.getGiftModeName().equalsIgnoreCase("LOYALTY"))) {
								formattedAmount = formattedAmount.replaceAll("[^0-9]", "");
							}
						} else {
							formattedAmount = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(formattedAmount));
						}
						amountTxtView.setText(isRefundAmount ?
								Utils.getBracketedTxt(formattedAmount)
								:
								formattedAmount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public synchronized void initialisePrintThread(String print_mode) {
		objectTask = new ObjectTask(print_mode).execute();
	}

	private synchronized void adaptUIBasedOnParams(Receipt receipt, String deviceModel) {
		try {
			String customerCopy_Flag = receipt.getCUSTOMER_COPY_FLAG();
			Utils.logPrint('I',"customer copy flag" + customerCopy_Flag);
			if (getSpinMode()) {
				if  (spinBuffer != null && spinBuffer.has(SpinConstants.printReceipt)
						&& Utils.checkStringValue(spinBuffer.getString(SpinConstants.printReceipt))) {
					String printReceipt = spinBuffer.getString(SpinConstants.printReceipt);

					if (Utils.checkStringValue(printReceipt) && (printReceipt.equalsIgnoreCase("No")
							|| printReceipt.equalsIgnoreCase("Merchant"))) {
						customerCopy_Flag = "0";
					}
				}
			}
			Utils.logPrint('I',"deleteReversalTxn customerCopy_Flag:::" + customerCopy_Flag);
			if (BaseActivity.isQRCodeMode()) {
				isCCEnabled = false;
				ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
				hideReceiptOptions();
			} else if (!customerCopy_Flag.isEmpty() && !customerCopy_Flag.equals("1")) {
				if (Utils.checkStringValue(customerCopy_Flag) && customerCopy_Flag.equals("0")) {
					Utils.logPrint('I', "deleteReversalTxn enableNoReceiptLayout--9--");
					isCCEnabled = false;
					ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
					hideReceiptOptions();
				} else {
					Utils.logPrint('I', "deleteReversalTxn enableNoReceiptLayout--2--");
					isCCEnabled = false;
					ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
					hideReceiptOptions();
				}
			} else {
				isCCEnabled = true;
				printOptionLinear.setVisibility(View.VISIBLE);

				String customerCopy = receipt.getCUSTOMER_COPY();
				String customerNoCopyFlag = receipt.getNo_Receipt_FLAG();
				if (Utils.checkStringValue(customerCopy)) {
					Utils.logPrint('I',"deleteReversalTxn enableNoReceiptLayout----");
					if(Utils.checkStringValue(customerNoCopyFlag) && customerNoCopyFlag.equalsIgnoreCase("1")){
						enableNoReceiptLayout(true);
					}else{
						enableNoReceiptLayout(false);
					}
					JSONArray customerCopyJsonArr = new JSONArray(customerCopy);
					for (int customerCopyIndex = 0; customerCopyIndex < customerCopyJsonArr.length(); customerCopyIndex++) {
						String copyType = customerCopyJsonArr.getString(customerCopyIndex);
						if (copyType.equalsIgnoreCase("email")) {
							enableEmailLayout(true);
						} else if (copyType.equalsIgnoreCase("SMS")) {
							enableSmsLayout(true);
						} else if (copyType.equalsIgnoreCase("PRINT")) {
							if (getPinPadMode()) {
								enablePrintLayout(true);
							} else {
								enablePrintLayout(Utils.isPrinterHardwareEnabled(deviceModel));
							}
						}
					}
					Utils.logPrint('I',"deleteReversalTxn enableNoReceiptLayout");

				} else {
					Utils.logPrint('I',"deleteReversalTxn enableNoReceiptLayout--3--");
				}

			}
		} catch (JSONException jsonException) {
			Utils.logPrint('E',Utils.stackTraceToString(jsonException));
			handleErrorCase(2001);
		} catch (Exception exception) {
			Utils.logPrint('E',Utils.stackTraceToString(exception));
			handleErrorCase(2001);
		}
	}

	private synchronized void hideReceiptOptions() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				printOptionLinear.setVisibility(View.GONE);
				qrCodeApprovalLinear.setVisibility(View.VISIBLE);
				promptTxt.setText(getResources().getString(R.string.approved));

				if (Utils.checkStringValue(BaseActivity.getDisplayMsg())) {
					approvalMessageTxt.setText(BaseActivity.getDisplayMsg());
				}
			}
		});
	}

	final synchronized void closePrintingThread(boolean shouldIntermediateResponseSent) {

		try {
			if (printingThread != null) {
				if (printingThread.isAlive()) {
					printingThread.interrupt();
				}
			}
		} catch (Exception e) {
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}
	}

	public void disableView(View view, boolean isEnable) {
		view.setClickable(isEnable);
		view.setLongClickable(isEnable);
		view.setAlpha(isEnable ? 1.0f : 0.4f);
		view.setEnabled(isEnable);
	}

	private void printMerchantCopy(Receipt receipt, String deviceModel, Tip tipData) {
		if (receipt.getMERCHANT_COPY().equalsIgnoreCase("NO_PRINT") && !spinMode) {
			preference.clearTxnPreferenceData();
			closePrintingThread(false);

			setCustomerCopyOptions();

			if (!isCCEnabled) {
				ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
			}
			checkOneCCOptionSelected(false);
		} else {

			if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
				print_flag = true;
				setPrintCopyCode('\u0001');
				logCatList.append("Merchantcopy print started").append(", ");
				txnFlowLogList.append("Merchantcopy print started").append(", ");
				setUpAndStartPrint(receipt, deviceModel, tipData, false);
			} else {
				preference.clearTxnPreferenceData();
				nonPrinterDeviceHandle();
			}
		}
	}

	final void printExtItems(boolean isCustomerCopy) {
		try{
			if (spinBuffer != null && spinBuffer.has(SpinConstants.extReceiptData)
					&& Utils.checkStringValue(spinBuffer.getString(SpinConstants.extReceiptData))) {
				String extData = spinBuffer.getString(SpinConstants.extReceiptData);
				Utils.logPrint('I',"extReceiptData:::" + extData);
				print_flag = true;
				printExtData(new PrintDataParserClass().parsePrinterData(extData).toString(), isCustomerCopy);

			} else {
				Utils.logPrint('I', "TCD:printExtItems::");
				if (Utils.isPrinterHardwareEnabled(Utils.getModel()) && isItemsListPrintEnabled()) {
					String data = preference.getString("itemsPrintData", "");
					if (Utils.checkStringValue(data)) {
						JSONObject itemsData = null;
						try {
							itemsData = new JSONObject(data);
						} catch (JSONException e) {
							Utils.logPrint('I',Utils.stackTraceToString(e));
						}
						if (itemsData != null) {
							try {
								printerItemsList(isCustomerCopy, itemsData);
							} catch (Exception e) {
								Utils.logPrint('I',Utils.stackTraceToString(e));
							}
						} else {
							processAfterPrint(isCustomerCopy);
						}
					} else {
						processAfterPrint(isCustomerCopy);
					}
				} else {
					processAfterPrint(isCustomerCopy);
				}
			}
		}catch (Exception e){
			Utils.logPrint('E', Utils.stackTraceToString(e));
			print_flag = false;
			handleErrorCase(2001);
		}
	}
	private void printExtData(String printFormatResult, boolean isCustomerCopy) {

		printReceipt_obj = new PrintReceipt(this, printFormatResult, deviceModel);
		printReceipt= new WeakReference<>(printReceipt_obj);
		printReceipt.get().setPrinterInterface(new PrinterInterface() {
			@Override
			public void onPrintingStarted() {
				showPrintingLoader(true, (isCustomerCopy) ? 2 : 1);
			}

			@Override
			public void onPrintProcessing() {

			}

			@Override
			public void onPrintDone() {
				Utils.isDoneButtonenabled = false;
				Utils.isNoReceiptenabled = false;
				Utils.isEmailButtonenabled = false;
				Utils.isSMSButtonenabled = false;
				Utils.isViewPrintButtonenabled = false;
				closePrintingThread(true);
				showPrintingLoader(false, 0);
				if(Utils.isPrintRequired()){
					deleteMerchantcp();
				}
				click_button = false;
				print_flag = false;
				if (Utils.isPrinterHardwareEnabled(Utils.getModel()) && isItemsListPrintEnabled()) {
					CommonAppPreference preference = new CommonAppPreference(context);
					JSONObject itemsData = null;
					try {
						itemsData = new JSONObject(preference.getString("itemsPrintData", ""));
					} catch (JSONException e) {
						Utils.logPrint('I',Utils.stackTraceToString(e));
					}
					if (itemsData != null) {
						try {
							printerItemsList(isCustomerCopy, itemsData);
						} catch (Exception e) {
							Utils.logPrint('I',Utils.stackTraceToString(e));
						}
					} else {
						processAfterPrint(isCustomerCopy);
					}
				} else {
					processAfterPrint(isCustomerCopy);
				}

			}

			@Override
			public void onPrintFailed(int errorCode) {
				Utils.isDoneButtonenabled = false;
				Utils.isNoReceiptenabled = false;
				Utils.isEmailButtonenabled = false;
				Utils.isSMSButtonenabled = false;
				Utils.isViewPrintButtonenabled = false;
				print_flag = false;
				handleErrorCase(errorCode);
				if (isCustomerCopy) {
					isCustomerCopySelected = false;
				}
			}
		});
		printReceipt.get().triggerPrinter(getApplicationContext());
	}

	private void showCustomerRewardsDialog(String message) {
		PopUpDialog popUpDialog = new PopUpDialog(this);
		popUpDialog.setTitle(getString(R.string.congratulations), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
		popUpDialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.white));
		popUpDialog.setContentPosition(1001);
		popUpDialog.setPosButtonTxt(getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
		popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
		popUpDialog.setButtonPosition(1001);
		popUpDialog.setHighLightPositiveBtn(true);
		popUpDialog.setCancellable(false);
		popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_DIALOG, new CommunicationListener() {
			@Override
			public void communicationStatus(Boolean connectionFlag) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						preparePrinterSetUp();
					}
				});

			}
		});
		popUpDialog.setDialogListener(new DialogListener() {
			@Override
			public void onPositiveButtonClicked() {
				preparePrinterSetUp();
			}

			@Override
			public void onNegativeButtonClicked() {

			}

			@Override
			public void onNeutralButtonClicked() {

			}
		});
		if (!isDestroyed() && !isFinishing()) {
			popUpDialog.showPopUpDialog();
		}
	}

	private void processAfterPrint(boolean isCustomerCopy){
		if (getTransactionType() != 4
				&& getTransactionMode().equals("2")) {
			Utils.logPrint('I', "CARD_REMOVE_STS" + CARD_REMOVE_STS +  " mode " + Constants.SWIPE_MODE);
			if ((!CARD_REMOVE_STS)) {
				if (Constants.SWIPE_MODE.equals("2")) {
					Utils.logPrint('I', "deleteReversalTxn isCustomerCopy" + isCustomerCopy);
					if (isCustomerCopy) {
						chipcardTask chipcardTask = new chipcardTask(false);
						Integer result = chipcardTask.doInBackground();
						if (result == 0) {
							checkRemoveCard("NR");
						} else {
							checkSurveyAndClose(1);
						}
					} else {
						checkCCOptionsAndMove();
					}
				} else {
					if (isCustomerCopy) {
						checkSurveyAndClose(1);
					} else {
						checkCCOptionsAndMove();
					}
				}
			} else {
				if (isCustomerCopy) {
					checkSurveyAndClose(1);
				} else {
					checkCCOptionsAndMove();
				}
			}
		} else {
			if (isCustomerCopy) {
				checkSurveyAndClose(1);
			} else {
				checkCCOptionsAndMove();
			}

		}
	}

	private synchronized void printCustomerCopy(Receipt receipt, String deviceModel, Tip tipData) {
		try {
			if (Utils.isPrinterHardwareEnabled(deviceModel)) {
				print_flag = true;
				setPrintCopyCode('\u0002');
				setUpAndStartPrint(receipt, deviceModel, tipData, true);
			} else {
				nonPrinterDeviceHandle();
			}
		} catch (Exception e) {
			Utils.logPrint('I',Utils.stackTraceToString(e));
		}
	}

	private synchronized void setUpAndStartPrint(Receipt receipt, String deviceModel, Tip tipData, boolean isCustomerCopy) {
		try {
			if (Utils.checkStringValue(getRSPCode())) {
				BLFrameJsonTxnPrint.BLFrameJson( receipt, deviceModel,tipData, isCustomerCopy);

				Utils.logPrint('I',"context:::" + this);
				Utils.logPrint('I', "printFormatResult:::null");
				printReceipt_obj = new PrintReceipt(this, null, deviceModel);
				printReceipt = new WeakReference<>(printReceipt_obj);
				printReceipt_obj.setPrinterInterface(new CustomerCopyPrinterListener(this, isCustomerCopy));
				printReceipt_obj.triggerPrinter(getApplicationContext());
				preference.putInt("lastTxnPrintStatus", 2);
				print_flag = false;
				restartScreenTimeOutThread();
			} else {

				preference.putInt("lastTxnPrintStatus", 2);
				print_flag = false;
				closePrintingThread(false);
			}

		} catch (Exception e) {
			preference.putInt("lastTxnPrintStatus", 2);
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}catch (Error e) {
			preference.putInt("lastTxnPrintStatus", 2);
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}
	}

	private void printerItemsList(boolean isCustomerCopy, JSONObject itemsData) throws Exception {
		Utils.logPrint('I',"TCD:::printerItemsList :: printData : " + itemsData);
		if(isCustomerCopy) {
			PrintItemsList itemsList = new PrintItemsList(context, "message", Build.MODEL);
			itemsList.setPrinterInterface(new PrinterInterface() {
				@Override
				public void onPrintingStarted() {
					Utils.logPrint('I', "PRINTER STARTED");
					showPrintingLoader(true, 9);
				}

				@Override
				public void onPrintProcessing() {
					Utils.logPrint('I',"PRINTER PROCESSING");
				}

				@Override
				public void onPrintDone() {
					Utils.logPrint('I', "PRINTER DONE");
					showPrintingLoader(false, 0);
					processAfterPrint(isCustomerCopy);
				}

				@Override
				public void onPrintFailed(int errorCode) {
					Utils.logPrint('W', "PRINTER FAILED : " + errorCode);
					showPrintingLoader(true, errorCode);
				}
			});


			itemsList.triggerPrinter(context,itemsData);
		}else{
			processAfterPrint(isCustomerCopy);
		}


	}

	final synchronized void showPrintingLoader(boolean visibility, int errorcode) {
		runOnUiThread(() -> {

			sheetLoader.showLoaderSheet(visibility); //showing sheet-loader
			if (visibility) {
				if(preference != null && preference.getString("split_mode_enable_app", "").equals("1")) {
					sheetLoader.setLoaderDescription(errorcode, preference);
				}else{
					sheetLoader.setLoaderDescription(errorcode);
				}
			}

		}); // UI_THREAD handler
	}

	private synchronized void enableSmsLayout(boolean isEnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cardViewSms.setAlpha(isEnable ? 1.0f : 0.4f);
				cardViewSms.setEnabled(isEnable);
			}
		});

	}

	private synchronized void enableEmailLayout(boolean isEnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cardViewEmail.setAlpha(isEnable ? 1.0f : 0.4f);
				cardViewEmail.setEnabled(isEnable);
			}
		});

	}

	private synchronized void enablePrintLayout(boolean isEnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cardViewPrint.setAlpha(isEnable ? 1.0f : 0.4f);
				cardViewPrint.setEnabled(isEnable);
			}
		});

	}

	private synchronized void enableNoReceiptLayout(boolean isEnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.logPrint('I', "cardViewNoReceipt" + isEnable);
				cardViewNoReceipt.setAlpha(isEnable ? 1.0f : 0.4f);
				cardViewNoReceipt.setEnabled(isEnable);
			}
		});

	}


	private synchronized void getAndUpdateCardNum() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.logPrint('I',"cardType:::" + cardType);
				try {
					if (BaseActivity.isWalletMode()) {
						cardImage.setImageResource(R.mipmap.ic_wallet);
						textViewInvoiceNum.setText(getResources().getString(R.string.wallet));
					} else {
						if (cardType != null) {
							cardImage.setImageResource(Utils.getCardTypeImage(cardType));
						}
						String invoiceNum = BaseActivity.getInvoiceNumber();
						if (Utils.checkStringValue(invoiceNum)) {
							textViewInvoiceNum.setText("#" + invoiceNum);
						}
					}
					if (Utils.checkStringValue(cardLast4Digits)) {
						Utils.logPrint('I', "cardLast4Digits2:::" + cardLast4Digits);
						textViewCardNum.setText("xxxx " + cardLast4Digits);
					} else {
						if (4 == BaseActivity.getTransactionType()) {
							textViewCardNum.setText(getResources().getString(R.string.cash_lowercase));
						} else {
							if (BaseActivity.isWalletMode()) {
								textViewCardNum.setText(BaseActivity.getWalletPaymentMethod());
							}
						}
					}
				}catch (Exception e){e.printStackTrace();}
			}
		});

	}


	@Override
	public void onBackPressed() {
		Utils.logPrint('I',"Customer copy onBackPressed");
		if (sheetLoader != null && sheetLoader.isDismissed()) {
			checkSurveyAndClose(1);
		}
	}

	private synchronized void checkSurveyAndClose(int code) {
		Utils.logPrint('I',"Customer copy checkSurveyAndClose");
		if (!print_flag) {
			stopScreenTimeOutThread();
			if (screenTimer != null) {
				ScreenTimeOut.SCREEN_TIME_OUT = screenTimer.getIDLE_SCREEN_TIMER()* 1000L;
			}

			printingThread = null;
			if (getTxnCode() == 2 || getTxnCode() == 6) {
				deleteTranceno();
				if (!noSentResToCustomSpin && getSpinMode()) {
					noSentResToCustomSpin = true;
					strValue = localSpinConnector.sendResponseExtn(this);
				}
				if (Utils.isLogRequired()) {
					logCatList.append(strValue + "  Customer copy checkSurveyAndClose activity").append(", ");
					txnFlowLogList.append(strValue + "  Customer copy checkSurveyAndClose activity").append(", ");
					trackingManager.getInstance(this).updateTxnSuccessLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
				}
				closePage(code);
			} else if (isQRCodeMode() && getSpinMode()) {
				if (!noSentResToCustomSpin) {
					noSentResToCustomSpin = true;
					strValue = localSpinConnector.sendResponseExtn(this);
				}
				if (Utils.isLogRequired()) {
					Utils.logPrint('E',"multiple" + strValue);
					logCatList.append(strValue + "Customer copy checkSurveyAndClose activity ").append(", ");
					txnFlowLogList.append(strValue + "Customer copy checkSurveyAndClose activity ").append(", ");
					trackingManager.getInstance(this).updateTxnSuccessLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
				}
				closePage(code);
			} else if (SurveyManager.getInstance().surveyEnabled(valueAdd)) {
				Utils.logPrint('E',"multiple click survey");
				if(isQRCodeMode()){
					closePage(code);
				}else {
					if(!isSurveyIntentCalled) {
						isSurveyIntentCalled = true;
						openSurveyPage();
					}
				}
			} else {
				deleteTranceno();
				Utils.logPrint('I',"close activity code else" + this);
				if (!noSentResToCustomSpin && getSpinMode()) {
					noSentResToCustomSpin = true;
					strValue = localSpinConnector.sendResponseExtn(this);
				}
				if (Utils.isLogRequired()) {
					logCatList.append(strValue + " Customer copy checkSurveyAndClose activity ").append(", ");
					txnFlowLogList.append(strValue + " Customer copy checkSurveyAndClose activity ").append(", ");
					trackingManager.getInstance(this).updateTxnSuccessLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
				}
				Utils.logPrint('I',"close activity code" + code);
				closePage(code);
			}
		}
	}

	private void moveToEmailReceiptScreen(){
		Utils.logPrint('E',"multiple click emailScreen");
		if (!isEmailSelected) {
			Constants.isCardRemoved = false;
			isEmailSelected = true;
			Intent i = new Intent(this, UIEmailReceiptActivity.class);
			startActivityForResult(i, 2);
		}
	}

	private void moveToSMSReceiptScreen() {
		Utils.logPrint('E',"multiple click smsScreen");
		if (!isSMSSelected) {
			Constants.isCardRemoved = false;
			isSMSSelected = true;
			Intent i = new Intent(this, UISMSReceiptActivity.class);
			startActivityForResult(i, 2);
		}
	}

	final void handleErrorCase(int exceptionCode) {
		click_button = false;
		closePrintingThread(false);
		showPrintingLoader(true, exceptionCode);
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}
		stopScreenTimeOutThread();
		restartScreenTimeOutThread();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.logPrint('I',"requestCode" + requestCode);
		click_button = false;
		if (requestCode == 2) {
			if (resultCode == 0) {
				isSMSSelected = false;
				isEmailSelected = false;
				Utils.logPrint('I', "log ACTIVITY_BACK");
				restartScreenTimeOutThread();
			} else if (resultCode == 1) {
				closePage(1);
			}
		} else if (requestCode == 24) {
			if (resultCode == 0) {
				Utils.logPrint('I', "log VOID_ACTIVITY_CODE");
			} else if (resultCode == 1) {
				closePage(1);
			}
		}
	}

	private void closePage(int code) {
		Utils.logPrint('I', "close activity code " + code);
		clearPrinterBuffer();
		Constants.isCardRemoved = false;
		setReversal(0);
		setResult(code, new Intent());
		finish();
	}

	private void clearPrinterBuffer(){
		try{
			if (printReceipt != null && printReceipt.get() != null) {
				printReceipt.get().clearPrinterBuffer();
			}
		}catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}

	public static synchronized void clearLogs() {
		try {
			if (Utils.isLogRequired()) {

				if (UICustomerCopyScreen.logCatList != null) {
					if (UICustomerCopyScreen.logCatList.length() > 0) {
						UICustomerCopyScreen.logCatList.delete(0, UICustomerCopyScreen.logCatList.length());
					}
				}
				if (UICustomerCopyScreen.txnFlowLogList != null) {
					if (UICustomerCopyScreen.txnFlowLogList.length() > 0) {
						UICustomerCopyScreen.txnFlowLogList.delete(0, UICustomerCopyScreen.txnFlowLogList.length());
					}
				}
			}
		} catch (NullPointerException e) {
			Utils.logPrint('I',"null pointer exception" + e.getLocalizedMessage());
		}
		catch (Exception e) {
			Utils.logPrint('I',"" + " exception" + e.getLocalizedMessage());
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		spinMode = false;
		clearObjects();
		if(visaBranding!=null){
			visaBranding.closeBrandingPlayer();
		}
	}

	public synchronized void checkCardStatus(boolean cardRemove, String type, boolean isCustomerCopy) {
		checkCardAsyncTask = new CheckCardAsyncTask(cardRemove, type, isCustomerCopy);
		checkCardAsyncTask.execute();
	}


	private void onHomeButtonPressed() {
		if (!Constants.isSystemPINDialogOpen && !Constants.isCardRemoved) {
			Intent intent = new Intent(this, PasswordActivity.class);
			startActivityForResult(intent, 16);
			Constants.isSystemPINDialogOpen = true;
		}

	}

	@Override
	public void callBack(int count) {
		click_button = false;
		if(!print_flag) {
			try {
				Utils.logPrint('I', "callback return customer copy");
				WeakReference<Context> context = getmContext();
				Constants.isCardRemoved = false;
				if (isActivtyForeGround || ((context != null && context.get() instanceof UICustomerCopyScreen) && Utils.isSleepState(this))) {
					if (checkCardAsyncTask != null) {
						checkCardAsyncTask.cancel(true);
					}
					checkSurveyAndClose(1);
				}
			}catch (Exception e){
				Utils.logPrint('E', Utils.stackTraceToString(e));
			}
		}
	}

	private class chipcardTask extends AsyncTask<Void, Void, Integer> {
		boolean isCustomerCopy;

		public chipcardTask(boolean isCustomerCopy) {
			this.isCustomerCopy = isCustomerCopy;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				cardRemove = true;
				Constants.isCardRemoved = true;

				showPrintingLoader(true, -77);
				Utils.logPrint('I',"showPrintingLoader----");
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					Utils.logPrint('E',Utils.stackTraceToString(e));
				}
				checkCardStatus(cardRemove, "", isCustomerCopy);

			} else {
				if(isCustomerCopy)
					checkSurveyAndClose(1);
				else{
					stopScreenTimeOutThread();
					restartScreenTimeOutThread();
				}
			}
		}
	}

	private static class MyThread extends Thread implements Runnable {

		AppCompatActivity context;
		MyCallback cb;
		private boolean running = false;
		int count;
		IScreenTimerListener iScreenTimerListener;
		long screenTimer = ScreenTimeOut.SCREEN_TIME_OUT; // default value.

		public MyThread(AppCompatActivity context, MyCallback cb, int uicount) {
			super();
			this.context = context;
			this.cb = cb;
			this.count = uicount;
		}

		public void setCardScreenTimer(long cardScreenTimer) {
			screenTimer = cardScreenTimer;
		}

		public void setRunning(boolean b) {
			running = b;
		}


		public void run() {
			while (running) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Utils.logPrint('E',Utils.stackTraceToString(e));
				}
				count++;
				if (count == (screenTimer / 1000)) {
					break;
				}
			}

			if (running) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						running = false;
						cb.callBack(count);
						cb = null;

					}
				});

			}
		}
	}

	public class ObjectTask extends AsyncTask<Void, Void, Object> {

		Tip tipData;
		String print_mode;

		public ObjectTask(String print_mode) {
			this.print_mode = print_mode;
		}

		@Override
		protected Object doInBackground(Void... params) {
			if (BaseActivity.getReceiptObject() != null) {
				receipt = BaseActivity.getReceiptObject();
				Utils.logPrint('I',"UICCS Object buffer ");
			} else {

				try {
					receipt = dao.getReceipt();
					Utils.logPrint('I',"UICCS Object dao 1st try ");
					BaseActivity.setReceiptObject(receipt);
				} catch (Exception e) {
					Utils.logPrint('E',Utils.stackTraceToString(e));
					try {
						receipt = dao.getReceipt();
						Utils.logPrint('I',"UICCS Object 2nd try ");
						BaseActivity.setReceiptObject(receipt);
					} catch (Exception e2) {
						Utils.logPrint('E',Utils.stackTraceToString(e2));

					}
				}
			}

			if (Utils.isPrinterHardwareEnabled(deviceModel)) {
				if (BaseActivity.getTipObject() != null) {
					tipData = BaseActivity.getTipObject();
				} else {
					try {
						tipData = dao.getTip();
					} catch (Exception e) {
						Utils.logPrint('E',Utils.stackTraceToString(e));
						try {
							tipData = dao.getTip();
						} catch (Exception e2) {
							Utils.logPrint('E',Utils.stackTraceToString(e2));

						}
					}
				}
			}
			return tipData;

		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (objectTask != null) {
					objectTask.cancel(true);
					objectTask = null;
				}
				Utils.logPrint('I',"model name" + BaseActivity.getDeviceModelInfo());
				deviceModel = BaseActivity.getDeviceModelInfo();

				if (!BaseActivity.getSpinMode() || !spinMode) {
					adaptUIBasedOnParams(receipt, deviceModel);
				}
				if (Utils.isPrinterHardwareEnabled(deviceModel)) {

					printingThread = new Thread(new Runnable() {
						public void run() {
							Utils.logPrint('I',"print_mode" + print_mode);
							switch (print_mode) {
								case "CUSTOMER_COPY":
									if (receipt != null) {
										printCustomerCopy(receipt, deviceModel, tipData);
									} else {
										handleErrorCase(2001);
									}
									break;

								case "MERCHANT_COPY":
									if (receipt != null) {
										printMerchantCopy(receipt, deviceModel, tipData);
									} else {
										handleErrorCase(2001);
									}
									break;

							}
						}
					});
					printingThread.start();
				} else {
					nonPrinterDeviceHandle();
				}
			} catch (Exception e) {
				Utils.logPrint('E',Utils.stackTraceToString(e));
				handleErrorCase(2001);
			}
		}
	}

	private synchronized void nonPrinterDeviceHandle() {
		if (!isCCEnabled) {
			ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
		}
		closePrintingThread(false);
		Utils.logPrint('E',"deleteReversalTxn nonPrinterDeviceHandle= " + ScreenTimeOut.SCREEN_TIME_OUT);
		restartScreenTimeOutThread();
	}

	private void checkCCOptionsAndMove() {
		Utils.logPrint('I',"isCCEnabled" + isCCEnabled);
		if (isCCEnabled) {
			checkOneCCOptionSelected(true);
		} else {
			ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
			restartScreenTimeOutThread();
		}
	}


	private class CheckCardAsyncTask extends AsyncTask<Void, String, Void> {
		private boolean mCardRemove;
		private final String type;
		private final boolean isCustomerCopy;

		public CheckCardAsyncTask(boolean cardRemove, String mType, boolean mIsCustomerCopy) {
			mCardRemove = cardRemove;
			type = mType;
			isCustomerCopy = mIsCustomerCopy;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}

		@Override
		protected void onPostExecute(Void array) {
			if (!mCardRemove) {

				showPrintingLoader(false, -77);
				try {
					Utils.logPrint('I',"showPrintingLoader end");
					Thread.sleep(100);
				} catch (Exception e) {
					Utils.logPrint('E',Utils.stackTraceToString(e));
				}
				stopScreenTimeOutThread();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					Utils.logPrint('E',Utils.stackTraceToString(e));
				}
				Utils.logPrint('I',"stopScreenTimeOutThread end");
				restartScreenTimeOutThread();
				Utils.logPrint('I',"restartScreenTimeOutThread end");
				if (isCustomerCopy) {
					checkSurveyAndClose(1);
				}
				if (Utils.checkStringValue(type) && type.equalsIgnoreCase("NR")) {
					checkSurveyAndClose(1);
				} else if (Utils.checkStringValue(type) && type.equalsIgnoreCase("SMS")) {
					stopScreenTimeOutThread();
					moveToSMSReceiptScreen();
				} else if (Utils.checkStringValue(type) && type.equalsIgnoreCase("EMAIL")) {
					stopScreenTimeOutThread();
					moveToEmailReceiptScreen();
				} else {
					Utils.logPrint('E', "CC type Empty");
				}
			} else {
				checkSurveyAndClose(1);
			}

		}
	}

	private void checkOneCCOptionSelected(boolean isPrintWaitReq) {
		try {
			createReceiptObjectIfNeeded();
			Receipt receipt = getReceiptObject();
			if (receipt != null) {
				try {
					String confirmCopyPrintReq = receipt.getC_COPY_CONFIRM();
					String customerCopy = receipt.getCUSTOMER_COPY();
					JSONArray customerCopyJsonArr = new JSONArray(customerCopy);
					if (customerCopyJsonArr.length() == 1) {
						String copyType = customerCopyJsonArr.getString(0);
						if (Utils.checkStringValue(copyType)) {
							if (copyType.equalsIgnoreCase("PRINT")) {
								if (isPrintWaitReq) {
									if (Utils.checkStringValue(confirmCopyPrintReq) && confirmCopyPrintReq.equalsIgnoreCase("1")) {
										showPleaseTearReceipt();
									} else {
										showPleaseTearReceiptDefault();
									}
								} else {
									if (getPinPadMode() && !Utils.isPinPadMaster(Utils.getModel(), getApplicationContext())) {
										LocalSpinConnector.spinBuffer.put("PrintCustCopy", "2");
										if (Utils.checkStringValue(confirmCopyPrintReq) && confirmCopyPrintReq.equalsIgnoreCase("1")) {
											showPleaseWaitPrompt();
										} else {
											showPleaseWaitPrompt();
										}
									} else {
										if (Utils.checkStringValue(confirmCopyPrintReq) && confirmCopyPrintReq.equalsIgnoreCase("1")) {

											showDoYouWantToPrintCustomerCopy();

										} else {
											processCustomerCopyPrint();
										}
									}
								}
							} else {
								restartScreenTimeOutThread();
							}
						} else {
							restartScreenTimeOutThread();
						}
					} else {
						restartScreenTimeOutThread();
					}
				} catch (Exception e) {
					e.printStackTrace();
					restartScreenTimeOutThread();
				}
			} else {
				restartScreenTimeOutThread();
			}
		} catch (Exception e) {
			restartScreenTimeOutThread();
		}
	}

	private void showPleaseWaitPrompt() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					printOptionLinear.setVisibility(View.GONE);
					qrCodeApprovalLinear.setVisibility(View.VISIBLE);
					promptTxt.setText(getResources().getString(R.string.approved));
					doneButton.setVisibility(View.GONE);
					waitMessage.setVisibility(View.VISIBLE);
					if (Utils.checkStringValue(BaseActivity.getDisplayMsg())) {
						approvalMessageTxt.setText(BaseActivity.getDisplayMsg());
					}
					ScreenTimeOut.SCREEN_TIME_OUT = ScreenTimeOut.SCREEN_TIME_OUT_CC;
					restartScreenTimeOutThread();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			restartScreenTimeOutThread();
		}
	}


	private void showPleaseTearReceipt() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.logPrint('I', "communicationStatus::showPleaseTearReceipt::");

					stopScreenTimeOutThread();
					final PopUpDialog popUpDialog = new PopUpDialog(UICustomerCopyScreen.this);
					final int COLOR_PRIMARY = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
					Utils.isTipBackButtonenabled = true;
					popUpDialog.setTitle(getResources().getString(R.string.info)
							, getResources().getColor(R.color.white), COLOR_PRIMARY);
					popUpDialog.setContentPosition(Gravity.CENTER);
					popUpDialog.setContent(getResources().getString(R.string.tear_of),
							getResources().getColor(R.color.black), getResources().getColor(R.color.white));
					popUpDialog.setPosButtonTxt(getResources().getString(R.string.print_customer_copy), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
					popUpDialog.setNegButtonTxt(getResources().getString(R.string.skip_customer_copy), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
					popUpDialog.setAlertBackgroundColor(COLOR_PRIMARY);
					popUpDialog.setHighLightPositiveBtn(true);
					popUpDialog.setHighLightNegativeBtn(true);
					popUpDialog.setTextSize(18);
					popUpDialog.setCancellable(false);
					popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
						@Override
						public void communicationStatus(Boolean connectionFlag) {
							Utils.logPrint('I', "communicationStatus");
							intPrint("CUSTOMER_COPY");
						}
					});

					popUpDialog.setDialogListener(new DialogListener() {
						@Override
						public void onPositiveButtonClicked() {
							intPrint("CUSTOMER_COPY");
						}

						@Override
						public void onNegativeButtonClicked() {
							checkSurveyAndClose(1);
						}

						@Override
						public void onNeutralButtonClicked() {

						}
					});
					popUpDialog.showPopUpDialog();
				}
			});
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}



	private void showPleaseTearReceiptDefault() {
		stopScreenTimeOutThread();
		final PopUpDialog popUpDialog = new PopUpDialog(UICustomerCopyScreen.this);
		final int COLOR_PRIMARY = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
		Utils.isTipBackButtonenabled = true;
		popUpDialog.setTitle(getResources().getString(R.string.info)
				, getResources().getColor(R.color.white), COLOR_PRIMARY);
		popUpDialog.setContent(getResources().getString(R.string.tear_of_default),
				getResources().getColor(R.color.black), getResources().getColor(R.color.white));
		popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
		popUpDialog.setButtonPosition(1001);
		popUpDialog.setAlertBackgroundColor(COLOR_PRIMARY);
		popUpDialog.setHighLightPositiveBtn(true);
		popUpDialog.setHighLightNegativeBtn(true);
		popUpDialog.setCancellable(false);
		popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
			@Override
			public void communicationStatus(Boolean connectionFlag) {
				Utils.logPrint('I', "communicationStatus");
				intPrint("CUSTOMER_COPY");
			}
		});

		popUpDialog.setDialogListener(new DialogListener() {
			@Override
			public void onPositiveButtonClicked() {
				intPrint("CUSTOMER_COPY");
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

	private void showDoYouWantToPrintCustomerCopy() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.logPrint('I', "communicationStatus::showPleaseTearReceipt::");

					stopScreenTimeOutThread();
					final PopUpDialog popUpDialog = new PopUpDialog(UICustomerCopyScreen.this);
					final int COLOR_PRIMARY = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
					Utils.isTipBackButtonenabled = true;
					popUpDialog.setTitle(getResources().getString(R.string.info)
							, getResources().getColor(R.color.white), COLOR_PRIMARY);
					popUpDialog.setContent(getResources().getString(R.string.do_you_want_to_print_customer_copy),
							getResources().getColor(R.color.black), getResources().getColor(R.color.white));
					popUpDialog.setPosButtonTxt(getResources().getString(R.string.dialog_yes_button),
							getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
					popUpDialog.setNegButtonTxt(getResources().getString(R.string.dialog_no_button),
							getResources().getColor(R.color.white), getResources().getColor(R.color.red));
					popUpDialog.setContentPosition(Gravity.CENTER);
					popUpDialog.setAlertBackgroundColor(COLOR_PRIMARY);
					popUpDialog.setTextSize(18);
					popUpDialog.setHighLightPositiveBtn(true);
					popUpDialog.setHighLightNegativeBtn(true);
					popUpDialog.setCancellable(false);
					popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
						@Override
						public void communicationStatus(Boolean connectionFlag) {
							Utils.logPrint('I', "communicationStatus");
							intPrint("CUSTOMER_COPY");
						}
					});
					popUpDialog.setDialogListener(new DialogListener() {
						@Override
						public void onPositiveButtonClicked() {
							intPrint("CUSTOMER_COPY");
						}

						@Override
						public void onNegativeButtonClicked() {

							checkSurveyAndClose(1);
						}

						@Override
						public void onNeutralButtonClicked() {

						}
					});
					popUpDialog.showPopUpDialog();
				}
			});
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}

	public synchronized void deleteTranceno() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				if (dao == null)
					initialiseDB();
				if (dao != null) {
					database.runInTransaction(() -> {
						dao.deleteTraceno();
					});
				}

			}
		});

	}

	public void deleteMerchantcp() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				dao.deleteReceipt();
			}
		});

	}

	private void getFetchCurrentTxn() {
		Utils.logPrint('I',"deleteReversalTxn getFetchCurrentTxn");
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LastTxnTable currentTxnTable = null;
				BaseActivity.initiaTransactionDetails();
				String rrn = Constants.RRN_LAST_XTN;
				Utils.logPrint('I',"deleteReversalTxn RRN_LAST_XTN" + rrn);
				if (rrn == null) {
					currentTxnTable = dao.fetchLatestTxn();
				} else {
					if (rrn.isEmpty()) {
						currentTxnTable = dao.fetchLatestTxn();
					} else {
						currentTxnTable = dao.getLastTxnByRRN(rrn);//fetches txn using RRN
					}
				}
				if (currentTxnTable != null) {
					BaseActivity.setActualAmount(currentTxnTable.getAmount());
					BaseActivity.setSummedAmount(currentTxnTable.getSumAmount());
					BaseActivity.setTipAmount(currentTxnTable.getTipAmount());
					BaseActivity.setFeeAmount(currentTxnTable.getFeeAmount());
					BaseActivity.setFeeMode(currentTxnTable.getFeeMode());
					BaseActivity.setRSPCode(currentTxnTable.getResponseCode());
					BaseActivity.setRRNCode(currentTxnTable.getRrnCode());
					BaseActivity.setHCN(currentTxnTable.getHCN());
					BaseActivity.setCardMaskPan(currentTxnTable.getCardMaskPan());
					BaseActivity.setCardLast4digits(Utils.getFourDigitPan(currentTxnTable.getCardMaskPan()));
					BaseActivity.sethName(currentTxnTable.getCardHolderName());
					BaseActivity.setCardType(currentTxnTable.getCardType());
					BaseActivity.setDisplayMsg(currentTxnTable.getDisplayMsg());
					BaseActivity.setInvoiceNumber(currentTxnTable.getInvoice());
					BaseActivity.setTxnCode(currentTxnTable.getTxnCode());
					BaseActivity.setTransactionMode(currentTxnTable.getTransactionMode());
					BaseActivity.setTransactionTitle(currentTxnTable.getTransactionTitle());
					BaseActivity.setSpinRefId(currentTxnTable.getSpinRefId());
					BaseActivity.setAppCode(currentTxnTable.getAppCode());
					BaseActivity.setApprovedAmnt(currentTxnTable.getApprovedAmnt());
					BaseActivity.setPinMode(String.valueOf(currentTxnTable.getPinMode()));
					ValueAdd valueAddObj = dao.getValueAdd();
					BaseActivity.setValueAddObject(valueAddObj);
					ScreenTimer screenTimeObj = dao.getScreenTimer();
					if (screenTimeObj != null) {
						BaseActivity.setScreenTimerObject(screenTimeObj);
					}
					Utils.logPrint('I',"deleteReversalTxn screenTimer");
					Tip tipData = dao.getTip();
					if (tipData != null) {
						BaseActivity.setTipObject(tipData);
					}
					Utils.logPrint('I',"deleteReversalTxn tipData");
					if (dao.getReceipt() != null) {

						BaseActivity.setReceiptObject(dao.getReceipt());
					}
					Utils.logPrint('I',"deleteReversalTxn receipt");
					handler.post(new Runnable() {
						@Override
						public void run() {
							handler.removeCallbacksAndMessages(null);
							Utils.logPrint('I',"move to next screen");
							checkNullBuffer();
						}
					});

				}

			}
		});
		executor.shutdown();

	}

	private void clearObjects() {
		if (preference != null) {
			preference = null;
		}
		if (objectTask != null) {
			objectTask = null;
		}

		if (context != null) {
			context = null;
		}
		if (printingThread != null) {
			printingThread = null;
		}
		if (database != null) {
			database = null;
		}
		if (dao != null) {
			dao = null;
		}
		if (formattedAmount != null) {
			formattedAmount = null;
		}
		if (cardLast4Digits != null) {
			cardLast4Digits = null;
		}
		if (cardType != null) {
			cardType = null;
		}
		if (signatureFilePath != null) {
			signatureFilePath = null;
		}
		if (rawAmount != null) {
			rawAmount = null;
		}
		if (valueAdd != null) {
			valueAdd = null;
		}
		if (spinBuffer != null) {
			spinBuffer = null;
		}

		if (checkCardAsyncTask != null) {
			checkCardAsyncTask = null;
		}

		if (trackingManager != null) {
			trackingManager = null;
		}

		if (localSpinConnector != null) {
			localSpinConnector = null;
		}

		if (th != null) {
			th = null;
		}

		if(screenTimer != null){
			screenTimer=null;
		}

		if(printReceipt_obj != null){
			printReceipt_obj = null;
		}

		if(printReceipt != null){
			printReceipt = null;
		}

		if (receipt != null) {
			receipt = null;
		}
		if (toolBarTitleTxt != null) {
			toolBarTitleTxt = null;
		}
		if (amountTxtView != null) {
			amountTxtView = null;
		}
		if (textViewCardNum != null) {
			textViewCardNum = null;
		}
		if (textViewInvoiceNum != null) {
			textViewInvoiceNum = null;
		}
		if (approvalMessageTxt != null) {
			approvalMessageTxt = null;
		}
		if (qrCodeApprovalLinear != null) {
			qrCodeApprovalLinear = null;
		}
		if (printOptionLinear != null) {
			printOptionLinear = null;
		}
		if (promptTxt != null) {
			promptTxt = null;
		}
		if (doneButton != null) {
			doneButton = null;
		}
		if (cardViewSms != null) {
			cardViewSms = null;
		}
		if (cardViewEmail != null) {
			cardViewEmail = null;
		}
		if (cardViewPrint != null) {
			cardViewPrint = null;
		}
		if (cardViewNoReceipt != null) {
			cardViewNoReceipt = null;
		}

		if (cardImage != null) {
			cardImage = null;
		}

		if (sheetLoader != null) {
			sheetLoader = null;
		}

		if (textViewPoints != null) {
			textViewPoints = null;
		}

		if (isoLogoImgView != null) {
			isoLogoImgView = null;
		}

		if (seperatorTextView != null) {
			seperatorTextView = null;
		}

		if (confettiImageView != null) {
			confettiImageView = null;
		}

		if (successImageView != null) {
			successImageView = null;
		}

		if (treeImageView != null) {
			treeImageView = null;
		}
	}

	private void initializeDatabasesInBackground(){
		new BackgroundDBTask(this) {
			@Override
			public Object doInBackground() {
				dao.getReceipt();
				return dao.getValueAdd();
			}

			@Override
			public void onPostExecute(Object object) {
				if (object instanceof ValueAdd) {
					valueAdd = (ValueAdd) object;
				}
			}
		}.execute();
	}

}
