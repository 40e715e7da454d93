package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuElegant;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuView;
import com.bellera.app.top.uilayer.gift.GiftParamManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONArray;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    CommonAppPreference preference;

    private AppCompatImageView isoLogoImgView;
    private AppCompatImageView isoLogoIdleImgView;
    private LinearLayout amountViewLinear;
    private RelativeLayout logoLinear;

    private CardView cardGift;
    private FanMenuView fanMenuView;
    private FanMenuElegant fanMenuElegant;

    boolean spinBypassFlag = false;

    private boolean giftEnabled;
    DAO dao = null;
    private Integration integration;
    private BitmapLogo bitmapLogo;
    ScreenTimeOut screenTimeOut;
    String filePath;

    private AppCompatEditText amountEntryEdt;
    private LinearLayout tagLayout;
    private AppCompatImageView tagImageView;
    private ScreenTimer screenTimer;

    private boolean tagIsEnabledByParam;

    @Override
    public void initTimerDB() {
        // Buffered timers are used only when both the idle and popup timeouts are non-zero.
        // Otherwise every timer is reloaded from the database, so a partly filled buffer never
        // mixes with stored values.
        if (screenTimerBuffer != null && screenTimerBuffer.getScreenTimeOut() != 0 && screenTimerBuffer.getScreenPopOut() != 0) {
            // Idle and popup values are in seconds and become milliseconds, e.g. 30 gives 30000
            // ms.
            ScreenTimeOut.SCREEN_TIME_OUT = screenTimerBuffer.getScreenTimeOut() * 1000L;
            ScreenTimeOut.SCREEN_TIME_OUT_POPUP = screenTimerBuffer.getScreenPopOut() * 1000L;
            // Sleep and download values are in minutes, e.g. 5 gives 5 * 60 * 1000 = 300000 ms.
            ScreenTimeOut.SLEEP_TIME = screenTimerBuffer.getSleepTime() * 60 * 1000;
            ScreenTimeOut.APP_DOWNLOAD_TIME = screenTimerBuffer.getAppDownloadTime() * 60 * 1000;
            ScreenTimeOut.FW_DOWNLOAD_TIME = screenTimerBuffer.getFwDownloadTimeWifi() * 60 * 1000;
            ScreenTimeOut.FW_CONFIG_TIME_WIFI = (screenTimerBuffer.getFwConfigTimeWifi()) * 1000;
            ScreenTimeOut.FW_CONFIG_WAIT_TIME = (screenTimerBuffer.getWifiAutoConfigTimer()) * 1000;
            // The card screen timer is kept both in seconds and, below, in milliseconds; both must
            // be updated together.
            ScreenTimeOut.CARD_SCREEN_TIMER = screenTimerBuffer.getCardScreenTimer();
            ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS = screenTimerBuffer.getCardScreenTimer() * 1000;
        } else {
            // No buffered timers: load them from the local database
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    return dao.getScreenTimer();
                }

                @Override
                public void onPostExecute(Object result) {
                    // Any other result leaves the previous static timer values and the logo URL
                    // unchanged.
                    if (result instanceof ScreenTimer) {
                        timer = (ScreenTimer) result;
                        ScreenTimeOut.SCREEN_TIME_OUT = timer.getIDLE_SCREEN_TIMER() * 1000L;
                        ScreenTimeOut.SCREEN_TIME_OUT_POPUP = timer.getPOPUP_TIME_OUT() * 1000L;
                        ScreenTimeOut.SLEEP_TIME = timer.getSLEEP_TIME() * 60 * 1000;
                        ScreenTimeOut.APP_DOWNLOAD_TIME = timer.getAPP_DOWNLOAD_TIMER() * 60 * 1000;
                        ScreenTimeOut.FW_DOWNLOAD_TIME = timer.getFW_WI_TIMOUT() * 60 * 1000;
                        ScreenTimeOut.FW_CONFIG_TIME_WIFI = (timer.getFW_CON_TIMER()) * 1000;
                        ScreenTimeOut.FW_CONFIG_WAIT_TIME = (timer.getFW_AC_TIMOUT()) * 1000;
                        ScreenTimeOut.CARD_SCREEN_TIMER = timer.getCARD_SCREEN_TIMER();
                        ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS = timer.getCARD_SCREEN_TIMER() * 1000;
                        // The logo URL is only refreshed on this database path, never from the
                        // buffer.
                        setIsoLogoURL(timer.getLOGO_URL());
                    }
                    Utils.logPrint('I', "delete trace no");
                }
            }.execute();
        }

    }

    private void setISOLogo() {
        // Split mode defaults to "0" when the preference is empty; any other value switches to the
        // split text layout instead of the logo logic.
        String splitMode = preference.getString("split_mode_enable_app", "");
        Utils.logPrint('I', "splitmode----" + splitMode);
        if (splitMode.isEmpty() || splitMode == null) {
            splitMode = "0";
        }
        Utils.logPrint('I', "splitmode----set" + splitMode);

        if (splitMode.equals("0")) {
            Utils.logPrint('E', "spinMode " + getSpinMode());
            Utils.logPrint('E', "getSpinMode " + getPinPadMode());
            Utils.logPrint('E', "spinBypassFlag " + spinBypassFlag);
            Utils.logPrint('E', "spinBypassFlag " + screenTimer);
            bitmapLogo = new BitmapLogo();
            Utils.logPrint('E', "spinBypassFlag " + bitmapLogo);
            // The logo is shown only when it is enabled for the current screen timer and a cached
            // image path exists; every other case falls back to the plain amount view.
            if (bitmapLogo != null && bitmapLogo.isEnabledIsoLogo(screenTimer)) {
                filePath = InternalStorageManager.getInstance().getImageFromCache(context);
                Utils.logPrint('E', "logo enabled, filePath= " + filePath);
                if (Utils.checkStringValue(filePath)) {
                    setLogoView(filePath);
                } else {
                    Utils.logPrint('E', "logo filePath not found");
                    showAmntView();
                }
            } else {
                Utils.logPrint('E', "logo disabled");
                showAmntView();
            }
        } else {
            setTextSplit();
        }
    }

    private void showAmntView() {
        // This may be called from a background callback, so the view changes are posted to the UI
        // thread.
        runOnUiThread(() -> {
            amountViewLinear.setVisibility(View.VISIBLE);
            logoLinear.setVisibility(View.GONE);
            isoLogoImgView.setVisibility(View.GONE);
        });
    }

    private void setLogoView(String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.checkStringValue(filePath)) {
                    Utils.logPrint('E', "spinMode LV " + getSpinMode());
                    Utils.logPrint('E', "getSpinMode LV " + getPinPadMode());
                    // In spin mode without a pin pad, and on a pin pad slave, the logo sits in the
                    // small view next to the amount. A pin pad master shows only the idle logo.
                    if (getSpinMode() && (!getPinPadMode())) {
                        Utils.logPrint('E', "setLogoView(); SPIN");
                        isoLogoIdleImgView.setVisibility(View.GONE);
                        amountViewLinear.setVisibility(View.VISIBLE);
                        bitmapLogo.setImageNew(context, isoLogoImgView, filePath);

                    } else if (getSpinMode() && (getPinPadMode())) {
                        Utils.logPrint('E', "setLogoView(); Pinpad");
                        if (Utils.isPinPadSlave(context)) {
                            Utils.logPrint('E', "setLogoView(); isPinPadSlave");
                            isoLogoIdleImgView.setVisibility(View.GONE);
                            amountViewLinear.setVisibility(View.VISIBLE);
                            bitmapLogo.setImageNew(context, isoLogoImgView, filePath);
                        } else {
                            Utils.logPrint('E', "setLogoView(); master");
                            amountViewLinear.setVisibility(View.GONE);
                            logoLinear.setVisibility(View.VISIBLE);
                            bitmapLogo.setImageNew(context, isoLogoIdleImgView, filePath);
                        }
                    } else if ((getTransactionTitle().equalsIgnoreCase("TICKET")
                            || getTransactionTitle().equalsIgnoreCase("REFUND"))
                            || Utils.isValidAmount(amountEntryEdt.getText().toString())
                            || getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                        Utils.logPrint('E', "logoCheck setLogoView(); ticket or refund displayLogo");
                        displayLogo(true);
                    } else {
                        Utils.logPrint('E', "setLogoView(); Idle");
                        amountViewLinear.setVisibility(View.GONE);
                        logoLinear.setVisibility(View.VISIBLE);
                        bitmapLogo.setImageNew(context, isoLogoIdleImgView, filePath);
                    }
                } else {
                    Utils.logPrint('E', "setLogoView();2");
                    amountViewLinear.setVisibility(View.VISIBLE);
                    logoLinear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setTagView(int visibility) {
        if (visibility == View.VISIBLE) {
            Utils.logPrint('E', "tagIsEnabledByParam: " + tagIsEnabledByParam);

            Utils.logPrint('E', "tagImageView.getVisibility(): " + tagImageView.getVisibility());

            Utils.logPrint('E', "tagImageView: 1 ");
            // The tag is shown only when the parameter allows it. It is shown only on a change
            // from GONE, so addTagValueToView runs once per appearance, not on every call.
            if (tagIsEnabledByParam) {

                if (tagImageView != null) {
                    if (tagImageView.getVisibility() == View.GONE) {
                        tagImageView.setVisibility(visibility);
                        tagLayout.setVisibility(visibility);
                        addTagValueToView();
                    }
                }
            }
        } else {
            Utils.logPrint('E', "tagImageView: 2 ");

            tagImageView.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void setTxnModeAsDefault() {
        // Every entry mode and cashback is cleared, so no mode from an earlier transaction carries
        // over.
        setSwipeEnabled(false);
        setChipEnabled(false);
        setTapEnabled(false);
        setManualEntry(false);
        setPinModeFromParam("");
        setCashBackEnabled(false);
    }

    private void enableTxnTypes() {
        // All menu items are disabled first, so only the ids in the transaction info end up
        // enabled.
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.disableAllViews();
        } else {
            fanMenuView.disableAllViews();
        }

        TransactionManager transactionManager = new TransactionManager(context);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {

                    String enableTxnTypes = transactionManager.getInstance(context).getEnabledTxns(transactionInfo);
                    setTxnCardType(transactionManager.getInstance(context).getEnabledCardTypes(transactionInfo));
                    try {
                        if (Utils.checkStringValue(enableTxnTypes)) {
                            // The enabled types are expected as a JSON array of numeric ids. A bad
                            // entry throws and is logged; entries before it stay enabled and the
                            // rest are skipped.
                            JSONArray array = new JSONArray(enableTxnTypes);
                            Utils.logPrint('I', "array:::" + array);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    enableTxnTypeViews(array.getString(i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                } else {
                    if (Constants.IS_ELEGANT) {
                        fanMenuElegant.enableAllViews();
                    } else {
                        fanMenuView.enableAllViews();
                    }
                }
            }
        });
    }

    private void enableTxnTypeViews(String id) {
        if (Constants.IS_ELEGANT) {
            // The id must parse as an int, otherwise NumberFormatException is thrown.
            fanMenuElegant.enableViews(Integer.parseInt(id));
        } else {
            fanMenuView.enableViews(Integer.parseInt(id));
        }
    }

    private void setGiftData() {
        // Every path below sets giftEnabled to false and dims the gift card to 40% alpha. Host
        // parameters are copied only when gifts are enabled in both the transaction info and the
        // integration, and the device is not a pin pad slave.
        TransactionManager transactionManager = new TransactionManager(context);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {
                    boolean giftButtonEnabled = transactionManager.getInstance(context).isGiftEnabled(transactionInfo);
                    if (giftButtonEnabled) {
                        GiftParamManager.getGifttInfoFromDB((Activity) context, dao, result -> {
                            if (result instanceof Integration) {
                                integration = ((Integration) result);
                                if (GiftParamManager.getInstance().isGiftIsEnabled(integration)
                                        && !Utils.isPinPadSlave(context)) {
                                    setAlphaToView(false, cardGift, 0.4f);
                                    giftEnabled = false;
                                    setGiftHostId(GiftParamManager.getInstance().getHostId(integration));
                                    setGiftHostTid(GiftParamManager.getInstance().getHostTid(integration));
                                    setGiftHostClientKey(GiftParamManager.getInstance().getHostClientKey(integration));
                                    setGiftHostMid(GiftParamManager.getInstance().getHostMid(integration));
                                    setGiftHostUserName(GiftParamManager.getInstance().getHostUserName(integration));
                                    setGiftHostPwd(GiftParamManager.getInstance().getHostPwd(integration));
                                    setGiftHostLocation(GiftParamManager.getInstance().getHostLocation(integration));

                                    // The gift button always starts with a SALE action.
                                    setGiftButtonActionName("SALE");

                                } else {
                                    giftEnabled = false;
                                    setAlphaToView(false, cardGift, 0.4f);
                                }
                            } else {
                                giftEnabled = false;
                                setAlphaToView(false, cardGift, 0.4f);
                            }
                        });
                    } else {
                        giftEnabled = false;
                        setAlphaToView(false, cardGift, 0.4f);
                    }
                } else {
                    giftEnabled = false;
                    setAlphaToView(false, cardGift, 0.4f);
                }
            }
        });


    }

    private void checkIntegrationSectionHasChanges() {
        // This runs only on a pin pad master. It copies TYP_INTG into integrationEnabled when that
        // is empty or differs, ignoring case. An empty TYP_INTG is written as an empty string.
        if (Utils.checkStringValue(Utils.getModel()) && Utils.isPinPadMaster(Utils.getModel(), context)) {
            if (Utils.checkStringValue(preference.getString("integrationEnabled", ""))) {
                if (!preference.getString("integrationEnabled", "").equalsIgnoreCase(preference.getString("TYP_INTG", ""))) {
                    preference.putString("integrationEnabled", preference.getString("TYP_INTG", ""));
                }
            } else {
                preference.putString("integrationEnabled", preference.getString("TYP_INTG", ""));
            }
        }
    }

}
