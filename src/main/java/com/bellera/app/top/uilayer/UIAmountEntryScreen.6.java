package com.bellera.app.top.uilayer;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.pinpad.PinPadManager;
import com.bellera.app.top.uilayer.spin.DotProgress;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    DotProgress dotProgress;
    boolean spinSettle = false;
    AppCompatTextView spinMsgTxt;
    LinearLayout spinBypassLinear;
    boolean spinBypassFlag = false;
    LocalSpinConnector spinConnector;
    WeakReference<LocalSpinConnector> localSpinConnector;
    private AppCompatTextView toolBarTitle;
    private AppCompatImageView spinModeLogo;
    private AppCompatImageView spinLogo;
    private RelativeLayout idleScreenRelative;
    private AppCompatImageView spinBackIcon;
    private AppCompatEditText amountEntryEdt;
    private LinearLayout amountLinear;
    private AppCompatTextView dollorSign;
    private CardView cardAdjustTip;
    private CardView cardReports;
    private CardView reprintReceiptCard;
    private CardView cardCash;
    private CardView cardBatch;
    private CardView cardGift;
    private AppCompatImageView calculatorIcon;

    Context context;
    CommonAppPreference preference;
    private String paramRegId = "";

    // Configures the screen for the integration type stored in preferences (spin, pin pad or none).
    private void setUpSpinLayout(String msg) {
        // Both flags are reset on every call, so a settle or bypass state from an earlier mode
        // never carries into the newly chosen layout.
        spinSettle = false;
        spinBypassFlag = false;
        // TYP_INTG "1" selects spin, "2" selects pin pad; any other value, or an empty one, falls
        // back to the plain amount-entry screen with spin and pin pad both turned off.
        if (Utils.checkStringValue(preference.getString("TYP_INTG", ""))) {

            Utils.logPrint('I', "preference.getString(\"TYP_INTG\",\"\"):::" + preference.getString("TYP_INTG", ""));
            if (preference.getString("TYP_INTG", "").equalsIgnoreCase("1")) {
                // Only SPIN_MODE "1" or "2" turns spin on; any other value, including an empty
                // one, takes the else branch and shuts down the local spin socket and server.
                if (Utils.checkStringValue(preference.getString("SPIN_MODE", "")) && (preference.getString("SPIN_MODE", "").equalsIgnoreCase("1") || preference.getString("SPIN_MODE", "").equalsIgnoreCase("2"))) {
                    setSpinType(preference.getString("SPIN_MODE", ""));
                    // paramRegId is updated here as well as passed on, so the field always holds
                    // the last REG_ID used for spin.
                    setSpinRegId(paramRegId = preference.getString("REG_ID", ""));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolBarTitle.setText(getString(R.string.spin));
                            toolBarTitle.setTag("SPIN");
                            amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
                            dollorSign.setTextColor(getResources().getColor(R.color.black));
                            toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
                            spinLogo.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_spinlogo));
                            // The bypass icon is hidden only when SPIN_BY_PASS is exactly "0"; a
                            // missing or empty value still shows it.
                            if (!preference.getString("SPIN_BY_PASS", "").equalsIgnoreCase("0")) {
                                enableSpinBypassIcon(true);
                            }
                            calculatorIcon.setVisibility(View.GONE);
                            String connectivityInstance = new ConnectivityListener().getConnectivityInstance(context);
                            // With no network the idle message asks the user to wait and the dots
                            // turn red; otherwise the screen shows that it is listening for
                            // transactions.
                            if (Utils.checkStringValue(connectivityInstance) && connectivityInstance.equalsIgnoreCase("NO-INTERNET")) {
                                spinMsgTxt.setText(getString(R.string.waitfornetwork));
                                dotProgress.setmDotColor(getResources().getColor(R.color.red));
                            } else {
                                spinMsgTxt.setText(getString(R.string.listenfortxn));
                                dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                            }
                            Utils.logPrint('I', "preference.getString(\"SPIN_MODE\",\"\"):::" + preference.getString("SPIN_MODE", ""));
                            // "1" shows the local logo and "2" the cloud logo; any other value
                            // hides the mode logo.
                            switch (preference.getString("SPIN_MODE", "")) {
                                case "1":
                                    spinModeLogo.setVisibility(View.VISIBLE);
                                    spinModeLogo.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_spin_local));
                                    break;
                                case "2":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spinModeLogo.setVisibility(View.VISIBLE);
                                            spinModeLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cloud));
                                        }
                                    });
                                    break;
                                default:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spinModeLogo.setVisibility(View.GONE);
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                    // enableSpinMode posts its own UI work, so the idle screen it shows is set up
                    // separately from the toolbar changes posted above.
                    if (preference.getString("SPIN_MODE", "").equalsIgnoreCase("1") || preference.getString("SPIN_MODE", "").equalsIgnoreCase("2")) {
                        Utils.logPrint('I', "UI AMOUNT enable spin mode ");
                        enableSpinMode(msg);
                    }
                } else {
                    setSpinMode(false);
                    setSpinType("");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            amountLinear.setVisibility(View.VISIBLE);
                            idleScreenRelative.setVisibility(View.GONE);
                            spinBypassLinear.setVisibility(View.GONE);
                            setUpMenuIcon();
                            setMenuVisiblity(true);
                            localSpinConnector.get().closeSocket();
                            localSpinConnector.get().stopServer();
                        }
                    });
                }
                // Reached from both spin sub-branches, so choosing spin integration always clears
                // pin pad state and stored pin pad data.
                setPinPadEnabled(false);
                setPinPadMode(false);
                preference.clearAllPinPadData();
            } else if (preference.getString("TYP_INTG", "").equalsIgnoreCase("2")) { // pin pad integration
                enablePinPadMode();
                setISOLogo();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        amountLinear.setVisibility(View.VISIBLE);
                        idleScreenRelative.setVisibility(View.GONE);
                        spinBypassLinear.setVisibility(View.GONE);
                        setUpMenuIcon();
                        setMenuVisiblity(true);
                        localSpinConnector.get().closeSocket();
                        localSpinConnector.get().stopServer();
                    }
                });
                setSpinMode(false);
                setPinPadMode(false);
                setPinPadEnabled(false);
                preference.clearAllPinPadData();
                setISOLogo();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    amountLinear.setVisibility(View.VISIBLE);
                    idleScreenRelative.setVisibility(View.GONE);
                    spinBypassLinear.setVisibility(View.GONE);
                    setUpMenuIcon();
                    setMenuVisiblity(true);
                    localSpinConnector.get().closeSocket();
                    localSpinConnector.get().stopServer();
                }
            });
            setSpinMode(false);
            setPinPadMode(false);
            setPinPadEnabled(false);
            preference.clearAllPinPadData();
            setISOLogo();
        }
    }

    /**
     * Marks the pin pad as enabled even before pairing is checked; without the securePairFlag,
     * spin and pin pad modes are turned off and the pairing dialog is shown.
     */
    private void enablePinPadMode() {
        setPinPadEnabled(true);
        Utils.logPrint('I', "secure flag::::" + preference.getBoolean("securePairFlag", false));
        if (preference.getBoolean("securePairFlag", false)) {
            setPinPadMode(true);
            Utils.logPrint('I', "master flag enabled status::::" + preference.getBoolean("isMaster", false));
            // A slave device stops the local spin server and moves to spin type "2" with the pin
            // pad branding, then opens the idle screen through enableSpinMode.
            if (Utils.isPinPadSlave(context)) {
                preference.putBoolean("spinAcceptFlag", true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        localSpinConnector.get().stopServer();
                        setSpinType("2");
                        toolBarTitle.setText(getString(R.string.pinpad));
                        toolBarTitle.setTag("PIN_PAD");
                        amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
                        dollorSign.setTextColor(getResources().getColor(R.color.black));
                        toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
                        spinBypassLinear.setVisibility(View.GONE);
                        spinModeLogo.setVisibility(View.GONE);
                        spinLogo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pinpad_logo));
                        Utils.logPrint('I', "UI amount enablePinPadMode enableSpinMode-------");
                        // Called on the UI thread; enableSpinMode posts a further runnable, so its
                        // view changes run after this one finishes.
                        enableSpinMode("IDle/E_PINPAD/T-106");
                    }
                });
                Utils.logPrint('I', "getPinPadMode:::" + getPinPadMode());
                Utils.logPrint('I', "Utils.isPinPadMaster(Utils.getModel()):::" + Utils.isPinPadMaster(Utils.getModel(), context));
                Utils.logPrint('I', "preference.getBoolean(CommonAppPreference.securePairFlag,false):::" + preference.getBoolean("securePairFlag", false));
                // In this branch pin pad mode was set true and securePairFlag already checked, so
                // dimming the menu depends only on the device not being a pin pad master.
                if (getPinPadMode() && preference.getBoolean("securePairFlag", false) && !Utils.isPinPadMaster(Utils.getModel(), context)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disableFavMenu();
                        }
                    });
                }
            } else {
                Utils.logPrint('I', "appUploadAvailable:::" + preference.getBoolean("appUploadAvailable", false));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpMenuIcon();
                        setMenuVisiblity(true);
                    }
                });
                // When an app upload is pending, the non-slave side sends the update command to
                // the pin pad.
                if (preference.getBoolean("appUploadAvailable", false)) {
                    new PinPadManager(context).sendUpdateAppCommand();
                }
            }
        } else {
            setSpinMode(false);
            setPinPadMode(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    localSpinConnector.get().closeSocket();
                    showPinpadPairingDialog(getString(R.string.pairenabledcontent));
                }
            });
        }
    }

    /**
     * Every favourite shortcut card gets the same false flag and 0.4 alpha, so they all look alike
     * while pin pad mode is active.
     */
    private void disableFavMenu() {
        setAlphaToView(false, cardAdjustTip, 0.4f);
        setAlphaToView(false, reprintReceiptCard, 0.4f);
        setAlphaToView(false, cardReports, 0.4f);
        setAlphaToView(false, cardCash, 0.4f);
        setAlphaToView(false, cardBatch, 0.4f);
        setAlphaToView(false, cardGift, 0.4f);
    }


    /**
     * Switches to the idle transaction screen: the amount entry and menu are hidden and
     * spinAcceptFlag is set to true before any connection attempt.
     */
    private void enableSpinMode(String msg) {
        setSpinMode(true);
        Utils.logPrint('I', "spin mode" + getSpinMode());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                idleScreenRelative.setVisibility(View.VISIBLE);
                spinBackIcon.setVisibility(View.GONE);
                amountLinear.setVisibility(View.GONE);
                enableTxnTypes();
                setMenuVisiblity(false);
            }
        });
        preference.putBoolean("spinAcceptFlag", true);
        // Connects only when no connector is held here or the static LocalSpinConnector state
        // reports no connection; an existing live connection is left as it is.
        if (spinConnector == null || (spinConnector != null && !LocalSpinConnector.isConnected()))
            processSpinConnection(msg);
        setISOLogo();
    }

}
