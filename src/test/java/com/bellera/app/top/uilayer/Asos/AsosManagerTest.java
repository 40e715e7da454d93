package com.bellera.app.top.uilayer.Asos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** SOS: an event report goes to the host's device alerts; offline it is kept and sent once the network is back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AsosManagerTest {

    @Test
    public void anSosIsSentOrKeptUntilTheNetworkIsBack() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        Activity activity = controller.setup().get();
        DAO dao = AppDatabase.getDatabase(activity).dao();
        dao.deleteSosLog();
        new CommonAppPreference(activity).putString("tpn", TopHostServer.TPN);
        JSONObject event = new JSONObject().put("message", "settlement refused");

        Object[] status = new Object[1];
        AsosManager.getInstance().sendSos(activity, dao, "SETTLEMENT_FAIL", event, false, o -> status[0] = o);
        TopHostServer.await(() -> status[0] != null);
        assertEquals("Success", status[0]);
        assertNull(dao.getAsosLog());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        status[0] = null;
        AsosManager.getInstance().sendSos(activity, dao, "SETTLEMENT_FAIL", event, false, o -> status[0] = o);
        TopHostServer.await(() -> status[0] != null);
        assertNotNull(dao.getAsosLog());

        shadowOf(network).setActiveNetworkInfo(online);
        AsosManager.getInstance().sendOfflineLog(activity, dao);
        TopHostServer.await(() -> dao.getAsosLog() == null);
    }
}
