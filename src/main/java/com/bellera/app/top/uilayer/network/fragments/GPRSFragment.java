/*
 * Shows the device's two SIM slots in a two-column grid and turns the serial-number, connectivity
 * and no-SIM panels and the buttons on or off according to SIM state and operator name. Each time
 * the fragment resumes or the user pulls to refresh, getSimDetails reads slot data from
 * TelephonyManagerPlus, rebuilds the list, and loadPreferredSimDetails sets the panels and may
 * start a background internet check. The check button goes through
 * checkConnectivityOfPreferredNetwork and, for one device model, a radio-state gate before
 * showConnectivityDialog, which switches Wi-Fi off and mobile data on and later restores them
 * through resetAfterChecking. The views, telephony helper and DAO are set in onViewCreated, and
 * the methods that use them rely on it having run first.
 */
package com.bellera.app.top.uilayer.network.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.SimList;
import com.bellera.app.top.business.network_manager.NetworkChecker;
import com.bellera.app.top.business.network_manager.NetworkCheckerInterFace;
import com.bellera.app.top.device.network.NetworkHelper;
import com.bellera.app.top.device.network.TelephonyManagerPlus;
import com.bellera.app.top.uilayer.adapters.SimListAdapter;
import com.bellera.app.top.uilayer.dialogs.ConnectivityDialog;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.ButtonEventListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.MyAsyncTask;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The listener and device short name are set only by the two-argument constructor; with the empty
 * constructor both stay null, so each listener call below is null-checked and isTapOnPhoneModel
 * returns false.
 */
public class GPRSFragment extends Fragment {

    /**
     * Captured in onViewCreated and passed to every helper, dialog and adapter this fragment
     * creates; null before that point.
     */
    private Activity activity = null;
    private ButtonEventListener buttonEventListener = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView simListRecycler = null;
    /**
     * Compared only in isTapOnPhoneModel, which decides whether the radio-state gate runs and
     * whether the configure button is enabled.
     */
    private String deviceShortName = null;
    /**
     * One list object for the fragment's lifetime: getSimDetails clears and refills it with
     * exactly two entries, and the same object is handed to each new SimListAdapter.
     */
    private final ArrayList<SimList> simListArrayList = new ArrayList<>();
    private SimListAdapter simListAdapter = null;
    private LinearLayout noSimLinear = null;
    private AppCompatImageView noSimImage = null;
    private LinearLayout sim1SerialLinear = null;
    private AppCompatTextView sim1SerialTxt = null;
    private LinearLayout sim2SerialLinear = null;
    private AppCompatTextView sim2SerialTxt = null;
    private LinearLayout connectivityLinear = null;
    private AppCompatImageView noInternetSlashImg = null;
    private AppCompatTextView preferredNetworkStatusTxt = null;
    private AppCompatImageView preferredNetworkStatusImg = null;
    private AppCompatButton configureBtn = null;
    private AppCompatButton checkConnectivityBtn = null;
    private AppCompatButton advancedSettingsBtn = null;
    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * Kept across checks so a repeated tap reuses the same dialog and does nothing while it is
     * still showing.
     */
    ConnectivityDialog connectivityDialog = null;
    /**
     * Source of all SIM and operator data here; created in initTelephonyManager before anything
     * reads it.
     */
    TelephonyManagerPlus telephonyManagerPlus = null;

    public GPRSFragment() {
    }

    public GPRSFragment(ButtonEventListener buttonEventListener, String deviceShortName) {
        this.buttonEventListener = buttonEventListener;
        this.deviceShortName = deviceShortName;
    }

