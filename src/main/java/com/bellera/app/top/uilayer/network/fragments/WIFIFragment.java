/*
 * Shows the phone's current Wi-Fi details (SSID, IP, gateway, link speed, signal strength) and an
 * internet reachability indicator, and redraws them on pull-to-refresh and on connectivity
 * broadcasts. onViewCreated binds the views, opens the DAO and wires the listeners. onResume
 * registers one static receiver whose callbacks redraw the page; onPause unregisters it and
 * cancels any running timer. Turning the switch on starts a timer chain that ends either in a
 * redraw, when a connection broadcast cancels it, or in the system Wi-Fi settings screen. When
 * isTapOnPhoneModel() is true, the switch is hidden and the connectivity check runs only with
 * Wi-Fi on and mobile data off.
 */
package com.bellera.app.top.uilayer.network.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.WifiModel;
import com.bellera.app.top.business.network_manager.NetworkChecker;
import com.bellera.app.top.business.network_manager.NetworkCheckerInterFace;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.network.NetworkHelper;
import com.bellera.app.top.device.network.wifi.WifiChangeReceiver;
import com.bellera.app.top.uilayer.dialogs.ConnectivityDialog;
import com.bellera.app.top.uilayer.interfaces.ButtonEventListener;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.net.HttpURLConnection;

public class WIFIFragment extends Fragment {
    private Context context = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout noWIfiLinear, ssidLinear, ipAddressLinear, gatewayIPLinear, networkSpeedLinear,
            connectivityLinear;
    private AppCompatImageView noWifiImage, noInternetSlashImg, preferredNetworkStatusImg;
    private AppCompatTextView ssidTxt, ipAddressTxt, gatewayIPTxt, networkSpeedTxt, signalStrengthTxt,
            preferredNetworkStatusTxt;
    private CardView signalStrengthCard;
    private AppCompatButton checkConnectivityBtn, configureBtn;
    private SwitchCompat wifiSwitch;
    /**
     * Static, so one receiver is shared by every instance of this fragment; null means nothing is
     * registered, and registerWIFIBroadCast relies on that.
     */
    private static WifiChangeReceiver wifiEventReceiver;
    private CountDownTimer countDownTimer = null;
    /**
     * Length in milliseconds of the pending timer, kept so onResume can restart a timer that
     * onPause cancelled; zero means no timer is pending.
     */
    private long countDownLength = 0;
    /**
     * Set to true around programmatic setChecked calls so the switch listener ignores them and
     * does not toggle the Wi-Fi radio itself.
     */
    private boolean isSettingSwitch = false;
    private AppDatabase database;
    private DAO dao;
    private ButtonEventListener buttonEventListener;
    private String deviceShortName;

    /**
     * No-argument constructor used when the framework recreates the fragment; the listener and
     * deviceShortName then stay null, so isTapOnPhoneModel returns false and listener calls are
     * skipped.
     */
    public WIFIFragment() {
    }

    public WIFIFragment(ButtonEventListener buttonEventListener, String deviceShortName) {
        this.buttonEventListener = buttonEventListener;
        this.deviceShortName = deviceShortName;
    }

    public static WIFIFragment newInstance(ButtonEventListener listener, String deviceShortName) {
        return new WIFIFragment(listener, deviceShortName);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity serves as the context for every NetworkHelper, toast and colour
        // lookup, so none of those work before this point.
        context = getActivity();
        // Views must be bound before initListeners attaches handlers to them, and the DAO must
        // exist before a connectivity check hands it to the dialog.
        initViews(view);
        initDB();
        initListeners();
    }

