package com.jalvonor.valorvp500sdk

import android.Manifest
import android.app.Activity
import com.jalvonor.valorsdk.Listener.OnRKIResult
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.ValorSDK
import com.newland.nsdk.core.api.common.keymanager.DUKPTKey
import com.newland.nsdk.core.api.common.keymanager.KeyInfoID
import com.newland.nsdk.core.api.internal.keymanager.KeyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rklhost.RklKeyHost

/** The terminal's DUKPT key is loaded from the key host (stubs/rklhost) into its key store; a group the host does not hold fails. */
@RunWith(RobolectricTestRunner::class)
class KeyLoadTest {

    @Test
    fun keysOfTheDeviceGroupAreLoadedFromTheKeyHost() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ValorSDK().SDKInt(activity, 0, object : OnResult {
            override fun Success() {}
            override fun Fail(errorMsg: String?) {}
            override fun Onprocess(msg: String?) {}
        })
        val host = RklKeyHost().group("VA-VALOR-Newland-1394", "0123456789ABCDEFFEDCBA9876543210", "FFFF987654")
        host.start(18301)
        try {
            val outcomes = mutableListOf<String>()
            val result = object : OnRKIResult {
                override fun Success() { outcomes.add("loaded") }
                override fun Fail(errorMsg: String) { outcomes.add(errorMsg) }
                override fun Onprocess(msg: String) {}
            }
            RkiDownloader().downloadKeys(activity, "VA-OTHER-Newland-1394", result)
            RkiDownloader().downloadKeys(activity, "", result)
            assertEquals(listOf("Error 404\nunknown device group VA-OTHER-Newland-1394", "loaded"), outcomes)

            val keys = ServiceHelper.getInstance().getModuleManager().getModule("KEY_MANAGER") as KeyManager
            val slot = DUKPTKey().apply { setKeyID(98.toByte()) }
            assertEquals("FFFF987654", ApplicationUtil().bytesToHex(keys.getKeyInfo(KeyInfoID.KSN, slot)).substring(0, 10).uppercase())
            assertNotNull(KeyCheckValues.getKeyCheckValue(98))
        } finally {
            host.stop()
        }
    }
}