    public static GPRSFragment newInstance(ButtonEventListener buttonEventListener, String deviceShortName) {
        return new GPRSFragment(buttonEventListener, deviceShortName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View itemView = inflater.inflate(R.layout.fragment_gprs, container, false);
        return itemView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the init calls below, since each of them passes this activity to its
        // helper.
        activity = getActivity();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fgp_swipeRefreshLayout);
        simListRecycler = (RecyclerView) view.findViewById(R.id.fgp_simListRecycler);
        noSimLinear = (LinearLayout) view.findViewById(R.id.fwi_noSimLinear);
        noSimImage = (AppCompatImageView) view.findViewById(R.id.fgp_noSimImage);
        sim1SerialLinear = (LinearLayout) view.findViewById(R.id.fgp_Sim1SerialLinear);
        sim1SerialTxt = (AppCompatTextView) view.findViewById(R.id.fgp_sim1SerialTxt);
        sim2SerialLinear = (LinearLayout) view.findViewById(R.id.fgp_Sim2SerialLinear);
        sim2SerialTxt = (AppCompatTextView) view.findViewById(R.id.fgp_sim2SerialTxt);

        connectivityLinear = (LinearLayout) view.findViewById(R.id.fgp_connectivityLinear);
        noInternetSlashImg = (AppCompatImageView) view.findViewById(R.id.fgp_noInternetSlashImg);
        preferredNetworkStatusTxt = (AppCompatTextView) view.findViewById(R.id.fgp_preferredNetworkStatusTxt);
        preferredNetworkStatusImg = (AppCompatImageView) view.findViewById(R.id.fgp_preferredNetworkStatusImg);

        configureBtn = (AppCompatButton) view.findViewById(R.id.fgp_configureBtn);
        checkConnectivityBtn = (AppCompatButton) view.findViewById(R.id.fgp_checkConnectivityBtn);
        advancedSettingsBtn = (AppCompatButton) view.findViewById(R.id.fgp_advancedSettingsBtn);

        // Telephony helper first, then the recycler's layout manager so adapters set later have
        // one, then the DAO; the first data load happens in onResume, which runs after this
        // method.
        initTelephonyManager();
        initRecyclerView();
        initialiseDB();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because getSimDetails below does its work in this
                // same call on the UI thread.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                getSimDetails();
            }
        });

        // When the operator name fails Utils.checkStringValue, the alert opens with isConfigPage
        // true, and its positive button goes to intentToApnSetPage anyway.
        configureBtn.setOnClickListener(v -> {
            if (buttonEventListener != null) {
                buttonEventListener.onButtonClicked();
            }
            boolean isOperatorNameAvailable = Utils.checkStringValue(getPreferredOperatorName());
            if (isOperatorNameAvailable) {
                intentToApnSetPage();
            } else {
                showNoPreferredNetworkAlert(true);
            }
        });

        // The fragment's own activity is passed in because checkConnectivityOfPreferredNetwork is
        // public and takes the activity as a parameter.
        checkConnectivityBtn.setOnClickListener(v -> {
            if (buttonEventListener != null) {
                buttonEventListener.onButtonClicked();
            }
            checkConnectivityOfPreferredNetwork(activity);
        });

        // Opens the system wireless settings; any exception from startActivity, such as no
        // activity resolving the action, is logged instead of crashing the fragment.
        advancedSettingsBtn.setOnClickListener(v -> {
            try {
                if (buttonEventListener != null) {
                    buttonEventListener.onButtonClicked();
                }
                Intent wirelessSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(wirelessSettingsIntent);
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            }
        });
    }

    /**
     * The DAO is used by the connectivity dialog and by the background read in getDeviceInfo.
     */
    private void initialiseDB() {
        database = AppDatabase.getDatabase(activity);
        dao = database.dao();
    }

    private void initTelephonyManager() {
        telephonyManagerPlus = new TelephonyManagerPlus(activity);
    }

    /**
     * With no usable operator name it shows the alert with isConfigPage false, whose CHECK button
     * calls checkDeviceForCheckingConnection directly and skips this name test.
     */
    public void checkConnectivityOfPreferredNetwork(Activity activity) {
        String preferredNetwork = getPreferredOperatorName();
        boolean isOperatorNameAvailable = Utils.checkStringValue(preferredNetwork);
        if (isOperatorNameAvailable) {
            checkDeviceForCheckingConnection(activity);
        } else {
            showNoPreferredNetworkAlert(false);
        }
    }

    /**
     * For the matching model only one radio combination leads to the dialog: Wi-Fi on and data
     * off, both on, or both off each show a toast telling the user what to switch, and only Wi-Fi
     * off with data on reaches showConnectivityDialog. Other models go straight to the dialog,
     * which switches the radios itself.
     */
    private void checkDeviceForCheckingConnection(Activity activity) {
        if (isTapOnPhoneModel()) {
            NetworkHelper networkHelper = new NetworkHelper(activity);
            boolean isWifiTurnedOn = networkHelper.getWifiStatus();
            boolean isCellularDataTurnedOn = networkHelper.getMobileDataStatus();
            if (isWifiTurnedOn && !isCellularDataTurnedOn) {
                Toast.makeText(activity, getResources().getString(R.string.tap_turn_off_wifi_on_data), Toast.LENGTH_SHORT).show();
            } else if (isWifiTurnedOn && isCellularDataTurnedOn) {
                Toast.makeText(activity, getResources().getString(R.string.tap_turn_off_wifi), Toast.LENGTH_SHORT).show();
            } else if (!isWifiTurnedOn && !isCellularDataTurnedOn) {
                Toast.makeText(activity, getResources().getString(R.string.tap_turn_on_data), Toast.LENGTH_SHORT).show();
            } else {
                showConnectivityDialog(activity);
            }
        } else {
            showConnectivityDialog(activity);
        }
    }

    /**
     * Reads the radio states before changing anything, so the callbacks can later restore what was
     * found when this check began.
     */
    private void showConnectivityDialog(Activity activity) {
        String preferredNetwork = getPreferredOperatorName();
        NetworkHelper networkHelper = new NetworkHelper(activity);
        // Reuses the existing dialog instance if one was already created.
        connectivityDialog = (connectivityDialog != null) ? connectivityDialog : new ConnectivityDialog(activity);
        // A check already in progress is left alone; a second tap while the dialog shows has no
        // effect.
        if (!connectivityDialog.isShowing()) {
            connectivityDialog.showPopUpDialog(dao);
            connectivityDialog.setPreferredSIM(preferredNetwork); // set sim name
            connectivityDialog.setNetworkDescription(getResources().getString(R.string.checking_sim_con));
            boolean isWifiTurnedOn = networkHelper.getWifiStatus();
            boolean isCellularDataTurnedOn = networkHelper.getMobileDataStatus();
            boolean isEthernetOn = networkHelper.checkForEthernetService();
            // The dialog shows Wi-Fi as off in both branches; only when it was on is
            // turnOFFWIFI(true) called to switch it.
            if (isWifiTurnedOn) {
                connectivityDialog.setWIFIStatus(false);
                networkHelper.turnOFFWIFI(true);
            } else {
                connectivityDialog.setWIFIStatus(false);
            }
            if (isCellularDataTurnedOn) {
                connectivityDialog.setCellularDataStatus(true);
            } else {
                // When data was off, the dialog shows whatever turnONCellularData reports instead
                // of assuming the switch worked.
                boolean isCellularTurnedOn = networkHelper.turnONCellularData(true);
                connectivityDialog.setCellularDataStatus(isCellularTurnedOn);
            }
            connectivityDialog.setEthernetStatus(isEthernetOn);
            // The captured isWifiTurnedOn and isCellularDataTurnedOn are the states from before
            // the changes above, which is what resetAfterChecking needs to undo them. Both
            // outcomes notify the listener, update the status icons and restore the radios.
            connectivityDialog.setNetworkCheckerInterFace(new NetworkCheckerInterFace() {
                @Override
                public void onInternetConnected() {
                    if (buttonEventListener != null) {
                        buttonEventListener.onActionDone();
                    }
                    setInterNetConnectivityStatus(true);
                    resetAfterChecking(isWifiTurnedOn, isCellularDataTurnedOn);
                }

                @Override
                public void onInternetNotConnected() {
                    if (buttonEventListener != null) {
                        buttonEventListener.onActionDone();
                    }
                    setInterNetConnectivityStatus(false);
                    resetAfterChecking(isWifiTurnedOn, isCellularDataTurnedOn);
                }

                @Override
                public void getUrlConnection(HttpURLConnection httpURLConnection) {

                }
            });
        }
    }

    /**
     * Undoes the changes made in showConnectivityDialog, using the states read before the check.
     * When Wi-Fi was on, it is switched with the opposite flag to the one used at the start. Data
     * is switched back only if it was off then.
     */
    private void resetAfterChecking(boolean isWifiTurnedOn, boolean isCellularTurnedOn) {
        // Built from the activity field, not the activity argument used for the check; both come
        // from getActivity when the buttons drive the flow.
        NetworkHelper networkHelper = new NetworkHelper(activity);
        if (isWifiTurnedOn) {
            networkHelper.turnOFFWIFI(false);
        }
        if (!isCellularTurnedOn) {
            networkHelper.turnONCellularData(false);
        }
    }

    /**
     * Both the configure and check paths use this name to decide whether a preferred network
     * exists.
     */
    private String getPreferredOperatorName() {
        return telephonyManagerPlus.getNetworkOperatorName();
    }

    private void initRecyclerView() {
        // Two columns, matching the two entries getSimDetails always adds.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 2);
        simListRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Called from onResume and from pull-to-refresh. adaptToRecyclerView must run before
     * loadPreferredSimDetails so the preferred-flag update inside it notifies the newly attached
     * adapter.
     */
    public void getSimDetails() {
        String networkOperatorName = telephonyManagerPlus.getNetworkOperatorName();
        String simOperatorName = telephonyManagerPlus.getSimOperatorName();
        int dataActivity = telephonyManagerPlus.getDataActivity();
        int dataState = telephonyManagerPlus.getDataState();
        String simOperatorName1 = telephonyManagerPlus.getSimOperatorName1();
        String simOperatorName2 = telephonyManagerPlus.getSimOperatorName2();
        String simSerialNumber1 = telephonyManagerPlus.getSimSerialNumber1();
        String simSerialNumber2 = telephonyManagerPlus.getSimSerialNumber2();
        String simOperatorCode1 = telephonyManagerPlus.getSimOperatorCode1();
        String simOperatorCode2 = telephonyManagerPlus.getSimOperatorCode2();
        int mnc1 = telephonyManagerPlus.getMnc1();
        int mnc2 = telephonyManagerPlus.getMnc2();
        int mcc1 = telephonyManagerPlus.getMcc1();
        int mcc2 = telephonyManagerPlus.getMcc2();

        Utils.logPrint('I', "networkOperatorName--" + networkOperatorName);
        Utils.logPrint('I', "simOperatorName--" + simOperatorName);
        Utils.logPrint('I', "simState--" + telephonyManagerPlus.getSimState());
        Utils.logPrint('I', "simOperatorName1--" + simOperatorName1);
        Utils.logPrint('I', "simOperatorName2--" + simOperatorName2);
        Utils.logPrint('I', "simSerialNumber1--" + simSerialNumber1);
        Utils.logPrint('I', "simSerialNumber2--" + simSerialNumber2);
        Utils.logPrint('I', "simOperatorCode1--" + simOperatorCode1);
        Utils.logPrint('I', "simOperatorCode2--" + simOperatorCode2);
        Utils.logPrint('I', "mnc1--" + mnc1);
        Utils.logPrint('I', "mnc2--" + mnc2);
        Utils.logPrint('I', "mcc1--" + mcc1);
        Utils.logPrint('I', "mcc2--" + mcc2);
        Utils.logPrint('I', "dataActivity--" + dataActivity);
        Utils.logPrint('I', "dataState--" + dataState);

        // Clearing first keeps the list at exactly two entries across repeated refreshes; each
        // entry starts with both flags false and an empty last field.
        simListArrayList.clear();
        simListArrayList.add(new SimList("Sim 1", simOperatorName1, simSerialNumber1, simOperatorCode1, mnc1, mcc1, false, false, ""));
        simListArrayList.add(new SimList("Sim 2", simOperatorName2, simSerialNumber2, simOperatorCode2, mnc2, mcc2, false, false, ""));

        adaptToRecyclerView();
        loadPreferredSimDetails();
    }

    /**
     * Re-reads the telephony values instead of taking them from getSimDetails; the shown code does
     * not say whether they can change between the two reads.
     */
    private void loadPreferredSimDetails() {
        String networkOperatorName = telephonyManagerPlus.getNetworkOperatorName();
        String simOperatorName1 = telephonyManagerPlus.getSimOperatorName1();
        String simOperatorName2 = telephonyManagerPlus.getSimOperatorName2();
        int simCardState = telephonyManagerPlus.getSimState();
        // Only SIM_STATE_READY counts; any other platform SIM state sends the method to the no-SIM
        // branch even when an operator name is present.
        boolean isSimCardReady = simCardState == TelephonyManager.SIM_STATE_READY;

        if (Utils.checkStringValue(networkOperatorName) && isSimCardReady) {
            setPreferredNetworkToList(networkOperatorName);
            loadSimSerialNumberTxt(simOperatorName1, simOperatorName2, telephonyManagerPlus.getSimSerialNumber1(),
                    telephonyManagerPlus.getSimSerialNumber2());
            enableConnectivityLinear(true);
            enableNoSimLinear(false);
            // The configure button stays disabled for the model matched by isTapOnPhoneModel in
            // every branch of this method.
            configureBtn.setEnabled(!isTapOnPhoneModel());
            checkConnectivityBtn.setEnabled(true);

            NetworkHelper networkHelper = new NetworkHelper(activity);
            boolean isCellularDataOn = networkHelper.getMobileDataStatus();
            boolean isWifiTurnedOn = networkHelper.getWifiStatus();
            // The automatic check runs only with data on and Wi-Fi off, so its result reflects the
            // cellular link; otherwise the status icons keep whatever the layout or a previous
            // check set.
            if (isCellularDataOn && !isWifiTurnedOn) {
                startNetworkChecker();
            }
        } else {
            // Both branches show the no-SIM panel and hide the others; they differ only in the
            // buttons. If either slot name passes the check the buttons stay usable (configure
            // aside for the matched model); if neither does, both are disabled.
            boolean isNoSim1 = isSimWithNoService(simOperatorName1);
            boolean isNoSim2 = isSimWithNoService(simOperatorName2);
            if (isNoSim1 || isNoSim2) {
                Utils.logPrint('I', "isSimWithNoService--" + true);
                enableConnectivityLinear(false);
                enableSim1SerialLinear(false);
                enableSim2SerialLinear(false);
                enableNoSimLinear(true);
                configureBtn.setEnabled(!isTapOnPhoneModel());
                checkConnectivityBtn.setEnabled(true);
            } else {
                enableConnectivityLinear(false);
                enableSim1SerialLinear(false);
                enableSim2SerialLinear(false);
                enableNoSimLinear(true);
                configureBtn.setEnabled(false);
                checkConnectivityBtn.setEnabled(false);
            }
        }
    }

    /**
     * Returns Utils.checkStringValue of the name unchanged, so it is true exactly when that check
     * accepts the name.
     */
    private boolean isSimWithNoService(String simName) {
        return Utils.checkStringValue(simName);
    }

    /**
     * Each slot's serial row is shown only when that slot's operator name passes the check; a
     * serial that fails the check is shown as "Not Available" instead. Example: name set and
     * serial rejected gives a visible row reading "Not Available".
     */
    private void loadSimSerialNumberTxt(String simOperatorName1, String simOperatorName2, String simSerialNumber1, String simSerialNumber2) {

        boolean isSim1Available = Utils.checkStringValue(simOperatorName1);
        if (isSim1Available) {
            enableSim1SerialLinear(true);
            simSerialNumber1 = (Utils.checkStringValue(simSerialNumber1)) ? simSerialNumber1 : "Not Available";
            sim1SerialTxt.setText(simSerialNumber1);
        } else {
            enableSim1SerialLinear(false);
        }

        boolean isSim2Available = Utils.checkStringValue(simOperatorName2);
        if (isSim2Available) {
            enableSim2SerialLinear(true);
            simSerialNumber2 = (Utils.checkStringValue(simSerialNumber2)) ? simSerialNumber2 : "Not Available";
            sim2SerialTxt.setText(simSerialNumber2);
        } else {
            enableSim2SerialLinear(false);
        }
    }

    /**
     * Visibility changes only when the view is in the opposite state, GONE or VISIBLE. A view that
     * is INVISIBLE is never touched: with isEnable true, INVISIBLE is compared with GONE, the test
     * fails and nothing is set. The next three helpers follow the same rule.
     */
    private void enableNoSimLinear(boolean isEnable) {
        if (noSimLinear.getVisibility() == ((isEnable) ? View.GONE : View.VISIBLE)) {
            noSimLinear.setVisibility((isEnable) ? View.VISIBLE : View.GONE);
        }
    }

    private void enableConnectivityLinear(boolean isEnable) {
        if (connectivityLinear.getVisibility() == ((isEnable) ? View.GONE : View.VISIBLE)) {
            connectivityLinear.setVisibility((isEnable) ? View.VISIBLE : View.GONE);
        }
    }

    private void enableSim1SerialLinear(boolean isEnable) {
        if (sim1SerialLinear.getVisibility() == ((isEnable) ? View.GONE : View.VISIBLE)) {
            sim1SerialLinear.setVisibility((isEnable) ? View.VISIBLE : View.GONE);
        }
    }

    private void enableSim2SerialLinear(boolean isEnable) {
        if (sim2SerialLinear.getVisibility() == ((isEnable) ? View.GONE : View.VISIBLE)) {
            sim2SerialLinear.setVisibility((isEnable) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A single flag drives all three views: connected hides the slash image and shows green text
     * with a check icon, while not connected shows the slash with red text and a close icon.
     */
    private void setInterNetConnectivityStatus(boolean isInterNetConnected) {
        noInternetSlashImg.setVisibility((isInterNetConnected) ? View.GONE : View.VISIBLE);
        preferredNetworkStatusTxt.setTextColor(activity.getResources().getColor((isInterNetConnected) ? R.color.green : R.color.red));
        preferredNetworkStatusImg.setImageResource((isInterNetConnected) ? R.drawable.ic_check_green : R.drawable.ic_close_red);
    }

    /**
     * A new adapter is built on every refresh, so the click listener is attached again each time.
     * A click on either entry opens the same SIM settings action; position and item are not used,
     * and a failed launch is only logged.
     */
    private void adaptToRecyclerView() {
        simListAdapter = new SimListAdapter(activity, simListArrayList);
        simListRecycler.setAdapter(simListAdapter);
        simListAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object) {
                try {
                    if (buttonEventListener != null) {
                        buttonEventListener.onButtonClicked();
                    }
                    Intent intent = new Intent("com.android.settings.sim.SIM_SUB_INFO_SETTINGS");
                    startActivity(intent);
                } catch (Exception ex) {
                    Utils.logPrint('E', Utils.stackTraceToString(ex));
                }
            }
        });
    }

    /**
     * Delegates directly; the name passed in is the network operator name checked in
     * loadPreferredSimDetails.
     */
    private void setPreferredNetworkToList(String operatorName) {
        getPreferredNetworkPosition(operatorName);
    }

    /**
     * Marks an entry preferred when its operator name equals the network operator name, ignoring
     * case. Example: network "Op A", slot 1 "op a", slot 2 "Op B" gives true for slot 1 and false
     * for slot 2. An entry whose name fails the check keeps its flag from construction, false,
     * since the list was just rebuilt.
     */
    private void getPreferredNetworkPosition(String preferredNetwork) {
        if (simListArrayList.size() > 0) {
            for (int i = 0; i < simListArrayList.size(); i++) {
                String operatorName = simListArrayList.get(i).getSimOperatorName();
                if (Utils.checkStringValue(preferredNetwork) && Utils.checkStringValue(operatorName)) {
                    boolean isPreferredOperator = preferredNetwork.equalsIgnoreCase(operatorName);
                    simListArrayList.get(i).setPreferredNetwork(isPreferredOperator);
                }
            }
            // The adapter exists here on the normal path because getSimDetails attaches it before
            // this runs.
            if (simListAdapter != null) {
                simListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each call creates a new checker; both outcomes only update the status icons, and a
     * connection handed back is disconnected.
     */
    private void startNetworkChecker() {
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
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        });
        networkChecker.execute();
    }

    /**
     * isConfigPage picks the message, the positive button label and what that button does: APN
     * page for configure, the radio gate for check.
     */
    private void showNoPreferredNetworkAlert(boolean isConfigPage) {

        PopUpDialog popUpDialog = new PopUpDialog(activity);
        int colorPrimary = Utils.getColorCodeFromAttr(activity, com.google.android.material.R.attr.colorPrimary);

        String msg = (isConfigPage) ? "Configure Anyway?" : "Check Anyway?";
        String posBtntxt = (isConfigPage) ? "CONFIGURE" : "CHECK";

        popUpDialog.setTitle(getResources().getString(R.string.no_network), getResources().getColor(R.color.white), colorPrimary);
        popUpDialog.setContent("Unable to detect preferred Network \n" + msg, getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(posBtntxt, getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt("Reboot", getResources().getColor(R.color.white), getResources().getColor(R.color.orange_dark1));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(colorPrimary);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.showCloseImage(true);
        popUpDialog.setHighLightNegativeBtn(true);
        // Not cancellable, so the dialog closes only through its buttons or close image, and each
        // of those paths calls onActionDone on the listener.
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (buttonEventListener != null) {
                    buttonEventListener.onActionDone();
                }
                if (isConfigPage) {
                    intentToApnSetPage();
                } else {
                    checkDeviceForCheckingConnection(activity);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                if (buttonEventListener != null) {
                    buttonEventListener.onActionDone();
                }
                // The Reboot button only runs getDeviceInfo.
                getDeviceInfo();
            }

            @Override
            public void onNeutralButtonClicked() {
                if (buttonEventListener != null) {
                    buttonEventListener.onActionDone();
                }
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * The DAO read happens in onDoInBackGround and its result is handed to the task with setData;
     * the pre- and post-execute callbacks do nothing.
     */
    private void getDeviceInfo() {
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.setAsyncInterface(new AsyncTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDoInBackGround() {
                DeviceDetails deviceDetails = dao.getDeviceDetails();
                myAsyncTask.setData(deviceDetails);
            }

            @Override
            public void onPostExecute() {

            }
        });
        myAsyncTask.execute();
    }

    private void intentToApnSetPage() {
    }

    private boolean isTapOnPhoneModel() {
        // Evaluated left to right, so equalsIgnoreCase runs only after checkStringValue accepts
        // the name; the match ignores case.
        return Utils.checkStringValue(deviceShortName) && deviceShortName.equalsIgnoreCase("Tap On Phone");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here updates the SIM and connectivity panels when the user returns from the
        // wireless or SIM settings screens opened by this fragment.
        getSimDetails();
    }
}