    private void initViews(View view) {
        this.swipeRefreshLayout = view.findViewById(R.id.fwi_swipeRefreshLayout);
        this.noWIfiLinear = view.findViewById(R.id.fwi_noWIfiLinear);
        this.ssidLinear = view.findViewById(R.id.fwi_ssidLinear);
        this.noWifiImage = view.findViewById(R.id.fwi_noWifiImage);
        this.ssidTxt = view.findViewById(R.id.fwi_ssidTxt);
        this.wifiSwitch = view.findViewById(R.id.fwi_wifiSwitch);
        this.ipAddressLinear = view.findViewById(R.id.fwi_ipAddressLinear);
        this.ipAddressTxt = view.findViewById(R.id.fwi_ipAddressTxt);
        this.gatewayIPLinear = view.findViewById(R.id.fwi_gatewayIPLinear);
        this.gatewayIPTxt = view.findViewById(R.id.fwi_gatewayIPTxt);
        this.networkSpeedLinear = view.findViewById(R.id.fwi_networkSpeedLinear);
        this.networkSpeedTxt = view.findViewById(R.id.fwi_networkSpeedTxt);
        this.signalStrengthCard = view.findViewById(R.id.fwi_signalStrengthCard);
        this.signalStrengthTxt = view.findViewById(R.id.fwi_signalStrengthTxt);
        this.connectivityLinear = view.findViewById(R.id.fwi_connectivityLinear);
        this.noInternetSlashImg = view.findViewById(R.id.fwi_noInternetSlashImg);
        this.preferredNetworkStatusTxt = view.findViewById(R.id.fwi_preferredNetworkStatusTxt);
        this.preferredNetworkStatusImg = view.findViewById(R.id.fwi_preferredNetworkStatusImg);
        this.checkConnectivityBtn = view.findViewById(R.id.fwi_checkConnectivityBtn);
        this.configureBtn = view.findViewById(R.id.fwi_configureBtn);
    }

    private void initDB() {
        database = AppDatabase.getDatabase(context);
        dao = database.dao();
    }

