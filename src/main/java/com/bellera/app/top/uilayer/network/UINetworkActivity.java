/*
 * Network settings screen in which a two-column grid of tiles (GPRS, WiFi, Ethernet, Bluetooth)
 * steers a ViewPager of GPRS, WiFi and Ethernet fragments. Device details are read from the
 * database in the background, then the fragments are built with the short model name and the grid
 * is rebuilt, choosing the first tile from the launching intent or from device capabilities. While
 * the screen is resumed, a shared static connectivity receiver is registered and passes mobile
 * connections on to the GPRS fragment. Fragments pause and restart an idle timer through
 * ButtonEventListener; when it fires the screen closes with result 1, while the close icon returns
 * 23.
 */
package com.bellera.app.top.uilayer.network;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.NetworkTypeModel;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.network.NetworkHelper;
import com.bellera.app.top.device.network.TelephonyManagerPlus;
import com.bellera.app.top.device.network.cellular.MobilDataReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.NetworkPagerAdapter;
import com.bellera.app.top.uilayer.adapters.NetworkTypesAdapter;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.ButtonEventListener;
import com.bellera.app.top.uilayer.network.fragments.EthernetFragment;
import com.bellera.app.top.uilayer.network.fragments.GPRSFragment;
import com.bellera.app.top.uilayer.network.fragments.WIFIFragment;
import com.bellera.app.top.utility.MyAsyncTask;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UINetworkActivity extends BaseActivity implements MyCallback
        , ButtonEventListener {

    /**
     * Static, so one receiver is shared by all instances; null means none is registered.
     */
    public static MobilDataReceiver mobileDataEventReceiver;

    /**
     * Variables
     */

    private AppCompatImageView closeImage;
    private AppCompatTextView titleTxt;
    private RecyclerView switchRecyclerView;
    private ViewPager networkViewPager;
    private final ArrayList<NetworkTypeModel> networkTypeModelArrayList
            = new ArrayList<>();
    private Context context;
    Activity activity;
    private NetworkTypesAdapter networkTypesAdapter = null;
    private GPRSFragment gprsFragment = null;
    private WIFIFragment wifiFragment = null;
    private EthernetFragment ethernetFragment = null;
    /**
     * Grid position last tapped; setItemSelection does not update it, so it stays 0 until a tile
     * is tapped.
     */
    private int selectedPosition = 0;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private ButtonEventListener buttonEventListener = null;
    private AppDatabase database = null;
    private DAO dao = null;

    MyThread th;
    Executor ex;
    /**
     * Passed to each MyThread; it stays 0 in this class.
     */
    int uicount = 0;

    private static MobilDataReceiver getInternetEventReceiverInstance() {
        // Created lazily; unRegisterInterNetBroadcast sets it back to null, so the next call
        // builds a fresh receiver.
        if (mobileDataEventReceiver == null) {
            mobileDataEventReceiver = new MobilDataReceiver();
        }
        return mobileDataEventReceiver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);

        context = this;
        activity = this;
        buttonEventListener = this;
        // The database must be open before getDeviceDetailsInfo queries it, and the views must be
        // found before the listeners and the grid use them.
        initialiseDB();
        initialization();
        getDeviceDetailsInfo();
        setClickEvents();
        // This first grid is built before the pager has an adapter; it is rebuilt once the device
        // details arrive.
        initSwitchRecyclerView();
    }

    private void initialiseDB() {
        database = AppDatabase.getDatabase(activity);
        dao = database.dao();
    }

    private void initialization() {
        closeImage = findViewById(R.id.an_closeImage);
        titleTxt = findViewById(R.id.an_titleTxt);
        switchRecyclerView = findViewById(R.id.an_switchRecyclerView);
        networkViewPager = findViewById(R.id.an_networkPager);
    }

    private void getDeviceDetailsInfo() {
        final MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.setAsyncInterface(new AsyncTaskListener() {
            @Override
            public void onDoInBackGround() {
                // Runs off the UI thread; the result reaches onPostExecute through setData and
                // getData.
                DeviceDetails deviceDetails = dao.getDeviceDetails();
                myAsyncTask.setData(deviceDetails);

            }

            @Override
            public void onPostExecute() {
                try {
                    Object data = myAsyncTask.getData();
                    // A null or other result fails this check, so no fragments are created and the
                    // grid stays as built in onCreate.
                    if (data instanceof DeviceDetails) {
                        DeviceDetails deviceDetails = (DeviceDetails) data;
                        String modelShort = deviceDetails.deviceModelSHORT;
                        Utils.logPrint('E', "--WIFI-DeviceShort--" + modelShort);
                        adaptPagerFragments(modelShort);
                        // Rebuilding after the pager adapter is set lets the initial selection
                        // move the now-populated pager.
                        initSwitchRecyclerView();
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }

            @Override
            public void onPreExecute() {

            }
        });
        myAsyncTask.execute();
    }

    private void adaptPagerFragments(String modelShort) {
        final NetworkPagerAdapter pagerAdapter = new
                NetworkPagerAdapter
                (getSupportFragmentManager());


        // Both fragments get this activity as their listener, so their events arrive in
        // onButtonClicked and onActionDone.
        gprsFragment = GPRSFragment.newInstance(buttonEventListener, modelShort);
        wifiFragment = WIFIFragment.newInstance(buttonEventListener, modelShort);

        ethernetFragment = EthernetFragment.newInstance();

        pagerAdapter.setGprsFragment(gprsFragment);
        pagerAdapter.setWIFIFragment(wifiFragment);
        pagerAdapter.setEthernetFragment(ethernetFragment);

        networkViewPager.setAdapter(pagerAdapter);
    }

    private void setClickEvents() {
        closeImage.setOnClickListener(view -> closePage(23));
    }

    private void initSwitchRecyclerView() {
        // Two columns, so the four tiles form a 2 by 2 grid.
        switchRecyclerView.setLayoutManager(new GridLayoutManager
                (context, 2));

        populateList();
    }

    private void startScreenTimeOutThread() {

        // The previous executor is shut down before a new one replaces it; shutdown lets a task
        // that is already running finish.
        th = new MyThread(this, UINetworkActivity.this, uicount);
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);

        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UI network activity ");
    }

    public void stopScreenTimeOutThread() {
        if (th != null) {
            // Clearing the flag asks the current MyThread to stop; shutdown does not interrupt a
            // running task, it only refuses new ones.
            th.setRunning(false);
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }

        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UInetwork ");
    }

    private void populateList() {
        final NetworkHelper networkHelper = new
                NetworkHelper(context);
        boolean isSimSupported = networkHelper.isDeviceSupportTelephony();
        boolean isWIFISupported = networkHelper.isDeviceSupportWifi();
        boolean isEthernetSupported = networkHelper.checkForEthernetService();

        Utils.logPrint('I', "isSimSupported" + isSimSupported);
        Utils.logPrint('I', "isWIFISupported" + isWIFISupported);
        Utils.logPrint('I', "isEthernetSupported" + isEthernetSupported);

        // Cleared first because this runs twice; without it the grid would hold eight tiles.
        // Positions are fixed: 0 GPRS, 1 WiFi, 2 Ethernet, 3 Bluetooth, each created unselected,
        // and Bluetooth passes false where the others pass their support check.
        networkTypeModelArrayList.clear();
        networkTypeModelArrayList.add(new NetworkTypeModel
                (R.color.blue_dark1
                        , R.drawable.ic_gprs
                        , getResources().getString(R.string.gprs)
                        , isSimSupported
                        , false));
        networkTypeModelArrayList.add(new NetworkTypeModel
                (R.color.orange_dark1
                        , R.drawable.ic_wifi_white
                        , getResources().getString(R.string.wifi)
                        , isWIFISupported
                        , false));
        networkTypeModelArrayList.add(new NetworkTypeModel
                (R.color.red
                        , R.drawable.ic_ethernet
                        , getResources().getString(R.string.ethernet)
                        , isEthernetSupported
                        , false));
        networkTypeModelArrayList.add(new NetworkTypeModel
                (R.color.green_light1
                        , R.drawable.ic_bluetooth
                        , getResources().getString(R.string.bluetooth)
                        , false
                        , false));
        adaptToRecyclerView();
    }

    private void adaptToRecyclerView() {
        networkTypesAdapter = new NetworkTypesAdapter
                (context, networkTypeModelArrayList);

        switchRecyclerView.setAdapter(networkTypesAdapter);
        networkTypesAdapter.setListItemClickListener((position, object) -> {

                    // A tap restarts the idle timer, pushing the timeout back.
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();

                    try {
                        if (networkViewPager != null) {
                            // The tapped grid position is used directly as the pager index.
                            selectedPosition = position;
                            networkViewPager.setCurrentItem(position);
                        }
                        if (object instanceof NetworkTypeModel) {
                            NetworkTypeModel model = (NetworkTypeModel) object;

                            titleTxt.setText(model.getTitle());
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', ":--exp--" + e.getMessage());
                    }
                }
        );
        // network selection requested through the launching intent
        checkForNetworkType();

    }

    private void checkForNetworkType() {
        try {
            if (getIntent().hasExtra("NETWORK")) {
                String networkType = getIntent().getExtras().getString("NETWORK");
                if (Utils.checkStringValue(networkType)) {
                    // Matching ignores case, so "wifi" selects position 1; an unknown value, a
                    // value failing checkStringValue or a missing extra falls back to
                    // setDefaultItem.
                    if (networkType.equalsIgnoreCase("MOBILE"))
                        setItemSelection(0);
                    else if (networkType.equalsIgnoreCase("WIFI"))
                        setItemSelection(1);
                    else if (networkType.equalsIgnoreCase("ETHERNET"))
                        setItemSelection(2);
                    else
                        setDefaultItem();
                } else {
                    setDefaultItem();
                }
            } else {
                setDefaultItem();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void setDefaultItem() {
        final NetworkHelper networkHelper = new
                NetworkHelper(context);
        boolean isSimSupported = networkHelper.isDeviceSupportTelephony();
        boolean isWifiSupported = networkHelper.isDeviceSupportWifi();
        boolean isEthernetSupported = networkHelper.checkForEthernetService();

        Utils.logPrint('I', "isEthernetSupported" + isEthernetSupported);

        TelephonyManagerPlus telephonyManagerPlus = new TelephonyManagerPlus(context);
        int simState = telephonyManagerPlus.getSimState();
        // Priority: a supported SIM whose state is not absent picks GPRS (0); otherwise Ethernet
        // (2) when it is supported, else WiFi (1). For example, WiFi and Ethernet without a SIM
        // give 2, and no support at all still gives 1.
        if (isSimSupported && (simState != TelephonyManager.SIM_STATE_ABSENT)) {
            setItemSelection(0);
        } else if (isWifiSupported) {
            if (isEthernetSupported) {
                setItemSelection(2);
            } else {
                setItemSelection(1);
            }
        } else if (isEthernetSupported) {
            setItemSelection(2);
        } else {
            setItemSelection(1);
        }
    }

    private void setItemSelection(int position) {
        titleTxt.setText(networkTypeModelArrayList.get(position)
                .getTitle());
        // checkForNetworkType runs right after populateList, whose fresh models are all
        // unselected, so exactly one tile ends up flagged.
        networkTypeModelArrayList.get(position).setSelected(true);
        networkViewPager.setCurrentItem(position);
        notifyNetworkTypeAdapter();
    }


    private void notifyNetworkTypeAdapter() {
        // Null until adaptToRecyclerView has run.
        if (networkTypesAdapter != null)
            networkTypesAdapter.notifyDataSetChanged();
    }

    private void closePage(int resultCode) {
        setResult(resultCode, new Intent());
        finish();
    }

    public void registerInterNetBroadCast() {

        // Registers only when no receiver exists, so repeated onResume calls never register twice.
        if (mobileDataEventReceiver == null) {
            Utils.logPrint('E', "UI-NETWORK-internet--instance--created");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(getInternetEventReceiverInstance(), filter);
            if (mobileDataEventReceiver != null) {
                mobileDataEventReceiver.setInternetEventListener(new InternetEventListener() {

                    @Override
                    public void onNetworkConnected(String connectionState) {
                        Utils.logPrint('E', "UI-NETWORK-----CONNECTED--" + connectionState);
                        // Acts only on a mobile connection while the GPRS fragment is visible and
                        // selectedPosition is 0.
                        if ((gprsFragment != null) && gprsFragment.isVisible() &&
                                (selectedPosition == 0) && connectionState.equalsIgnoreCase("MOBILE")) {
                            gprsFragment.checkConnectivityOfPreferredNetwork(UINetworkActivity.this);
                        }
                    }

                    @Override
                    public void onNetworkNotConnected() {
                        Utils.logPrint('E', "UI-NETWORK----NOT-CONNECTED--");
                    }
                });
            }
        }
    }

    public void unRegisterInterNetBroadcast() {
        if (mobileDataEventReceiver != null) {
            Utils.logPrint('E', "UI-NETWORK-internet--instance--destroyed");
            // Setting it to null after unregistering lets the next onResume register again.
            unregisterReceiver(mobileDataEventReceiver);
            mobileDataEventReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerInterNetBroadCast();
    }

    @Override
    protected void onPause() {
        // Unregistered in onPause, so the receiver is active only while the screen is resumed.
        unRegisterInterNetBroadcast();
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void callBack(int fun_id) {
        Utils.logPrint('I', "callback return UI network" + fun_id);
        // Closes with result 1 whenever the timer fires; no foreground check is made here.
        closePage(1);
    }

    @Override
    public void onButtonClicked() {
        // A fragment button pauses the idle timer until onActionDone starts a fresh one.
        stopScreenTimeOutThread();
    }


    @Override
    public void onActionDone() {
        startScreenTimeOutThread();
    }

    /**
     * Touches reported by fragments are ignored, so they do not restart the timer.
     */
    @Override
    public void onTouchEvent() {

    }

    /**
     * Bind to the given service.
     *
     * @param packageName The package name of the service to bind to.
     * @param className   The class name of the service to bind to.
     * @return Returns true if the service has been connected, or false if  the couldn't be found.
     */
    protected boolean startConnectService(Context context, String packageName,
                                          String className, ServiceConnection conn) {
        return startConnectService(context, new ComponentName(packageName, className), conn);
    }

    /**
     * Bind to the given service.
     *
     * @param cn - ComponentName
     * @return Returns true if the service has been connected, or false if  the couldn't be found.
     */
    protected boolean startConnectService(Context context,
                                          ComponentName cn, ServiceConnection conn) {
        // Same value as Context.BIND_AUTO_CREATE, so the service is created if it is not already
        // running.
        int BIND_AUTO_CREATE = 0x000000001;
        Intent i = new Intent();
        // Setting both package and component makes this an explicit intent that names exactly one
        // service.
        i.setPackage(cn.getPackageName());
        i.setComponent(cn);
        return context.bindService(i, conn, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Stops the timer so its callback does not try to close a screen that is already being
        // destroyed.
        stopScreenTimeOutThread();
        super.onDestroy();
    }
}
