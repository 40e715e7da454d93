package com.torsabex.quanticpos

import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.TestEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.inject.Injector
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * Each test's Application starts as in a new process on a device: the merged manifest's content providers are installed
 * before its onCreate, which Robolectric does only when asked (androidx.startup's InitializationProvider starts the
 * process lifecycle that MPGlobalCache observes, and WorkManager); and the singletons those initializers keep, which
 * outlive a test in Robolectric's sandbox, start afresh, so the lifecycle follows this test's activities alone.
 */
class FreshProcessLifecycle @Inject constructor(private val injector: Injector) : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        (injector.getInstance(TestEnvironment::class.java) as AndroidTestEnvironment).setInstallContentProviders(true)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        fun set(name: String, value: Any) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        set("registry", LifecycleRegistry(owner))
        set("startedCounter", 0)
        set("resumedCounter", 0)
        set("pauseSent", true)
        set("stopSent", true)
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
    }
}
