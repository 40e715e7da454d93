package com.tordedex.component_client

import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tordedex.component.constant.KeyboardConstant
import com.tordedex.component.engine.InitListener
import com.tordedex.component.keyboard.InputCallback
import com.tordedex.component.secondaryScreen.IResultCallback
import com.tordedex.component_client.data.secondaryScreen.ClickableArea
import com.tordedex.component_client.data.secondaryScreen.PicRect
import com.tordedex.component_client.keyboard.IInputCallbackBinder
import com.tordedex.component_client.keyboard.IKeyboardBinder
import com.tordedex.component_client.secondaryScreen.IBtnClickListenerBinder
import com.tordedex.component_client.secondaryScreen.IShowCallbackBinder
import com.tordedex.component_client.secondaryScreen.IViceScreenBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The component service bound as ComponentEngine.init binds it, answered by a local binder. */
@RunWith(RobolectricTestRunner::class)
class ComponentEngineTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val brightness = mutableListOf<Int>()
    private var keyCallback: IInputCallbackBinder? = null
    private val initResults = mutableListOf<Int>()
    private var shown: IShowCallbackBinder? = null
    private var viewSize = -1
    private var viewBytes = 0

    private val screen = object : IViceScreenBinder.Stub() {
        override fun showPic(picPath: String) = 0
        override fun showPicList(picPathList: MutableList<String>, intervalSeconds: Int) = 0
        override fun showVideo(videoPath: String) = 0
        override fun power(on: Boolean) = 0
        override fun setBrightness(value: Int): Int = 0.also { brightness.add(value) }
        override fun setBootLogo(filePath: String) = 0
        override fun getScreenResolution() = intArrayOf(800, 480)
        override fun showView(size: Int, timeoutSeconds: Int, picRects: MutableList<PicRect>?, clickableAreas: MutableList<ClickableArea>?,
                              callback: IShowCallbackBinder?, clickListener: IBtnClickListenerBinder?, taskId: String?) {
            shown = callback; viewSize = size; viewBytes = 0
        }
        // The display's time for the view runs out just as its last chunk comes in.
        override fun sendChunk(chunk: ByteArray?, chunkId: String?) {
            viewBytes += chunk!!.size
            if (viewBytes == viewSize) shown!!.onFailure(-20001, "Transmission timeout")
        }
    }

    private val keyboard = object : IKeyboardBinder.Stub() {
        override fun startPhysicalKeyboard(callback: IInputCallbackBinder): Int = 0.also { keyCallback = callback }
        override fun stopPhysicalKeyboard() = 0
        override fun switchKeyButtonVoiceEnable(enable: Boolean) = 0
        override fun isKeyButtonVoiceEnable() = 1
    }

    @Before
    fun bindService() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tordedex.component_service"
            versionName = "1.3.0"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tordedex.component_service" }
        })
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.tordedex.component_service", "com.tordedex.component_service.ComponentService"),
            object : IComponentEngineBinder.Stub() {
                override fun getViceScreenBinder() = screen
                override fun getKeyboardBinder() = keyboard
            })
        ComponentEngine.init(app, object : InitListener {
            override fun onResult(code: Int, msg: String) { initResults.add(code) }
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun unbind() = ComponentEngine.deInit()

    @Test
    fun secondaryScreenBrightnessReachesServiceAndIsRangeChecked() {
        assertEquals(listOf(0), initResults)
        val manager = ComponentEngine.getSecondaryScreenManager()!!
        assertEquals(0, manager.setBrightness(60))
        assertEquals(-10002, manager.setBrightness(101))
        assertEquals(listOf(60), brightness)
        assertEquals(800, manager.getScreenResolution()!![0])
    }

    @Test
    fun viewTimedOutAfterItsLastChunkIsReportedToTheCaller() {
        val view = TextView(app).apply {
            text = "Total 12.50"
            measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
            layout(0, 0, 200, 60)
        }
        val failures = CopyOnWriteArrayList<Int>()
        ComponentEngine.getSecondaryScreenManager()!!.show(view, object : IResultCallback {
            override fun onSuccess() {}
            override fun onFailure(code: Int, msg: String) { failures.add(code) }
        })
        val end = System.currentTimeMillis() + 10000
        while (failures.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf(-20001), failures.toList())
    }

    @Test
    fun physicalKeysArriveAsKeyCodes() {
        assertNull(ComponentEngine.getKeyboardManager())
        shadowOf(app).grantPermissions(Utils.ACCESS_KEYBOARD)
        val keys = mutableListOf<Pair<KeyboardConstant.KeyCode, KeyboardConstant.KeyAction?>>()
        val manager = ComponentEngine.getKeyboardManager()!!
        assertEquals(0, manager.startPhysicalKeyboard(object : InputCallback {
            override fun onKey(keyCode: KeyboardConstant.KeyCode, action: KeyboardConstant.KeyAction?) {
                keys.add(keyCode to action)
            }
        }))
        keyCallback!!.onKey(KeyEvent.KEYCODE_5, KeyEvent.ACTION_DOWN)
        keyCallback!!.onKey(KeyEvent.KEYCODE_ENTER, KeyEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(KeyboardConstant.KeyCode.KEY_5 to KeyboardConstant.KeyAction.DOWN,
            KeyboardConstant.KeyCode.KEY_ENTER to KeyboardConstant.KeyAction.UP), keys)
    }
}