    private void initListeners() {
        // The spinner is stopped straight away and the Wi-Fi details are reread synchronously on
        // this same call.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            getWifiInformation();
        });

        if (isTapOnPhoneModel()) {
            wifiSwitch.setVisibility(View.GONE);
        } else {
            wifiSwitch.setVisibility(View.VISIBLE);
            wifiSwitch.setOnCheckedChangeListener((view, isChecked) -> {
                // Skips changes made by loadWIFIInformation or showNoWIFILayout, which set the
                // flag around setChecked.
                if (isSettingSwitch)
                    return;
                if (buttonEventListener != null)
                    buttonEventListener.onTouchEvent();

                NetworkHelper networkHelper = new NetworkHelper(context);
                // Passes the inverse of isChecked: checking the switch passes false and unchecking
                // it passes true.
                networkHelper.turnOFFWIFI(isChecked ? false : true);

                // A 5000 ms timer marks the first stage of the chain; startCountDownTimer's
                // onFinish tells the stages apart by that exact length.
                if (isChecked)
                    startCountDownTimer(5000);
                else
                    stopCountDownTimer();
            });
        }

        checkConnectivityBtn.setOnClickListener(view -> {
            buttonClicked();
            checkDeviceForCheckingConnection();
        });
        configureBtn.setOnClickListener(view -> {
            if (buttonEventListener != null)
                buttonEventListener.onButtonClicked();
            intentToWIFISettings();
        });

        // Returns false so the touch is only reported and not consumed, leaving normal touch
        // handling of the row intact.
        ssidLinear.setOnTouchListener((view, event) -> {
            if (buttonEventListener != null)
                buttonEventListener.onTouchEvent();
            return false;
        });

        // Tapping the gateway row toggles the gateway text between VISIBLE and GONE.
        gatewayIPLinear.setOnClickListener(view -> {
            if(gatewayIPTxt.getVisibility() != View.VISIBLE)
                gatewayIPTxt.setVisibility(View.VISIBLE);
            else
                gatewayIPTxt.setVisibility(View.GONE);
        });

        // The reachability indicator is probed on startup only when Wi-Fi is on and mobile data is
        // off.
        NetworkHelper networkHelper = new NetworkHelper(context);
        if (!networkHelper.getMobileDataStatus() && networkHelper.getWifiStatus())
            startNetworkChecker();
    }

    private void startNetworkChecker() {
        // Its callbacks only flip the reachability indicator; the connection handed back through
        // getUrlConnection is ignored here.
        NetworkChecker networkChecker = new NetworkChecker(false, new NetworkCheckerInterFace() {
            @Override
            public void onInternetConnected() {
                setInterNetConnectivityStatus(true);
            }

            @Override
            public void onInternetNotConnected() {
                setInterNetConnectivityStatus(false);
            }

            @Override
            public void getUrlConnection(HttpURLConnection httpURLConnection) {

            }
        });
        networkChecker.execute();
    }

    private void buttonClicked() {
        if (buttonEventListener != null)
            buttonEventListener.onButtonClicked();
    }

    private void actionDone() {
        if (buttonEventListener != null)
            buttonEventListener.onActionDone();
    }

    /**
     * The detail layout is drawn only when NetworkHelper returns a model and also reports Wi-Fi
     * on; otherwise the no-Wi-Fi layout is shown.
     */
    private void getWifiInformation() {
        NetworkHelper networkHelper = new NetworkHelper(context);
        WifiModel wifiModel = networkHelper.getWifiInformation();
        boolean isWifiTurnedOn = networkHelper.getWifiStatus();

        if (wifiModel != null & isWifiTurnedOn) {
            enableWIFILayout();
            loadWIFIInformation(wifiModel, isWifiTurnedOn);
        } else
            showNoWIFILayout();
    }

    private void loadWIFIInformation(WifiModel wifiModel, boolean isWifiTurnedOn) {
        String ssID = wifiModel.getSsID();
        String ipAddress = wifiModel.getIpAddress();
        String gatewayIP = wifiModel.getGatewayIP();
        int networkSpeed = wifiModel.getNetworkSpeed();
        int signalLevel = wifiModel.getRssi();

        // The switch is set while the guard is raised, so this redraw does not feed back into
        // turnOFFWIFI or start a timer.
        isSettingSwitch = true;
        wifiSwitch.setChecked(isWifiTurnedOn);
        isSettingSwitch = false;
        // Any value that Utils.checkStringValue rejects is shown as "Not Available".
        ssidTxt.setText(Utils.checkStringValue(ssID) ? ssID : "Not Available");
        ssidTxt.setTextColor(getResources().getColor(R.color.black_light));
        ipAddressTxt.setText(Utils.checkStringValue(ipAddress) ? ipAddress : "Not Available");
        gatewayIPTxt.setText(Utils.checkStringValue(gatewayIP) ? gatewayIP : "Not Available");
        // The raw integer from the model is displayed with " MB/s" appended; no conversion is
        // applied.
        networkSpeedTxt.setText(networkSpeed + " MB/s");

        setSignalStrength(signalLevel);
    }

    /**
     * The first threshold that the value meets wins. For example, -65 fails -50 but meets -70,
     * giving "Good"; -100 gives "Weak" and -101 gives "Very Weak", both on red.
     */
    private void setSignalStrength(int signalLevel) {
        if (signalLevel >= -50)
            setUpSignalStrengthCard(R.color.green, "Excellent");
        else if (signalLevel >= -70)
            setUpSignalStrengthCard(R.color.orange_dark1, "Good");
        else if (signalLevel >= -80)
            setUpSignalStrengthCard(R.color.yellow, "Fair");
        else if (signalLevel >= -100)
            setUpSignalStrengthCard(R.color.red, "Weak");
        else
            setUpSignalStrengthCard(R.color.red, "Very Weak");
    }

    private void setUpSignalStrengthCard(int colorID, String labelName) {
        signalStrengthCard.setCardBackgroundColor(getResources().getColor(colorID));
        signalStrengthTxt.setText(labelName);
    }

    /**
     * When isTapOnPhoneModel() is true, each of the three blocking cases shows a different toast.
     * Data on with Wi-Fi off gets the first, data on with Wi-Fi on the second, and data off with
     * Wi-Fi off the third; only Wi-Fi on with data off reaches the check. Other devices always
     * reach it.
     */
    private void checkDeviceForCheckingConnection() {
        if (isTapOnPhoneModel()) {
            NetworkHelper networkHelper = new NetworkHelper(context);
            boolean isWIFITurnedOn = networkHelper.getWifiStatus();
            boolean isMobileDataTurnedOn = networkHelper.getMobileDataStatus();

            if (isMobileDataTurnedOn && !isWIFITurnedOn)
                Toast.makeText(context, getResources().getString(R.string.tap_turn_off_wifi_data), Toast.LENGTH_SHORT).show();
            else if (isMobileDataTurnedOn)
                Toast.makeText(context, getResources().getString(R.string.tap_turn_off_data), Toast.LENGTH_SHORT).show();
            else if (!isWIFITurnedOn)
                Toast.makeText(context, getResources().getString(R.string.tap_turn_on_wifi), Toast.LENGTH_SHORT).show();
            else
                checkConnectivity();
        } else
            checkConnectivity();
    }

    /**
     * Opens the dialog with the DAO and fills in the Wi-Fi, cellular and Ethernet rows from
     * NetworkHelper; the result comes back later through the interface set at the end.
     */
    private void checkConnectivity() {
        NetworkHelper networkHelper = new NetworkHelper(context);
        ConnectivityDialog connectivityDialog = new ConnectivityDialog(getActivity());
        connectivityDialog.showPopUpDialog(dao);
        connectivityDialog.setNetworkDescription(getResources().getString(R.string.checking_wifi_con));
        boolean isWifiTurnedOn = networkHelper.getWifiStatus();
        boolean isMobileDataTurnedOn = networkHelper.getMobileDataStatus();
        boolean hasEthernetService = networkHelper.checkForEthernetService();
        connectivityDialog.setWIFIStatus(isWifiTurnedOn);
        // With data off, the cellular row shows the negation of what turnONCellularData(false)
        // returns; with data already on, the row is set to false.
        if (!isMobileDataTurnedOn)
            connectivityDialog.setCellularDataStatus(!networkHelper.turnONCellularData(false));
        else
            connectivityDialog.setCellularDataStatus(false);

        connectivityDialog.setEthernetStatus(hasEthernetService);
        // Each result first tells the listener the action is finished and then updates the
        // indicator; a returned connection is disconnected when non-null.
        connectivityDialog.setNetworkCheckerInterFace(new NetworkCheckerInterFace() {
            @Override
            public void onInternetConnected() {
                actionDone();
                setInterNetConnectivityStatus(true);
            }

            @Override
            public void onInternetNotConnected() {
                actionDone();
                setInterNetConnectivityStatus(false);
            }

            @Override
            public void getUrlConnection(HttpURLConnection httpURLConnection) {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
        });
    }

    /**
     * Connected hides the slash icon and shows a green check; not connected shows the slash and a
     * red cross.
     */
    private void setInterNetConnectivityStatus(boolean isConnected) {
        noInternetSlashImg.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        preferredNetworkStatusTxt.setTextColor(context.getResources().getColor(isConnected ? R.color.green : R.color.red));
        preferredNetworkStatusImg.setImageResource(isConnected ? R.drawable.ic_check_green : R.drawable.ic_close_red);
    }

    /**
     * Each view is changed only when its visibility differs from the target. For the model checked
     * by isTapOnPhoneModel, the connectivity button's enabled state is left as it is.
     */
    private void enableWIFILayout() {
        if (noWifiImage.getVisibility() == View.VISIBLE)
            noWifiImage.setVisibility(View.GONE);
        if (ipAddressLinear.getVisibility() == View.GONE)
            ipAddressLinear.setVisibility(View.VISIBLE);
        if (networkSpeedLinear.getVisibility() == View.GONE)
            networkSpeedLinear.setVisibility(View.VISIBLE);

        if (connectivityLinear.getVisibility() == View.GONE)
            connectivityLinear.setVisibility(View.VISIBLE);

        if (noWIfiLinear.getVisibility() == View.VISIBLE)
            noWIfiLinear.setVisibility(View.GONE);

        if (!isTapOnPhoneModel()) {
            if (!checkConnectivityBtn.isEnabled())
                checkConnectivityBtn.setEnabled(true);
        }
    }

    /**
     * Mirror of enableWIFILayout. The switch is forced off under the guard so the listener does
     * not react, and the SSID row is greyed out.
     */
    private void showNoWIFILayout() {
        isSettingSwitch = true;
        wifiSwitch.setChecked(false);
        isSettingSwitch = false;
        ssidTxt.setText("Not Connected");
        ssidTxt.setTextColor(getResources().getColor(R.color.grey_medium));

        if (noWifiImage.getVisibility() == View.GONE)
            noWifiImage.setVisibility(View.VISIBLE);
        if (ipAddressLinear.getVisibility() == View.VISIBLE)
            ipAddressLinear.setVisibility(View.GONE);
        if (networkSpeedLinear.getVisibility() == View.VISIBLE)
            networkSpeedLinear.setVisibility(View.GONE);

        if (connectivityLinear.getVisibility() == View.VISIBLE)
            connectivityLinear.setVisibility(View.GONE);

        if (noWIfiLinear.getVisibility() == View.GONE)
            noWIfiLinear.setVisibility(View.VISIBLE);

        if (!isTapOnPhoneModel()) {
            if (checkConnectivityBtn.isEnabled())
                checkConnectivityBtn.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // countDownLength is left as it is here, so onResume can restart the cancelled timer.
        unRegisterWIFIBroadcast();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForInternetService();
        // Restarts with the full stored length, not the time left. For example, a 5000 ms timer
        // paused after 3 s runs another 5000 ms, and its onFinish still sees 5000 and moves to the
        // saved-network check.
        if (countDownLength > 0)
            startCountDownTimer(countDownLength);
    }

    /**
     * The receiver is registered in both branches; the only difference is that with no network the
     * no-Wi-Fi layout is drawn first.
     */
    private void checkForInternetService() {
        NetworkHelper networkHelper = new NetworkHelper(context);
        if (networkHelper.isNetworkEnabled())
            registerWIFIBroadCast();
        else {
            showNoWIFILayout();
            registerWIFIBroadCast();
        }
    }

    /**
     * Network Broadcasts Methods
     */
    public void registerWIFIBroadCast() {
        // Registers only when the static field is null; getWfiEventReceiverInstance then creates
        // the receiver and stores it in that field.
        if (wifiEventReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(getWfiEventReceiverInstance(), intentFilter);

            if (wifiEventReceiver != null) {
                wifiEventReceiver.setInternetEventListener(new InternetEventListener() {
                    @Override
                    public void onNetworkConnected(String networkMode) {
                        getWifiInformation();
                        stopCountDownTimer();
                    }

                    @Override
                    public void onNetworkNotConnected() {
                        showNoWIFILayout();
                    }
                });

            }
        }
    }

    /**
     * Clearing the field after unregistering lets the next registerWIFIBroadCast create and
     * register a new receiver.
     */
    public void unRegisterWIFIBroadcast() {
        if (wifiEventReceiver != null) {
            getActivity().unregisterReceiver(wifiEventReceiver);
            wifiEventReceiver = null;
        }
    }

    private static WifiChangeReceiver getWfiEventReceiverInstance() {
        if (wifiEventReceiver == null)
            wifiEventReceiver = new WifiChangeReceiver();
        return wifiEventReceiver;
    }

    /**
     * The timer can finish after the fragment has been detached, so the settings screen is opened
     * only while the fragment is added and has an activity.
     */
    private void intentToWIFISettings() {
        Activity activity = getActivity();
        if (isAdded() && activity != null)
            activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * The length is stored first so onResume can restart it, and onFinish resets it to zero. The
     * reference to the new timer replaces any earlier one in countDownTimer.
     */
    private void startCountDownTimer(long timer) {
        countDownLength = timer;
        countDownTimer = new CountDownTimer(timer, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                countDownLength = 0;
                // Compares the captured length, not the time left: a 5000 ms timer leads to the
                // saved-network check, and any other length (the 25000 ms stage) opens the Wi-Fi
                // settings.
                if (timer == 5000)
                    checkForSavedWIFINetwork();
                else
                    intentToWIFISettings();
            }
        }.start();
    }

    private void stopCountDownTimer() {
        countDownLength = 0;
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * With at least one saved network, a 25000 ms wait gives Wi-Fi time to connect, and a
     * connection broadcast can cancel it; with none, the settings screen opens at once.
     */
    private void checkForSavedWIFINetwork() {
        NetworkHelper networkHelper = new NetworkHelper(context);
        int networkCount = networkHelper.getWIFISavedNetworkCount();
        if (networkCount > 0)
            startCountDownTimer(25000);
        else
            intentToWIFISettings();
    }

    /**
     * The name must pass Utils.checkStringValue and then match the literal regardless of case;
     * otherwise the result is false.
     */
    private boolean isTapOnPhoneModel() {
        return Utils.checkStringValue(deviceShortName)
                && deviceShortName.equalsIgnoreCase("Tap On Phone");
    }
}
