package JALDAZA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import POSAPI.POSNetAPI;

/** The SNBC SDK's log in the app's files, written by the LAN port as it works. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Test
    public void failedPrinterConnectionIsLogged() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        LogManager.init(context, "snbc.log");

        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals(POSNetAPI.ERR_PROCESSING, new POSNetAPI().OpenDevice("127.0.0.1", port));

        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "snbc.log").toPath()));
        assertTrue(log, log.startsWith("D--"));
        assertTrue(log, log.contains("Failed to connect the printer with ip 127.0.0.1"));
        assertFalse(LogManager.writeLog("X", "bad level"));
    }
}
