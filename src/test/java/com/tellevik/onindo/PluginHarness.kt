package com.tellevik.onindo

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import app.lock.OnindoInitializer
import com.tellevik.onindo.model.app.OnindoConfig
import com.ufun.ulocksdk.core.ble.BleService
import device.StandInRadio
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.time.Duration

/** A reply on the channel: success with its value, an error with its code and message, or not implemented. */
data class Reply(val success: Boolean, val value: Any?, val code: String? = null, val message: String? = null)

/**
 * Does the hosts' part for a test: the cloud stand-in, the Android Bluetooth service binding, and
 * the Flutter engine attaching the plug-in; then sends channel calls and waits for their replies.
 */
abstract class PluginHarness {
    lateinit var app: Application
    lateinit var server: StandInServer
    /**
     * There is one messenger per test. startHosts attaches the plug-in to it.
     */
    private val messenger = BinaryMessenger()

    @Before
    fun startHosts() {
        server = StandInServer.start()
        // These point the program at the test server and are set before the plug-in is registered
        // and attached.
        System.setProperty("onindo.backend.url", server.backendUrl)
        System.setProperty("onindo.cloud.url", server.cloudUrl)
        app = RuntimeEnvironment.getApplication()
        // A phone has an Android id; the SDK signs in with it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978")
        // Robolectric resets the adapter between tests, so Bluetooth and the LE feature are
        // switched on again for each test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val service = Robolectric.setupService(BleService::class.java)
        // Binding BleService now hands out the real service's binder instead of nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BleService::class.java), service.onBind(Intent(app, BleService::class.java)))
        OnindoPlugin.registerApplication(app)
        OnindoPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
    }

    @After
    fun stopHosts() {
        // Devices placed in range must not carry over into the next test.
        StandInRadio.reset()
        server.stop()
    }

    /** A Result that hands its reply on. */
    fun replyTo(receive: (Reply) -> Unit) = object : MethodChannel.Result {
        override fun success(result: Any?) = receive(Reply(true, result))
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            receive(Reply(false, null, errorCode, errorMessage))
        override fun notImplemented() = receive(Reply(false, null, "notImplemented"))
    }

    /** Sends one channel call and idles the main looper until its reply arrives. */
    fun call(method: String, vararg args: Pair<String, Any?>): Reply {
        var reply: Reply? = null
        // The Result may be called on any thread. waitFor polls the variable it sets.
        messenger.send("onindo", MethodCall(method, mapOf(*args)), replyTo { reply = it })
        // The 60 s limit covers scanning and connecting, not just the channel round trip.
        return waitFor(60_000) { reply }
    }

    /** Sends one channel call without waiting: the returned function gives its reply once it has come. */
    fun post(method: String, vararg args: Pair<String, Any?>): () -> Reply? {
        var reply: Reply? = null
        messenger.send("onindo", MethodCall(method, mapOf(*args)), replyTo { reply = it })
        // This lets two calls overlap; see the second-activation and second-clock-sync tests.
        return { reply }
    }

    /** Searches as an app does, again until the scan has seen the device of that name. */
    fun search(name: String): Reply {
        var reply = call("search")
        // This tries at most 50 more times, 200 ms apart, so about 10 s plus call time. It stops
        // early on a failed reply.
        for (i in 0 until 50) {
            if (!reply.success || reply.value.toString().split(",").contains(name)) break
            Thread.sleep(200)
            reply = call("search")
        }
        return reply
    }

    fun <T> waitFor(ms: Long, value: () -> T?): T {
        // nanoTime is monotonic, so a wall-clock change cannot shorten or stretch the wait. 60 000
        // ms becomes 60 000 000 000 ns.
        val end = System.nanoTime() + ms * 1_000_000
        while (System.nanoTime() < end) {
            value()?.let { return it }
            // Idling the main looper delivers replies posted to it. The sleep lets background
            // threads move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        fail("no reply in $ms ms")
        // fail is a void Java method, so a throw is needed to leave without a value of T.
        throw AssertionError()
    }

    /**
     * The whitelist check in Main.init is a licence check that nothing passes: this sets what init
     * sets once it has passed (config, package, instance, scope, device) and goes on, as init does,
     * through OnindoInitializer; returns init's reply.
     */
    fun behindLicenceCheck(appId: String = "app-1"): Reply {
        val main = Main::class.java
        // Main's fields are private, so they are set by reflection.
        fun field(name: String) = main.getDeclaredField(name).apply { isAccessible = true }
        val scope = CoroutineScope(Dispatchers.Main)
        field("packageName").set(Onindo, app.packageName)
        field("config").set(Onindo, OnindoConfig(appId, "user", "secret"))
        @Suppress("UNCHECKED_CAST")
        val creator = field("creator").get(Onindo) as ((Any) -> Any)?
        if (creator != null) {
            field("instance").set(Onindo, creator(app))
            field("creator").set(Onindo, null)
            field("mainScope").set(Onindo, scope)
        }
        // Device is rebuilt on every call from the stored instance and scope.
        Onindo.device = Device(field("instance").get(Onindo), field("mainScope").get(Onindo) as CoroutineScope)
        var reply: Reply? = null
        // The message serves as both value and message. The code becomes a String so tests compare
        // against "100".
        scope.launch { OnindoInitializer.initialize { ok, code, message -> reply = Reply(ok, message, code.toString(), message) } }
        return waitFor(60_000) { reply }
    }
}
