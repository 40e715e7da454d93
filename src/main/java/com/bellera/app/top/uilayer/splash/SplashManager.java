/*
 * Decides which screen follows the splash page and prepares local state before leaving it.
 * checkParamAndMovePage looks at three things in order: whether a TPN is known, whether the app
 * was just updated, and whether receipt data exists. It then either routes to "Param", or
 * downloads parameters with getParamInfoFromServer and runs through setTPNPassword, a firmware
 * check, a logo download and an optional push of parameters to a paired pin pad before routing to
 * "AmountEntry". Every step reports through callbacks rather than return values, and network or DB
 * work runs on worker threads or BackgroundDBTask. The singleton holds shared state: timing fields
 * for the parameter call, the one-time retry flag, and values read from the TPN backup file.
 * Helpers also store device details in the DAO and restore beep settings and the menu password
 * from backup files.
 */
package com.bellera.app.top.uilayer.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.crypto.AESHelper;
import com.bellera.app.top.business.crypto.HashingGenerator;
import com.bellera.app.top.business.crypto.HashingListener;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DeviceInfoCallBack;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.settings.FirmwareUpgradeManager;
import com.bellera.app.top.uilayer.settings.UISettingsScreen;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.status.StatusUpdateManager;
import com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat.TimerHeartBeat;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyAsyncTask;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Callers in this file reach the class through getInstance, so the fields below are shared by
 * every step of the splash flow.
 */
public class SplashManager {
	private static SplashManager splashManager;
	/**
	 * Set while the single delayed retry of parameter insertion is pending, so that a second
	 * "Parameter reinitialization failed" status goes to the caller instead of scheduling another
	 * retry; it is cleared when the retry reports back.
	 */
	boolean reInitParam = false;
	CountDownTimer countDownTimer;
	/**
	 * Wall-clock bounds of the latest parameter download; their difference is sent as the duration
	 * text, e.g. start 1000 and end 1450 give "450". They are instance fields, so overlapping
	 * downloads overwrite each other's values.
	 */
	private long startTime, endTime;
	/**
	 * Result of the latest checkParamData call as read by checkParamAndMovePage; true means no
	 * receipt row exists.
	 */
	private boolean isParamUpdateRequired = false;
	/**
	 * Filled from the TPN backup file by isFromAppUpdate and reported as the app download
	 * duration; it stays "0" until then.
	 */
	private String appDownloadDuration = "0";
	/**
	 * Build number recorded in the TPN backup file, sent as the app version in the APP status
	 * report after an update.
	 */
	private String previousBuildNumber = "";
	private String previousFWVersion = "";
	/**
	 * M_PASS_SET value last read from the screen timer row; 1 and 0 choose how the TPN-derived
	 * menu password is stored.
	 */
	private int mPassSet = 0;

	/**
	 * Lazily creates the shared instance on the first call; later calls return the same object and
	 * therefore the same field state.
	 */
	public static SplashManager getInstance() {
		if (splashManager == null) {
			splashManager = new SplashManager();
		}
		return splashManager;
	}

