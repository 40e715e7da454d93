package com.bellera.app.top.uilayer.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.DeviceDetails;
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
import org.robolectric.annotation.Config;

/**
 * Parameter download: SplashManager asks the host (stubs/tophost) for the TPN's parameters through
 * NetworkCall and stores them through BLParam; the stored host config then points the library at the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SplashManagerTest {

    @Test
    public void parametersAreDownloadedAndStored() throws Exception {
        String domain = TopHostServer.start();
        // as ToPService.registerDevice does on the main thread before its parameter download
        BaseActivity.initTransactionDetails();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme_Base);
        DAO dao = AppDatabase.getDatabase(activity).dao();
        DeviceDetails device = new DeviceDetails();
        device.setDeviceSerialNum("SN1");
        device.setBuildNumber("105");
        dao.insertDeviceDetails(device);
        CommonAppPreference preference = new CommonAppPreference(activity);

        Object[] status = new Object[1];
        preference.putString("tpn", "999999999999");
        SplashManager.getInstance().getParamInfoFromServer(activity, activity, dao, o -> status[0] = o);
        TopHostServer.await(() -> status[0] != null);
        assertTrue(String.valueOf(status[0]), status[0] instanceof JSONObject);
        assertEquals("TPN not found", ((JSONObject) status[0]).getString("message"));

        status[0] = null;
        preference.putString("tpn", TopHostServer.TPN);
        SplashManager.getInstance().getParamInfoFromServer(activity, activity, dao, o -> status[0] = o);
        TopHostServer.await(() -> status[0] != null);
        assertEquals("Success", status[0]);
        assertEquals(domain, dao.getHostConfig().getStream_url());
    }
}
