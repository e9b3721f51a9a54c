package com.tellevik.onindo

import app.init.LockTaskManager
import device.StandInDevice
import device.StandInRadio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DeviceManager
import unnamed.SdkInstance
import unnamed.UartLockScanManager
import unnamed.UnlockStatusManager

// The calls a host app makes beside the channel.

@RunWith(RobolectricTestRunner::class)
class LifecycleTest : PluginHarness() {
    @Test
    fun registerApplicationBindsTheBluetoothService() {
        // The harness has forwarded the application as the host's onCreate does.
        assertEquals(app, SdkInstance.getInstance().application)
        assertNotNull(SdkInstance.getInstance().gattManager)
    }

    @Test
    fun resumeWakesTheSdkAndCountsScreensThatPauseCountsDown() {
        behindLicenceCheck()
        // The count may be null before any resume, so it is counted from 0.
        val before = UnlockStatusManager.instance.unlockState ?: 0
        OnindoPlugin.onResume(app)
        // Each onResume adds one and each onPause takes one away, so a balanced pair restores the
        // count.
        assertEquals(before + 1, UnlockStatusManager.instance.unlockState)
        assertNotNull(LockTaskManager.taskManager)
        assertNotNull(LockTaskManager.scanManager)
        OnindoPlugin.onPause()
        assertEquals(before, UnlockStatusManager.instance.unlockState)
    }
}

@RunWith(RobolectricTestRunner::class)
class DestroyTest : PluginHarness() {
    @Test
    fun destroyForgetsTheKnownDevicesAndTheListener() {
        activated(StandInDevice.lock("LK-GONE", "C0:11:22:33:44:07"))
        succeeded(call("unlock", "name" to "LK-GONE"), 300)
        // The unlock adds the lock to the known devices, so its emptiness afterwards shows
        // onDestroy cleared it.
        assertTrue(DeviceManager.instance.locks.isNotEmpty())
        OnindoPlugin.onDestroy()
        assertTrue(DeviceManager.instance.locks.isEmpty())
        assertNull(UartLockScanManager.scanListener)
    }
}

@RunWith(RobolectricTestRunner::class)
class LookupDeviceTest : PluginHarness() {
    private fun lookup(id: String): Reply {
        var reply: Reply? = null
        // The lookup runs on the main scope. waitFor idles the main looper, which lets it run.
        CoroutineScope(Dispatchers.Main).launch {
            lookupDevice(id, replyTo { reply = it })
        }
        // 10 s suffices because the answer comes from devices already scanned, with no new scan.
        return waitFor(10_000) { reply }
    }

    @Test
    fun lookupDeviceAnswersAtOnceFromTheScannedDevices() {
        behindLicenceCheck()
        StandInRadio.placeInRange(StandInDevice.lock("LK-SEEN", "C0:11:22:33:44:08"))
        search("LK-SEEN")
        assertEquals(Reply(true, "LK-SEEN"), lookup("LK-SEEN"))
        // A name not scanned answers 203, as activating an unscanned device does.
        assertEquals("203", lookup("LK-UNSEEN").code)
    }
}