	/**
	 * Downloads the parameter template on a new thread and stores it, delivering one outcome to
	 * splashCallBack: the status BLParam.insertParamInfo reports, or an error string or JSON
	 * object on failure. Every path also posts a PARAM status through updateAPIStatus.
	 */
	public void getParamInfoFromServer(Activity activity, Context context,
			DAO dao, SplashCallBack splashCallBack) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Taken before the request is built, so the measured duration includes request
				// assembly as well as the network round trip.
				startTime = System.currentTimeMillis();
				// Built from the stored device details and TPN preferences; if no device details
				// row exists, the request is an empty JSON object.
				JSONObject requestJsonObject = getParamRequest(activity, dao);
				Utils.logPrint('I', "requestJsonObject"
						+ requestJsonObject.toString());
				RetrofitCallBack retrofitCallBack = new RetrofitCallBack() {
					@Override
					public void onSuccess(int responseCode,
							Object successObject) {
						// Taken before parsing, so the reported duration leaves out body parsing
						// and DB insertion.
						endTime = System.currentTimeMillis();
						Response response = (Response) successObject;
						JSONObject bodyObject = null;
						if (response != null && response.body() != null) {
							// A missing "data", "message" or "templateValueJson" key, or malformed
							// JSON, throws here and falls to the catch below, which reports a
							// format error.
							try {
								// string() consumes the response body, so it is read exactly once
								// here and kept as text.
								String body = ((ResponseBody) response.body())
										.string();
								bodyObject = new JSONObject(body);
								// Converting through toString and parsing again accepts "data"
								// whether it arrives as a nested object or as a JSON string.
								JSONObject paramResponse = new JSONObject(
										bodyObject.get("data").toString());
								String message = bodyObject.get("message")
										.toString();
								// Only templateValueJson is stored; the rest of the data object is
								// not used.
								JSONObject template = new JSONObject(
										paramResponse.get("templateValueJson")
												.toString());
								// The download is reported as successful before insertion runs, so
								// a later insertion failure still leaves a success status on
								// record.
								updateAPIStatus(activity, dao,
										String.valueOf(response.code()),
										"Param downloaded successfully",
										String.valueOf(endTime - startTime),
										"", "PARAM");
								// Stores the template; the callback below decides whether a
								// delayed retry is needed.
								BLParam.insertParamInfo(
										dao,
										activity,
										context,
										template.toString(),
										String.valueOf(response.code()),
										String.valueOf(endTime - startTime),
										new SplashCallBack() {
											@Override
											public void getStatus(Object o) {
												// Only String statuses are checked for the retry;
												// any other status object goes straight to the
												// caller.
												if (o instanceof String) {
													String status = (String) o;
													Utils.logPrint(
															'E',
															"Status1: "
																	+ status);
													// Retry the parameter insertion once after a delay
													if (!reInitParam
															&& status.equalsIgnoreCase("Parameter reinitialization failed")) {
														// Set before scheduling, so a failure reported by
														// the retry itself is not retried again. The status
														// text is matched ignoring case.
														reInitParam = true;
														// The java.util.Timer runs the retry on its own
														// background thread after 5000 ms.
														Timer timer = new Timer();
														timer.schedule(
																new TimerTask() {
																	@Override
																	public void run() {
																		// Reuses the same template text, HTTP code and
																		// original duration, so the retry does not download
																		// again.
																		BLParam.insertParamInfo(
																						dao,
																						activity,
																						context,
																						template.toString(),
																						String.valueOf(response.code()),
																						String.valueOf(endTime
																								- startTime),
																						new SplashCallBack() {
																							@Override
																							public void getStatus(
																									Object o) {
																								// status here is the first attempt's text, captured
																								// from the enclosing callback; the retry's own
																								// result is o, and that is what reaches the caller.
																								Utils.logPrint(
																										'E',
																										"Status2: "
																												+ status);
																								// Cleared so a later download can again have one
																								// retry.
																								reInitParam = false;
																								splashCallBack
																										.getStatus(o);
																							}
																						});
																	}
																},
																5000);
													} else {
														splashCallBack.getStatus(o);
													}
												} else {
													splashCallBack.getStatus(o);
												}
											}
										});
							} catch (Exception e) {
								// SOS reports are sent only when Utils.isLogRequired allows it;
								// the status update below is sent either way.
								if (Utils.isLogRequired()) {
									AsosManager.getInstance().sendSos(activity,
											dao, "PARAM_INIT_FAIL",
											activity.getResources().getString(R.string.respformaterror));
								}
								updateAPIStatus(activity, dao,
										String.valueOf(response.code()),
										"Param download failed",
										String.valueOf(endTime - startTime),
										"", "PARAM");
								// The caller receives the localized respformaterror text, which
								// any String check for "Success" treats as a failure.
								splashCallBack.getStatus(activity.getResources().getString(R.string.respformaterror));
							}
						} else {
							// Reached when the response or its body is null; the status is then
							// posted with an empty HTTP code.
							if (Utils.isLogRequired()) {
								AsosManager.getInstance().sendSos(activity,
										dao, "PARAM_INIT_FAIL",
										activity.getResources().getString(R.string.respformaterror));
							}
							updateAPIStatus(activity, dao, "",
									"Param download failed",
									String.valueOf(endTime - startTime), "",
									"PARAM");
							splashCallBack.getStatus(activity.getResources().getString(R.string.respformaterror));
						}
					}

					@Override
					public void onFailure(int responseCode,
							Object failureObject) {
						// Failures come in three shapes: a Retrofit Response with an error body, a
						// String message, or any other object.
						endTime = System.currentTimeMillis();
						JSONObject error = null;
						if (failureObject instanceof Response) {
							Response failedResponse = (Response) failureObject;
							if (failedResponse != null
									&& failedResponse.errorBody() != null) {
								// Created before parsing, so the caller gets an object even when
								// the error body cannot be parsed; it stays empty in that case and
								// when the body is an empty JSON object.
								error = new JSONObject();
								try {
									String errorResponse = failedResponse
											.errorBody().string();
									JSONObject errorResponseObject = new JSONObject(
											errorResponse);
									String errorMessage = null;
									// An "error" key takes priority; otherwise "message" is
									// required and "error_code" is optional. Example:
									// {"message":"Bad TPN","error_code":"E12"} yields message Bad
									// TPN and error_code E12.
									if (errorResponseObject.length() > 0) {
										if (errorResponseObject.has("error")) {
											errorMessage = errorResponseObject
													.optString("error");
											error.put("message", errorMessage);
											error.put("error_code", "");
										} else {
											errorMessage = errorResponseObject
													.get("message").toString();
											String errorCode = "";
											if (errorResponseObject
													.has("error_code")) {
												errorCode = errorResponseObject
														.get("error_code")
														.toString();
											}
											error.put("message", errorMessage);
											error.put("error_code", errorCode);
										}
									}
									if (Utils.isLogRequired()) {
										// A null or empty message is replaced before the SOS, so
										// the report always carries text.
										errorMessage = Utils
												.checkStringValue(errorMessage) ? errorMessage
												: "Unknown Exception";
										JSONObject formedError = AsosManager
												.getInstance().getFormedError(
														requestJsonObject,
														errorMessage);
										AsosManager.getInstance().sendSos(
												activity, dao,
												"PARAM_DOWNLOAD_FAIL",
												formedError);
									}
									updateAPIStatus(activity, dao,
											String.valueOf(failedResponse
													.code()),
											"Param download failed",
											String.valueOf(endTime - startTime),
											"", "PARAM");
								} catch (Exception e) {
									if (Utils.isLogRequired()) {
										JSONObject formedError = AsosManager
												.getInstance()
												.getFormedError(
														requestJsonObject,
														"Unknown Exception"
																+ Utils.stackTraceToString(e));
										AsosManager.getInstance().sendSos(
												activity, dao,
												"PARAM_DOWNLOAD_FAIL",
												formedError);
									}
									updateAPIStatus(activity, dao,
											String.valueOf(failedResponse
													.code()),
											"Param download failed",
											String.valueOf(endTime - startTime),
											"", "PARAM");
									Utils.logPrint('E', Utils.stackTraceToString(e));
								}
								// The caller receives a JSONObject here, not a String, so
								// getParamAndMove treats it like any other non-String result and
								// routes to "Param".
								splashCallBack.getStatus(error);
							} else {
								if (Utils.isLogRequired()) {
									JSONObject formedError = AsosManager
											.getInstance().getFormedError(
													requestJsonObject,
													"Unknown Exception "
															+ failureObject);
									AsosManager.getInstance().sendSos(activity,
											dao, "PARAM_DOWNLOAD_FAIL",
											formedError);
								}
								updateAPIStatus(activity, dao,
										String.valueOf(failedResponse.code()),
										"Param download failed",
										String.valueOf(endTime - startTime),
										"", "PARAM");
								// Reached when the Response carries no error body; the caller gets
								// the generic unknown_error_occurred text.
								splashCallBack.getStatus(activity.getResources()
										.getString(R.string.unknown_error_occurred));
							}
						} else if (failureObject instanceof String) {
							if (Utils.isLogRequired()) {
								JSONObject formedError = AsosManager.getInstance()
										.getFormedError(requestJsonObject,
												String.valueOf(failureObject));
								AsosManager.getInstance().sendSos(activity,
										dao, "PARAM_DOWNLOAD_FAIL",
										formedError);
							}
							updateAPIStatus(activity, dao, "",
									"Param download failed",
									String.valueOf(endTime - startTime), "",
									"PARAM");
							// A failure message that contains the etimeout resource text is
							// replaced by the connection_time_out text; any other message is
							// passed on unchanged.
							try {
								String error_message = ((String) failureObject);
								if(error_message.contains(activity.getResources().getString(R.string.etimeout))){
									splashCallBack.getStatus(context.getString(R.string.connection_time_out));
								}else {
									splashCallBack.getStatus(failureObject);
								}
							} catch (Exception e) {
								Utils.logPrint('E', Utils.stackTraceToString(e));
								splashCallBack.getStatus(failureObject);
							}
						} else {
							// Any other failure object is reported by its String.valueOf form, and
							// the caller gets the generic unknown-error text.
							if (Utils.isLogRequired()) {
								JSONObject formedError = AsosManager.getInstance()
										.getFormedError(requestJsonObject,
												String.valueOf(failureObject));
								AsosManager.getInstance().sendSos(activity,
										dao, "PARAM_DOWNLOAD_FAIL",
										formedError);
							}
							updateAPIStatus(activity, dao, "",
									"Param download failed",
									String.valueOf(endTime - startTime), "",
									"PARAM");
							splashCallBack.getStatus(activity.getResources()
									.getString(R.string.unknown_error_occurred));
						}
					}
				};
				// The callback is fully built before the call is issued, and it captures
				// requestJsonObject so failure SOS reports can include the request.
				NetworkCall networkCall = new NetworkCall();
				networkCall.getInstance(context).getParamFromServer(context,
						dao, requestJsonObject.toString(), retrofitCallBack);
			}
		});
		thread.start();
	}

	/**
	 * Reports an API outcome to the server. StatusUpdateManager builds the request text from these
	 * values plus the stored TPN and app build number, and the callback then posts it with
	 * updateAppStatus, whose own result is only logged. An Activity is needed because the offline
	 * path shows an alert on it.
	 */
	public void updateAPIStatus(Activity activity, DAO dao, String httpcode,
			String statusmessage, String duration, String appVersion,
			String type) {
		CommonAppPreference commonAppPreference = new CommonAppPreference(
				activity);
		String tpn = commonAppPreference.getString("tpn", "");
		StatusCallBack statusCallBack = new StatusCallBack() {
			@Override
			public void getStatus(Object o) {
				String request = (String) o;
				Utils.logPrint('V', "request " +request);
				// Connectivity is checked when the request text is ready, not when updateAPIStatus
				// is called.
				if (Utils.isNetWorkConnected()) {
					NetworkCall networkCall = new NetworkCall();
					RetrofitCallBack retrofitCallBack = new RetrofitCallBack() {
						@Override
						public void onSuccess(int responseCode,
								Object successObject) {
							Utils.logPrint('V', "response success ");
						}

						@Override
						public void onFailure(int responseCode,
								Object failureObject) {
							Utils.logPrint('V', "response failure ");
						}
					};
					networkCall.getInstance(activity).updateAppStatus(activity,
							dao, request, retrofitCallBack);
				} else {
					// An offline status report is not queued; the user only sees the alert.
					Utils.showNetWorkNotAvailableAlert(activity);
				}
			}
		};
		StatusUpdateManager.getInstance().getStatusRequest(activity, dao,
				httpcode, statusmessage, duration, appVersion, tpn, type,
				BaseActivity.getAppBuildNumber(), statusCallBack::getStatus);
	}

	/**
	 * Builds the parameter request from the stored DeviceDetails row and preferences. An empty
	 * build number is sent as 0 and "105" as the integer 105. A non-numeric build number makes
	 * parseInt throw, and the catch then returns the request holding only the fields put so far.
	 */
	private JSONObject getParamRequest(Activity activity, DAO dao) {
		JSONObject request = new JSONObject();
		CommonAppPreference commonAppPreference = new CommonAppPreference(
				activity.getApplicationContext());
		String tpn = commonAppPreference.getString("tpn", "");
		try {
			DeviceDetails deviceDetails = dao.getDeviceDetails();
			if (deviceDetails != null) {
				String deviceSerialNum = deviceDetails.getDeviceSerialNum();
				String deviceManufacturerSH = deviceDetails
						.getDeviceManufacturerSHORT();
				String deviceModelSH = deviceDetails.getDeviceModelSHORT();
				String buildNumber = deviceDetails.getBuildNumber();
				buildNumber = Utils.checkStringValue(buildNumber) ? buildNumber
						: "0";
				// Appending "" turns a null field into the text "null" instead of leaving the key
				// out.
				request.put("serialNumber", deviceSerialNum + "");
				request.put("manufacturerId", deviceManufacturerSH + "");
				request.put("deviceModelId", deviceModelSH + "");
				request.put("applicationSignatureId",
						UIUpdateAppScreen.DEVICE_SIGNATURE);
				request.put("buildNumber", Integer.parseInt(buildNumber));
				// A securely paired device that is not the pin-pad master sends the master's TPN
				// and marks itself as a pin pad; a local pin pad sends its own TPN with the
				// pin-pad flag; every other device sends only its own TPN.
				if (commonAppPreference.getBoolean(
						"securePairFlag", false)
						&& !Utils.isPinPadMaster(
								deviceDetails.deviceModelName, activity)) {
					request.put("pinPad", true);
					request.put(
							"tpn",
							commonAppPreference.getString(
									"masterTPN", ""));
				} else {
					if (commonAppPreference.getBoolean(
							"isLocalPinpad", false)) {
						request.put("pinPad", true);
						request.put("tpn", tpn);
					} else {
						request.put("tpn", tpn);
					}
				}
			}
		} catch (JSONException e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
		return request;
	}

	/**
	 * Prepares the stored profile off the UI thread and reports "Success" or "Failure" through
	 * splashCallBack. With no profile row it reports "Failure"; a pin-pad slave also shows a
	 * message and sends a ParamData command through LocalSpinConnector.
	 */
	public void setTPNPassword(Activity activity, DAO dao,
			SplashCallBack splashCallBack) {
		new BackgroundDBTask(activity) {
			@Override
			public Object doInBackground() {
				int profileCount = dao.getDeviceProfileCount();
				if (profileCount == 0) {
					if (Utils.isPinPadSlave(activity)) {
						BaseActivity
								.setDisplayMsg("No profile data available");
						new LocalSpinConnector().sendCommandResponse(activity,
								"ParamData");
					}
					return "Failure";
				} else {
					// Beep settings and the menu password are restored or created before the TPN
					// is published; both read the same profile TPN.
					SplashManager.getInstance().insertBeepValuesToDB(activity, dao);
					String tpn = "";
					// When device details rows exist, the row for the current build number is
					// written back and the default menu password flag is cleared; otherwise the
					// flag is set.
					int idaRowCount = dao.getDeviceDetailsRowCount();
					if (idaRowCount > 0) {
						DeviceDetails deviceDetails = dao
								.findDeviceDetailsBasedBuildNo(Utils
										.getCustomBuildNumber());
						tpn = dao.getDeviceProfile().getTPN();
						BaseActivity.setDeviceTPNNumber(Utils.checkStringValue(tpn) ? tpn : "");
						Constants.isdefaultMenuPassword = false;
						if (deviceDetails != null) {
							dao.updateDeviceDetails(deviceDetails);
						}
					} else {
						tpn = dao.getDeviceProfile().getTPN();
						BaseActivity.setDeviceTPNNumber(Utils.checkStringValue(tpn) ? tpn : "");
						Constants.isdefaultMenuPassword = true;
					}
					CommonAppPreference commonAppPreference = new CommonAppPreference(
							activity.getApplicationContext());
					// Copies the profile TPN into the tpn preference, which tpnIsAvailable and
					// getParamRequest read later.
					commonAppPreference.putString("tpn", tpn);
					// Requires a device details row at this point; the build number and serial are
					// cached on BaseActivity for later use.
					BaseActivity.setAppBuildNumber(dao.getDeviceDetails()
							.getBuildNumber());
					BaseActivity.setHardwareSerialNumber(dao.getDeviceDetails()
							.getDeviceSerialNum());
					// Runs only on the profile-present path, after the TPN has been stored.
					getTapOnPhoneZoneData(activity);
				}
				return "Success";
			}

			@Override
			public void onPostExecute(Object o) {
				splashCallBack.getStatus(o);
			}
		}.execute();
	}

	/**
	 * Restores ZONE_DATA from the encrypted tap zone backup, if there is one: the file is
	 * decrypted with the key AESHelper generates, parsed as JSON, and its TapZoneData text is
	 * saved. A missing file, empty content or empty TapZoneData leaves the preference untouched,
	 * and any decryption or parse error is only printed.
	 */
	private void getTapOnPhoneZoneData(Context context) {
		try {
			String fileData;
			if (InternalStorageManager.getInstance().checkForTapZoneFile(context)) {
				fileData = InternalStorageManager.getInstance().readTapZoneBackUpFile(context);
			} else {
				return;
			}
			if (Utils.checkStringValue(fileData)) {
				AESHelper aesHelper = new AESHelper();
				javax.crypto.SecretKey nativeKey = aesHelper.generateKey();
				String data = aesHelper.decryptMsg(fileData, nativeKey);
				JSONObject jsonObject = new JSONObject(data);
				String zoneData = jsonObject.optString("TapZoneData");
				if (Utils.checkStringValue(zoneData) ) {
					CommonAppPreference commonAppPreference = new CommonAppPreference(context);
					commonAppPreference.putString("ZONE_DATA", zoneData);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Entry point of the splash decision, checked in this order. If no TPN exists anywhere, the
	 * flow goes to "Param". A detected app update posts the APP status and downloads parameters
	 * again. Missing receipt data goes to "Param". Otherwise the profile is prepared, and
	 * "AmountEntry" follows only on "Success".
	 */
	public void checkParamAndMovePage(Activity activity,DAO dao,Context context,onPageListener pageListener){
		checkParamData(activity, dao, new SplashCallBack() {
			@Override
			public void getStatus(Object o) {
				// Reset first, so a non-Boolean result counts as no update needed.
				isParamUpdateRequired = false;
				if (o instanceof Boolean) {
					isParamUpdateRequired = (boolean) o;
				}
				Utils.logPrint('E', "isParamUpdateRequired " +isParamUpdateRequired);
				// tpnIsAvailable can restore the tpn preference from the backup file, and it runs
				// before isFromAppUpdate, which may delete the TPN directory that file lives in.
				if (!tpnIsAvailable(activity)) {
					Utils.logPrint('E', "tpnIsNotAvailable");
					pageListener.onChange("Param");
				} else if (isFromAppUpdate(context)) {
					// appDownloadDuration and previousBuildNumber were set by the isFromAppUpdate
					// call just above.
					Utils.logPrint('E', "app download 2 time "+appDownloadDuration+" previousBuildNumber " +previousBuildNumber);
					updateAPIStatus(activity, dao, "200",
							"Application downloaded successfully",  appDownloadDuration, previousBuildNumber,
							"APP");
					Utils.logPrint('E', "APP_INSTALL_SUCCESSFULLY_STREAMApplication downloaded successfully");
					Utils.logPrint('E', "isFROMUpdate");
					// Clears the update markers kept by TimerHeartBeat once the APP status has
					// been sent.
					TimerHeartBeat.getInstance().clearAppUpdatePreferences(activity);
					getParamAndMove(activity, context, dao, pageListener);
				} else if (isParamUpdateRequired) {
					Utils.logPrint('E', "isParamUpdateRequired");
					pageListener.onChange("Param");
				} else {
					Utils.logPrint('E', "tpnAvailable");
					SplashManager.getInstance().setTPNPassword(activity, dao, new SplashCallBack() {
						@Override
						public void getStatus(Object o) {
							// Both branches lead to "AmountEntry"; they differ only in the log
							// line when bootUp is set on the model the helper checks.
							if (o instanceof String && ((String)o).equalsIgnoreCase("Success")) {
								CommonAppPreference commonAppPreference = new CommonAppPreference(
										activity);
								if (Utils.isTordedexPOSModel(Utils.getModel())
										&& commonAppPreference.getBoolean(
										"bootUp", false)) {
									Utils.logPrint('E', "tpnAvailable-----");
									pageListener.onChange("AmountEntry");
								} else {
									pageListener.onChange("AmountEntry");
								}
							} else {
								pageListener.onChange("Param");
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Downloads parameters, then prepares the profile whatever the download result. Only a
	 * "Success" string continues to the firmware, logo and pin-pad steps; every other outcome
	 * routes to "Param".
	 */
	private void getParamAndMove(Activity activity,Context context,DAO dao,onPageListener pageListener){
		getParamInfoFromServer(activity, context, dao,
				new SplashCallBack() {
					@Override
					public void getStatus(Object object) {
						if (object instanceof String) {
							String url = ((String) object);
							if (url
									.equalsIgnoreCase("Success")) {
								SplashManager.getInstance()
										.setTPNPassword(activity,
												dao,
												new SplashCallBack() {
													@Override
													public void getStatus(
															Object o) {
														// The dialog is created here and passed on so later
														// steps can close it; it is closed before the
														// settings screen opens or after the logo step.
														ProgressDialog progressDialog = new ProgressDialog(
																context);
														progressDialog
																.initDialog(
																		activity,
																		context);
														FirmwareUpgradeManager firmwareUpgradeManager = new FirmwareUpgradeManager();
														// o says whether a firmware update is available and
														// o2 whether it was confirmed; a non-Boolean o is
														// treated as no update.
														firmwareUpgradeManager.checkFWUpgradeStatus(context, dao, new MultiStatusCallBack() {
															@Override
															public void getStatus(Object o, Object o2) {
																if(o instanceof Boolean){
																	boolean isFirmwareUpdateAvailable = (boolean) o;
																	Utils.logPrint('E', "Splash checkFWUpgradeStatus: "+isFirmwareUpdateAvailable);
																	if (isFirmwareUpdateAvailable){
																		progressDialog.closeProgressDialog();
																		// This path leaves the splash flow without calling
																		// pageListener; UISettingsScreen takes over from
																		// here.
																		openUISettingsScreen(context, o2);
																	}else {
																		checkOtherProcess(activity,context,dao,progressDialog,pageListener);
																	}
																}else {
																	checkOtherProcess(activity,context,dao,progressDialog,pageListener);
																}
															}
														});
													}
												});
							} else {
								// The download callback may arrive off the UI thread, so
								// setTPNPassword is started from the UI thread on the failure
								// paths.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										SplashManager.getInstance()
												.setTPNPassword(
														activity,
														dao,
														new SplashCallBack() {

															@Override
															public void getStatus(
																	Object o) {
																pageListener.onChange("Param");
															}
														});
									}
								});

							}
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									SplashManager.getInstance()
											.setTPNPassword(
													activity,
													dao,
													new SplashCallBack() {
														@Override
														public void getStatus(
																Object o) {
															pageListener.onChange("Param");
														}
													});
								}
							});
						}
					}
				});
	}

	/**
	 * Opens the settings screen in automatic firmware download mode. o2 must be a Boolean because
	 * it is cast for the confirmed flag, and context must be an Activity for
	 * startActivityForResult; the result returns to that Activity with request code 27.
	 */
	public void openUISettingsScreen(Context context, Object o2) {
		Intent autoFwUpgradeInTMS = new Intent(context, UISettingsScreen.class);
		autoFwUpgradeInTMS.putExtra("intentAutoFWDownload",
				"autoFWDownload");
		autoFwUpgradeInTMS.putExtra(
				"intentAutoFWDownloadConfirmed",
				(boolean) o2);
		((Activity) context).startActivityForResult(autoFwUpgradeInTMS, 27);
	}

	/**
	 * Downloads the logo using the shared dialog, then closes the dialog and moves on to the
	 * pin-pad step whatever status the logo step reports.
	 */
	private void checkOtherProcess(Activity activity,Context context,DAO dao,ProgressDialog progressDialog,onPageListener pageListener){
		BitmapLogo bitmapLogo = new BitmapLogo();
		bitmapLogo.downloadLogo(activity, dao, context, progressDialog,
				new StatusCallBack() {
					@Override
					public void getStatus(Object object) {
						progressDialog.closeProgressDialog();
						sendParamsToPinPad(activity,dao,pageListener);
					}
				});
	}

	/**
	 * Only a pin-pad master with TYP_INTG "2", pin-pad mode on and securePairFlag set pushes
	 * parameters to the pin pad; every other device goes straight to checkForAutoRKL.
	 */
	private void sendParamsToPinPad(Activity activity,DAO dao,onPageListener pageListener){
		if (Utils.isPinPadMaster(Utils.getModel(),activity)) {
			CommonAppPreference appPreference=new CommonAppPreference(activity);
			Utils.logPrint('I',"appPreference.getString(\"TYP_INTG\",\"\"):::"+ appPreference.getString("TYP_INTG",""));
			Utils.logPrint('I',"getPinPadMode:::"+BaseActivity.getPinPadMode());
			Utils.logPrint('I',"appPreference.getBoolean(CommonAppPreference.securePairFlag,false):::"+appPreference.getBoolean("securePairFlag",false));
			if(Utils.checkStringValue(appPreference.getString("TYP_INTG",""))
					&& appPreference.getString("TYP_INTG","").equalsIgnoreCase("2")
					&& BaseActivity.getPinPadMode()
					&& appPreference.getBoolean("securePairFlag",false)
			){
				// Arms a 90000 ms timer on the loader. When its listener reports true, the socket
				// is closed, a toast is shown and the flow continues.
				ProgressLoader progressLoader1 = new ProgressLoader(activity);
				progressLoader1.setTimer(true, 90000,
						new CommunicationListener() {
							@Override
							public void communicationStatus(
									Boolean status) {
								Utils.logPrint('I',"time out case");
								ClientPinPadSocketClass.closeSocket();
								if (status) {
									if (progressLoader1 != null) {
										progressLoader1.closeProgressDialog();
									}
									Toast.makeText(activity,"Time out",Toast.LENGTH_LONG).show();
									checkForAutoRKL(activity,dao,pageListener);
								}
							}
						}, null);
				progressLoader1.showProgressDialog();
				progressLoader1.setProgressDescription(activity.getResources().getString(R.string.sendingparamtopinpad));
				// Socket work runs on its own thread; each final callback below switches to the UI
				// thread to close the loader before continuing.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							JSONObject requestJsonObject = new JSONObject();
							// Sends the stored parameter data as a JSON object, together with its
							// checksum and the pairing type, wrapped under "request".
							requestJsonObject.put("ParamData", new JSONObject(dao.getParamInfo().getParamData()));
							requestJsonObject.put("PCS", dao.getParamInfo().getParamCheckSum());
							String pairType=appPreference.getString("pairingType","");
							Utils.logPrint('I',"pairType--"+pairType);
							requestJsonObject.put("pairType", pairType);
							jsonObject.put("request", requestJsonObject);
							// Encrypted with the stored serverPubKey according to pairType, then
							// framed between "Command=" and "#ETX" for the socket.
							String paramString=CryptClass.encryptByPlainMasterKey(jsonObject.toString(),appPreference.getString("serverPubKey",""),pairType);
							ClientPinPadSocketClass clientPinPadSocketClass=new ClientPinPadSocketClass();
							clientPinPadSocketClass.processTxn(appPreference.getString("pinPadIpAddress",""), "Command="+paramString+"#ETX", activity, new ClientPinPadSocketClass.onDataListener() {
								// Success, failure and decline all end the same way: the loader is
								// closed and the flow continues to checkForAutoRKL.
								@Override
								public void onSuccess(String data) {
									Utils.logPrint('I',"param sent success");
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(progressLoader1!=null) {
												progressLoader1.closeProgressDialog();
											}
											checkForAutoRKL(activity,dao,pageListener);
										}
									});
								}

								@Override
								public void onFailure(String data) {
									Utils.logPrint('I',"param sent failed::");
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(progressLoader1!=null) {
												progressLoader1.closeProgressDialog();
											}
											checkForAutoRKL(activity,dao,pageListener);
										}
									});
								}

								@Override
								public void onApprovalResp(String data) {

								}

								@Override
								public void onInterimResp(String data) {
									// Interim messages only update the loader text. For any
									// pairing type other than PLAIN, the decrypted text is also
									// Base64-decoded; both non-PLAIN branches decode it the same
									// way.
									if (Utils.checkStringValue(data)) {
										String paringType = appPreference
												.getString("pairingType", "");
										Utils.logPrint( 'I', "paringType----"+paringType);
										String decryptData = data;
										decryptData = CryptClass
												.decryptByPlainMasterKey(activity, data,
														appPreference.getString("serverPubKey", ""),
														paringType);
										Utils.logPrint('I', "Pairing type" + paringType);
										if (!paringType
												.equalsIgnoreCase("PLAIN")) {
											if (paringType
													.equalsIgnoreCase("ENCRYPT")) {
												decryptData = new String(Base64
														.decode(decryptData,
																Base64.DEFAULT));
											} else {
												decryptData = new String(Base64
														.decode(
																decryptData,
																Base64.DEFAULT));
											}
										}
										try {
											JSONObject jsonObjectZero = new JSONObject(
													decryptData);
											// Expects {"InterimResp":{"DisplayMsg":...}}; a
											// missing key throws and is only logged, leaving the
											// loader text unchanged.
											final String tempHolderString = jsonObjectZero
													.getJSONObject("InterimResp")
													.getString("DisplayMsg");
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(progressLoader1!=null) {
														if (Utils.checkStringValue(tempHolderString)) {
															// The UICmdShowInfo command value is never shown as
															// a description; any other non-empty text replaces
															// it.
															if (!tempHolderString
																	.equalsIgnoreCase("UICmdShowInfo")) {
																progressLoader1.setProgressDescription(tempHolderString);
															}
														}
													}
												}
											});
										}catch(Exception e){
											Utils.logPrint('E',Utils.stackTraceToString(e));
										}
									}
								}

								@Override
								public void onDecline(String data) {
									Utils.logPrint('I',"param sent failed::"+data);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(progressLoader1!=null) {
												progressLoader1.closeProgressDialog();
											}
											checkForAutoRKL(activity,dao,pageListener);
										}
									});
								}
							});
						} catch (Exception e) {
							Utils.logPrint('E',Utils.stackTraceToString(e));
						}
					}
				});
				thread.start();
			}else{
				checkForAutoRKL(activity,dao,pageListener);
			}
		}else{
			checkForAutoRKL(activity,dao,pageListener);
		}
	}

	/**
	 * Reports Boolean true when no receipt row exists, which checkParamAndMovePage reads as
	 * parameters needing a download.
	 */
	public void checkParamData(Activity activity, DAO dao,
			SplashCallBack splashCallBack) {
		new BackgroundDBTask(activity) {
			@Override
			public Object doInBackground() {
				Receipt receipt = dao.getReceipt();
				return receipt == null;
			}

			@Override
			public void onPostExecute(Object o) {
				splashCallBack.getStatus(o);
			}
		}.execute();
	}

	/**
	 * Overload that reports true only when both a receipt and a profile exist and the profile TPN
	 * equals tpn ignoring case; e.g. stored "ab12" with tpn "AB12" gives true.
	 */
	public void checkParamData(Activity activity, DAO dao, String tpn, SplashCallBack splashCallBack) {
		new BackgroundDBTask(activity) {
			@Override
			public Object doInBackground() {
				Receipt receipt = dao.getReceipt();
				DeviceProfile deviceProfile = dao.getDeviceProfile();
				return (receipt != null && deviceProfile != null
						&& deviceProfile.getTPN().equalsIgnoreCase(tpn));
			}

			@Override
			public void onPostExecute(Object o) {
				splashCallBack.getStatus(o);
			}
		}.execute();
	}

	/**
	 * Returns true when the tpn preference is non-empty. Otherwise it reads the TPN backup file,
	 * and if that holds a tpn key, copies it into the preference and returns true. An empty file,
	 * a missing key or malformed JSON returns false.
	 */
	public boolean tpnIsAvailable(Context context) {
		CommonAppPreference commonAppPreference = new CommonAppPreference(
				context);
		String preferenceTPN = commonAppPreference.getString(
				"tpn", "");
		if (!Utils.checkStringValue(preferenceTPN)) {
			String tpnJsonString = InternalStorageManager.getInstance()
					.readTPNFromInternalStorage(context);
			if (!Utils.checkStringValue(tpnJsonString)) {
				return false;
			} else {
				try {
					JSONObject tpnJSON = new JSONObject(tpnJsonString);
					String tpn = tpnJSON.getString("tpn");
					commonAppPreference.putString("tpn", tpn);
					return true;
				} catch (JSONException e) {
					Utils.logPrint('E', Utils.stackTraceToString(e));
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Detects the first start after an app update. The TPN backup file holds the build number in
	 * use when it was written, and a different current build means the update finished. Example:
	 * backup "105" with current "106" returns true and deletes the TPN directory; equal numbers
	 * keep the file and return false. appDownloadDuration and previousBuildNumber are captured in
	 * both cases.
	 */
	private boolean isFromAppUpdate(Context context) {
		if (InternalStorageManager.getInstance().checkForTpnBackUpFile(context)) {
			String tpnJsonString = InternalStorageManager.getInstance()
					.readTPNFromInternalStorage(context);
			Utils.logPrint('E', "--tpn--UPDATE--" + tpnJsonString);
			if (!Utils.checkStringValue(tpnJsonString)) {
				return false;
			} else {
				try {
					JSONObject tpnJSON = new JSONObject(tpnJsonString);
					appDownloadDuration = tpnJSON.optString("appDownloadDurationFlag");
					previousBuildNumber = tpnJSON.optString("buildNumber");
					boolean updateSuccessful = !Utils
							.getCustomBuildNumber().equals(tpnJSON.getString("buildNumber"));
					if (updateSuccessful) {
						Utils.logPrint('E', "--tpn--DIRECTORY--deleted");
						InternalStorageManager.getInstance()
								.deleteTpnDirectory(context);
					} else {
						Utils.logPrint('E', "--tpn--build version is same");
					}
					return updateSuccessful;
				} catch (JSONException e) {
					Utils.logPrint('E', Utils.stackTraceToString(e));
				}
			}
		}
		return false;
	}

	/**
	 * Unlike tpnIsAvailable, this checks only the preference and never falls back to the backup
	 * file.
	 */
	public boolean isTpnPreferenceAvailable(Context context) {
		String tpnFromPreference = new CommonAppPreference(context)
				.getString("tpn", "");
		Utils.logPrint('E', "--tpnFromPreference--" + tpnFromPreference);
		return Utils.checkStringValue(tpnFromPreference);
	}

	/**
	 * Always routes to "AmountEntry"; every pin-pad outcome ends here.
	 */
	private void checkForAutoRKL(Activity activity, DAO dao,onPageListener onPageListener) {
		onPageListener.onChange("AmountEntry");
	}

	/**
	 * Collects model, manufacturer, serial, OS version, build number, short names and the printer
	 * flag. It stores them in the DAO, caches the build number and serial on BaseActivity, and
	 * returns the row through deviceInfoCallBack. A null deviceDetails makes a new row; any
	 * exception yields a null callback.
	 */
	public void getDeviceInfos(Context context, DAO dao, DeviceDetails deviceDetails, DeviceInfoCallBack deviceInfoCallBack) {
		final MyAsyncTask asyncTask = new MyAsyncTask();
		asyncTask.setAsyncInterface(new AsyncTaskListener() {
			@Override
			public void onPreExecute() {}
			@Override
			public void onDoInBackGround() {
				try {
					DeviceDetails mDeviceDetails = deviceDetails != null ? deviceDetails : new DeviceDetails();
					String deviceModelName = Utils.getModel();
					String deviceManufacturer = Utils.getManufacturer();
					String deviceSerialNum = Utils
							.getDeviceSerialNumber(deviceModelName);
					String deviceOsVersion = Utils.getOsVersion();
					String deviceAppBuildNumber = Utils.getCustomBuildNumber();
					String deviceManufacturerSH = Utils
							.getDeviceManufacturerShortName(deviceModelName);
					String deviceModelSH = Utils
							.getDeviceModelShortName(deviceModelName);
					boolean isPrinterHardwareEnabled = Utils
							.isPrinterHardwareEnabled(deviceModelName);
					Utils.logPrint('I', "device-manufacturer--"
							+ deviceManufacturer + "--");
					Utils.logPrint('I', "device-model--" + deviceModelSH
							+ "--");
					Utils.logPrint('I', "device-manufacturerSH--"
							+ deviceManufacturerSH + "--");
					Utils.logPrint('I', "device-serialNumber--"
							+ deviceSerialNum + "--");
					Utils.logPrint('I', "device-osVersion--" + deviceOsVersion
							+ "--");
					Utils.logPrint('I', "device-appBuildNumber--"
							+ deviceAppBuildNumber + "--");
					mDeviceDetails.setDeviceModelName(deviceModelName);
					mDeviceDetails.setDeviceSerialNum(deviceSerialNum);
					mDeviceDetails.setDeviceManufacturer(deviceManufacturer);
					mDeviceDetails.setDeviceAndroidOsVersion(deviceOsVersion);
					mDeviceDetails.setBuildNumber(deviceAppBuildNumber);
					mDeviceDetails
							.setDeviceManufacturerSHORT(deviceManufacturerSH);
					mDeviceDetails.setDeviceModelSHORT(deviceModelSH);
					mDeviceDetails
							.setPrinterPresent(isPrinterHardwareEnabled);
					dao.insertDeviceDetails(mDeviceDetails);
					BaseActivity.setAppBuildNumber(dao.getDeviceDetails()
							.getBuildNumber());
					BaseActivity.setHardwareSerialNumber(dao
							.getDeviceDetails().getDeviceSerialNum());
					// The result passes from the background step to onPostExecute through the
					// task's data slot.
					asyncTask.setData(mDeviceDetails);
				} catch (Exception e) {
					asyncTask.setData(null);
					Utils.logPrint('E', "device-exp--" + e.getMessage()
							+ "--");
				}

			}

			@Override
			public void onPostExecute() {
				try {
					Object data = asyncTask.getData();
					if (data != null) {
						if (data instanceof DeviceDetails) {
							DeviceDetails deviceDetails = (DeviceDetails) data;
							deviceInfoCallBack.onDeviceDetails(deviceDetails);
						}
					} else {
						deviceInfoCallBack.onDeviceDetails(null);
					}
				} catch (Exception e) {
					Utils.logPrint('E', "device-exp--" + e.getMessage()
							+ "--");
					deviceInfoCallBack.onDeviceDetails(null);
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * Does the same collection as getDeviceInfos, but failures also go through sendDeviceExpSos,
	 * which casts context to Activity, so callers must pass an Activity.
	 */
	public void getDeviceInfo(final Context context, final DAO dao,
							  DeviceDetails deviceDetails,
							  DeviceInfoCallBack deviceInfoCallBack) {
		final MyAsyncTask asyncTask = new MyAsyncTask();
		asyncTask.setAsyncInterface(new AsyncTaskListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onDoInBackGround() {
				try {
					DeviceDetails mDeviceDetails = deviceDetails != null ? deviceDetails : new DeviceDetails();
					String deviceModelName = Utils.getModel();
					String deviceManufacturer = Utils.getManufacturer();
					String deviceSerialNum = Utils
							.getDeviceSerialNumber(deviceModelName);
					String deviceOsVersion = Utils.getOsVersion();
					String deviceAppBuildNumber = Utils.getCustomBuildNumber();
					String deviceManufacturerSH = Utils
							.getDeviceManufacturerShortName(deviceModelName);
					String deviceModelSH = Utils
							.getDeviceModelShortName(deviceModelName);
					boolean isPrinterHardwareEnabled = Utils
							.isPrinterHardwareEnabled(deviceModelName);
					Utils.logPrint('I', "device-manufacturer--"
							+ deviceManufacturer + "--");
					Utils.logPrint('I', "device-model--" + deviceModelSH
							+ "--");
					Utils.logPrint('I', "device-manufacturerSH--"
							+ deviceManufacturerSH + "--");
					Utils.logPrint('I', "device-serialNumber--"
							+ deviceSerialNum + "--");
					Utils.logPrint('I', "device-osVersion--" + deviceOsVersion
							+ "--");
					Utils.logPrint('I', "device-appBuildNumber--"
							+ deviceAppBuildNumber + "--");
					mDeviceDetails.setDeviceModelName(deviceModelName);
					mDeviceDetails.setDeviceSerialNum(deviceSerialNum);
					mDeviceDetails.setDeviceManufacturer(deviceManufacturer);
					mDeviceDetails.setDeviceAndroidOsVersion(deviceOsVersion);
					mDeviceDetails.setBuildNumber(deviceAppBuildNumber);
					mDeviceDetails
							.setDeviceManufacturerSHORT(deviceManufacturerSH);
					mDeviceDetails.setDeviceModelSHORT(deviceModelSH);
					mDeviceDetails
							.setPrinterPresent(isPrinterHardwareEnabled);
					dao.insertDeviceDetails(mDeviceDetails);
					Utils.logPrint('E', "dao.getDeviceDetails():::");
					BaseActivity.setAppBuildNumber(dao.getDeviceDetails()
							.getBuildNumber());
					BaseActivity.setHardwareSerialNumber(dao
							.getDeviceDetails().getDeviceSerialNum());
					asyncTask.setData(mDeviceDetails);
				} catch (Exception e) {
					Utils.logPrint('E', "device-exp--" + Utils.stackTraceToString(e));
					asyncTask.setData(null);
					sendDeviceExpSos(context, dao, e.getMessage());
					Utils.logPrint('E', "device-exp--" + e.getMessage()
							+ "--");
				}
			}

			@Override
			public void onPostExecute() {
				try {
					Object data = asyncTask.getData();
					if (data != null) {
						if (data instanceof DeviceDetails) {
							DeviceDetails deviceDetails = (DeviceDetails) data;
							deviceInfoCallBack.onDeviceDetails(deviceDetails);
						}
					} else {
						deviceInfoCallBack.onDeviceDetails(null);
					}
				} catch (Exception e) {
					sendDeviceExpSos(context, dao, e.getMessage());
					Utils.logPrint('E', "device-exp--" + e.getMessage()
							+ "--");
					deviceInfoCallBack.onDeviceDetails(null);
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * Sends an APP_FAIL SOS when logging is enabled, and always posts an APP status with code and
	 * duration "0".
	 */
	private void sendDeviceExpSos(Context context, DAO dao, String message) {
		if (Utils.isLogRequired()) {
			AsosManager.getInstance().sendSos(context, dao, "APP_FAIL",
					message);
		}
		getInstance().updateAPIStatus((Activity) context, dao, String
				.valueOf(0), message, String.valueOf(0), "", "APP");
	}

	/**
	 * Creates or restores the beep preferences and menu password for the profile TPN. With no beep
	 * backup file and no preference row, it builds a new row: keyboard beep follows the system
	 * sound setting, transaction beep is on, and the menu password is the SHA-256 hash of the last
	 * six TPN characters, e.g. "567890" for TPN "1234567890". Otherwise readBeepValuesFromTextFile
	 * restores the values from the backup.
	 */
	public void insertBeepValuesToDB(final Activity activity, final DAO dao) {
		try {
			// Requires a profile row; without one the call throws and the catch below only logs
			// it.
			if (dao.getDeviceProfile().getTPN() != null) {
				final String currentTpn = dao.getDeviceProfile().getTPN();
				Utils.logPrint('I', "currentTpn:::" + currentTpn);
				if (!InternalStorageManager.getInstance()
						.checkForBeepBackUpFile(activity)) {
					final String appendString = currentTpn.substring(currentTpn
							.length() - 6);
					if (dao.getMyPreferenceRowCount() == 0) {
						final MyPreference myPreference = new MyPreference();
						myPreference
								.setKeyboardBeep(Settings.System.getInt(
										activity.getContentResolver(),
										"sound_effects_enabled", 1) != 0);
						myPreference.setTransactionBeep(true);
						// A value of 1 sets only the preference password; 0 also saves the hash
						// under mPassWord; any other value leaves the password unset.
						mPassSet = dao.getScreenTimer().getM_PASS_SET();
						if (mPassSet == 1) {
							HashingGenerator hashingGenerator = new HashingGenerator();
							hashingGenerator.generateSHA256Hash(appendString, new HashingListener() {
								@Override
								public void onHashGenerated(String hashedValue) {
									myPreference.setMenuPassword(hashedValue);
								}
								@Override
								public void onHashGenerateFailed() {
									myPreference.setMenuPassword("");
								}
							});
						} else if (mPassSet == 0) {
							HashingGenerator hashingGenerator = new HashingGenerator();
							hashingGenerator.generateSHA256Hash(appendString, new HashingListener() {
								@Override
								public void onHashGenerated(String hashedValue) {
									CommonAppPreference commonAppPreference = new CommonAppPreference(activity.getApplicationContext());
									commonAppPreference.putString("mPassWord", hashedValue);
									myPreference.setMenuPassword(hashedValue);
								}
								@Override
								public void onHashGenerateFailed() {
									myPreference.setMenuPassword("");
								}
							});
						}
						dao.insertMyPreference(myPreference);
						// The backup written here is what later starts restore from through
						// readBeepValuesFromTextFile.
						storeBeepBackUp(activity, myPreference);
					} else {
						readBeepValuesFromTextFile(activity, dao);
					}
				} else {
					readBeepValuesFromTextFile(activity, dao);
				}
			} else {
				Utils.logPrint('E', "ibTPN--null");
			}
		} catch (Exception e) {
			Utils.logPrint('E', "ibExp--" + e.getMessage());
		}
	}

	/**
	 * Restores the Keyboard and Transaction flags from the beep backup and chooses the menu
	 * password. A backed-up password for the current TPN wins unless the password was reset;
	 * otherwise one is derived from the TPN. A missing boolean key throws JSONException, and
	 * nothing is changed.
	 */
	private void readBeepValuesFromTextFile(Activity activity, DAO dao) {
		try {
			if (dao.getDeviceProfile().getTPN() != null) {
				if (InternalStorageManager.getInstance()
						.checkForBeepBackUpFile(activity)) {
					String beepData = InternalStorageManager.getInstance()
							.readBeepFromInternalStorage(activity);
					final String currentTpn = dao.getDeviceProfile().getTPN();
					if (Utils.checkStringValue(beepData)) {
						try {
							JSONObject beepObj = new JSONObject(beepData);
							Boolean keyBoardBeep = beepObj
									.getBoolean("Keyboard");
							Boolean transBeep = beepObj
									.getBoolean("Transaction");
							if (dao.getMyPreferenceRowCount() == 0) {
								MyPreference myPreference = new MyPreference();
								myPreference
										.setKeyboardBeep(keyBoardBeep);
								myPreference
										.setTransactionBeep(transBeep);
								String backedUpMenuPwd = getBackedUpMenuPassword(activity, currentTpn);
								if (Utils.checkStringValue(backedUpMenuPwd) && !myPreference.isMenuPasswordReset()) {
									myPreference.setMenuPassword(backedUpMenuPwd);
									dao.insertMyPreference(myPreference);
									storeBeepBackUp(activity, myPreference);
								} else {
									createMenuPasswordFromTpn(activity, dao, currentTpn, myPreference);
								}
							} else {
								// For an existing row, the backed-up password is applied unless
								// the password was reset; otherwise updatePassWordAfterUpdate
								// runs, and it too leaves a reset password alone.
								String backedUpMenuPwd = getBackedUpMenuPassword(activity, currentTpn);
								MyPreference myPreference = dao.getMyPreference();
								if (Utils.checkStringValue(backedUpMenuPwd) && !myPreference.isMenuPasswordReset()) {
									myPreference.setMenuPassword(backedUpMenuPwd);
									dao.updateMyPreference(myPreference);
								} else {
									updatePassWordAfterUpdate(dao, currentTpn);
								}
							}
						} catch (JSONException e) {
							Utils.logPrint('E', Utils.stackTraceToString(e));
						}
					}
				}
			} else {
				Utils.logPrint('E', "TPN--null");
			}
		} catch (Exception e) {
			Utils.logPrint('E', "exp--" + e.getMessage());
		}
	}

	/**
	 * Looks up the current TPN in the decrypted menu password file, a JSON object keyed by TPN.
	 * Returns the stored value, or null when the file is missing, empty or lacks that TPN, or when
	 * decryption or parsing fails.
	 */
	private String getBackedUpMenuPassword(Context context, String currentTpn) {
		try {
			String encryptedData;
			String tpnFileData;
			tpnFileData = null;
			if (InternalStorageManager.getInstance().checkForMenuPasswordFile(context)) {
				encryptedData = InternalStorageManager.getInstance().readMenuPasswordFromInternalStorage(context);
				if (Utils.checkStringValue(encryptedData)) {
					AESHelper aesHelper = new AESHelper();
					javax.crypto.SecretKey nativeKey = aesHelper.generateKey();
					String data = aesHelper.decryptMsg(encryptedData, nativeKey);
					JSONObject bodyObject = new JSONObject(data);
					tpnFileData = bodyObject.optString(currentTpn);
					if (Utils.checkStringValue(tpnFileData)) {
						return tpnFileData;
					} else {
						tpnFileData = null;
					}
				}
			}
			return tpnFileData;
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
			return null;
		}
	}

	/**
	 * Derives the password from the last six TPN characters only when the TPN is longer than six;
	 * a shorter or empty TPN creates no preference row and no backup.
	 */
	private void createMenuPasswordFromTpn(final Context context, final DAO dao, final String currentTpn, final MyPreference myPreference) {
		if (Utils.checkStringValue(currentTpn) && currentTpn.length() > 6) {
			mPassSet = dao.getScreenTimer().getM_PASS_SET();
			if (mPassSet == 1) {
				HashingGenerator hashingGenerator = new HashingGenerator();
				hashingGenerator.generateSHA256Hash(currentTpn.substring(currentTpn.length() - 6), new HashingListener() {
					@Override
					public void onHashGenerated(String hashedValue) {
						myPreference.setMenuPassword(hashedValue);
					}
					@Override
					public void onHashGenerateFailed() {
						myPreference.setMenuPassword("");
					}
				});
			} else {
				HashingGenerator hashingGenerator = new HashingGenerator();
				hashingGenerator.generateSHA256Hash(currentTpn.substring(currentTpn.length() - 6), new HashingListener() {
					@Override
					public void onHashGenerated(String hashedValue) {
						CommonAppPreference commonAppPreference = new CommonAppPreference(context);
						commonAppPreference.putString("mPassWord", hashedValue);
						myPreference.setMenuPassword(hashedValue);
					}
					@Override
					public void onHashGenerateFailed() {
						myPreference.setMenuPassword("");
					}
				});
			}
			dao.insertMyPreference(myPreference);
			storeBeepBackUp(context, myPreference);
		}
	}

	/**
	 * Recomputes the menu password of the existing row from the last six TPN characters unless the
	 * user has reset it; both M_PASS_SET branches set the same hash.
	 */
	private void updatePassWordAfterUpdate(DAO dao, String currentTpn) {
		if (Utils.checkStringValue(currentTpn) && currentTpn.length() > 4) {
			final String appendString = currentTpn.substring(currentTpn.length() - 6);
			MyPreference myPreference = dao.getMyPreference();
			if (!myPreference.isMenuPasswordReset()) {
				mPassSet = dao.getScreenTimer().getM_PASS_SET();
				CommonAppPreference commonAppPreference = new CommonAppPreference(BaseActivity.appState.getApplicationContext());
				commonAppPreference.getString("mPassWord", "");
				if (mPassSet == 1) {
					HashingGenerator hashingGenerator = new HashingGenerator();
					hashingGenerator.generateSHA256Hash(appendString, new HashingListener() {
						@Override
						public void onHashGenerated(String hashedValue) {
							myPreference.setMenuPassword(hashedValue);
						}
						@Override
						public void onHashGenerateFailed() {
							myPreference.setMenuPassword("");
						}
					});
				} else {
					HashingGenerator hashingGenerator = new HashingGenerator();
					hashingGenerator.generateSHA256Hash(appendString, new HashingListener() {
						@Override
						public void onHashGenerated(String hashedValue) {
							myPreference.setMenuPassword(hashedValue);
						}
						@Override
						public void onHashGenerateFailed() {
							myPreference.setMenuPassword("");
						}
					});
				}
				dao.updateMyPreference(myPreference);
			}
		}
	}

	/**
	 * Deletes the external beep backup file, then rebuilds the preferences on a new thread, so the
	 * no-backup path of insertBeepValuesToDB can run.
	 */
	private void deteleFile(final Activity activity, final DAO dao) {
		File beepBackUpFile = new File(activity.getExternalFilesDir(null)
				+ "/IPosGo/BackUp/BeepBackUp/BeepBackUp.txt");
		if (beepBackUpFile.exists()) {
			beepBackUpFile.delete();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				insertBeepValuesToDB(activity,dao);
			}
		}).start();
	}

	/**
	 * Writes the Keyboard and Transaction flags to BeepBackUp.txt and mirrors both on
	 * BaseActivity, so the running app and the backup hold the same values.
	 */
	private void storeBeepBackUp(Context context, MyPreference myPreference) {
		JSONObject beepObject = new JSONObject();
		try {
			beepObject.put("Keyboard", myPreference.getKeyboardBeep());
			beepObject.put("Transaction", myPreference.getTransactionBeep());
			BaseActivity.setKeyboardToneState(myPreference.getKeyboardBeep());
			BaseActivity.setTransToneState(myPreference.getTransactionBeep());
			InternalStorageManager.getInstance().createMenuDirectory(context,"BeepBackUp.txt",beepObject.toString());
		} catch (JSONException e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}

	/**
	 * Returns the tpn preference as stored, possibly empty, with no backup fallback.
	 */
	public String getTpn(Context context) {
		String preferenceTPN = new CommonAppPreference(context)
				.getString("tpn", "");
		Utils.logPrint('E', "--tpnFromPreference--" + preferenceTPN);
		return preferenceTPN;
	}

	/**
	 * Receives the next page name; the values used here are "Param" and "AmountEntry".
	 */
	interface onPageListener {
		public void onChange(String cas);

	}
}
