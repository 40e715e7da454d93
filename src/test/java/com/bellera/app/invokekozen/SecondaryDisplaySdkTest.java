package com.bellera.app.invokekozen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.invokekozen.secondarydisplay.SecondaryDisplaySdk;
import com.bellera.app.invokekozen.secondarydisplay.SecondaryDisplaySdkFactory;
import com.bellera.app.invokekozen.secondarydisplay.listeners.SecondaryDisplayListenerAdapter;
import com.bellera.app.invokekozen.secondarydisplay.models.AmountScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.InitConfig;
import com.bellera.app.invokekozen.secondarydisplay.models.MediaAsset;
import com.bellera.app.invokekozen.secondarydisplay.models.MoneyAmount;
import com.bellera.app.invokekozen.secondarydisplay.models.QrScreen;
import com.tordedex.component_client.ComponentEngine;
import com.tordedex.component_client.IComponentEngineBinder;
import com.tordedex.component_client.data.secondaryScreen.ClickableArea;
import com.tordedex.component_client.data.secondaryScreen.PicRect;
import com.tordedex.component_client.keyboard.IKeyboardBinder;
import com.tordedex.component_client.secondaryScreen.IBtnClickListenerBinder;
import com.tordedex.component_client.secondaryScreen.IShowCallbackBinder;
import com.tordedex.component_client.secondaryScreen.IViceScreenBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/** The customer display driven through SecondaryDisplaySdkFactory, on the device's component service (a local binder here). */
@RunWith(RobolectricTestRunner.class)
public class SecondaryDisplaySdkTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<String> pictures = new ArrayList<>();
    private final ByteArrayOutputStream view = new ByteArrayOutputStream();
    private volatile int viewSize = -1;

    /** The device's secondary screen: keeps the pictures shown and the view's bytes, and says when a whole view came. */
    private final IViceScreenBinder.Stub screen = new IViceScreenBinder.Stub() {
        private IShowCallbackBinder shown;

        @Override public int showPic(String picPath) { pictures.add(picPath); return 0; }
        @Override public int showPicList(List<String> picPathList, int intervalSeconds) { return 0; }
        @Override public int showVideo(String videoPath) { return 0; }
        @Override public int power(boolean on) { return 0; }
        @Override public int setBrightness(int value) { return 0; }
        @Override public int setBootLogo(String filePath) { return 0; }
        @Override public int[] getScreenResolution() { return new int[] {480, 272}; }

        @Override
        public void showView(int size, int timeoutSeconds, List<PicRect> picRects, List<ClickableArea> clickableAreas,
                             IShowCallbackBinder callback, IBtnClickListenerBinder clickListener, String taskId) {
            view.reset();
            viewSize = size;
            shown = callback;
        }

        @Override
        public void sendChunk(byte[] chunk, String chunkId) throws android.os.RemoteException {
            view.write(chunk, 0, chunk.length);
            if (view.size() == viewSize) shown.onSuccess();
        }
    };

    @After
    public void unbind() {
        ComponentEngine.INSTANCE.deInit();
    }

    @Test
    public void theIdleScreenAndAQrImageReachTheDisplayAndTheAmountIsRefused() throws Exception {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.tordedex.component_service";
        service.versionName = "1.3.0";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(app.getPackageManager()).installPackage(service);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(service.packageName, "com.tordedex.component_service.ComponentService"),
                new IComponentEngineBinder.Stub() {
                    @Override public IViceScreenBinder getViceScreenBinder() { return screen; }
                    @Override public IKeyboardBinder getKeyboardBinder() { return null; }
                });

        SecondaryDisplaySdk sdk = SecondaryDisplaySdkFactory.create();
        List<String> shown = new ArrayList<>();
        sdk.setDisplayListener(new SecondaryDisplayListenerAdapter() {
            @Override public void onContentShown(String screenId) { shown.add(screenId); }
        });
        int[] init = {1};
        sdk.initialize(app, new InitConfig(), (code, message) -> init[0] = code);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, init[0]);
        assertTrue(sdk.isAvailable());

        // no branding: the idle screen is a cleared (black) view, sent to the display in chunks
        assertTrue(sdk.showIdle().isSuccess());
        long end = System.currentTimeMillis() + 20000;
        while (!shown.contains("view") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shown.contains("view"));
        assertEquals(viewSize, view.size());

        File qr = File.createTempFile("qrcode", ".png");
        Files.write(qr.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        qr.deleteOnExit();
        QrScreen qrScreen = new QrScreen();
        qrScreen.setQrImage(new MediaAsset(qr.getPath()));
        assertTrue(sdk.showQrCode(qrScreen).isSuccess());
        assertEquals(List.of(qr.getPath()), pictures);

        // the SDK draws no amount screen (the first commit leaves it unimplemented)
        assertFalse(sdk.showAmount(new AmountScreen(new MoneyAmount(new BigDecimal("12.50"), Currency.getInstance("USD")))).isSuccess());
    }
}
