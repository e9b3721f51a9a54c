package com.tellevik.onindo

import app.messages.ErrorMessages
import com.tellevik.onindo.common.configs.OnindoApp
import device.StandInDevice
import device.StandInRadio
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// One short test a job, each through OnindoPlugin.onMethodCall as Dart calls it. Robolectric
// resets the Bluetooth adapter between tests while the program's scanner lives on for the whole
// process, so each Bluetooth job has a class (and so a process) of its own.

fun succeeded(reply: Reply, code: Int) {
    assertTrue(reply.toString(), reply.success)
    // A reply starting with "{" carries JSON data, not a status text, so only plain strings are
    // compared with the code's message.
    if (reply.value is String && !(reply.value as String).startsWith("{")) {
        assertEquals(ErrorMessages.statusMessages[code], reply.value)
    }
}

/** A device placed in range and activated through the plug-in (search, then activate). */
fun PluginHarness.activated(device: StandInDevice): StandInDevice {
    // "100" is the code init's reply carries once sign-in has succeeded.
    assertEquals("100", behindLicenceCheck().code)
    StandInRadio.placeInRange(device)
    // The search must come first: activating a device that was never scanned answers 203.
    search(device.name)
    succeeded(call("activate", "name" to device.name), 202)
    return device
}

@RunWith(RobolectricTestRunner::class)
class BeforeInitTest : PluginHarness() {
    @Test
    fun initIsRefusedByTheLicenceCheck() {
        val reply = call("init", "config" to mapOf("app_id" to "app-1", "username" to "u", "password" to "p"))
        // Init stops at the licence check with 102 and the cloud's 403, so no task manager is
        // created.
        assertEquals("102", reply.code)
        assertTrue(reply.message!!.contains("403"))
        assertNull(OnindoApp.lockTaskManager)
    }

    @Test
    fun aCallBeforeInitAnswers111() {
        // With no licence step run in this test, every job answers 111.
        assertEquals("111", call("unlock", "name" to "LK-1").code)
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchJobTest : PluginHarness() {
    @Test
    fun searchFindsADeviceInRange() {
        assertEquals("100", behindLicenceCheck().code)
        StandInRadio.placeInRange(StandInDevice.lock("LK-SEARCH", "C0:11:22:33:44:01"))
        val reply = search("LK-SEARCH")
        // The search reply is a comma-separated list of the names seen.
        assertTrue(reply.toString(), reply.value.toString().split(",").contains("LK-SEARCH"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ActivateJobTest : PluginHarness() {
    @Test
    fun activateActivatesAndRegistersTheLock() {
        val lock = activated(StandInDevice.lock("LK-ACT", "C0:11:22:33:44:02"))
        assertTrue(lock.activated)
        // Activation is checked on both sides: the device is activated and the backend has
        // registered it.
        assertTrue(server.isRegistered("LK-ACT"))
    }
}

@RunWith(RobolectricTestRunner::class)
class UnlockJobTest : PluginHarness() {
    @Test
    fun unlockOpensTheLock() {
        val lock = activated(StandInDevice.lock("LK-OPEN", "C0:11:22:33:44:03"))
        succeeded(call("unlock", "name" to "LK-OPEN"), 300)
        // Exactly one unlock reaches the device per call.
        assertEquals(1, lock.unlockCount)
    }
}

@RunWith(RobolectricTestRunner::class)
class SyncLocalTimeJobTest : PluginHarness() {
    @Test
    fun syncLocalTimeSetsTheLocksClock() {
        val lock = activated(StandInDevice.lock("LK-TIME", "C0:11:22:33:44:04"))
        succeeded(call("syncLocalTime", "name" to "LK-TIME"), 302)
        assertNotNull(lock.clock)
    }
}

@RunWith(RobolectricTestRunner::class)
class ResetJobTest : PluginHarness() {
    @Test
    fun resetUnactivatesAndUnregistersTheLock() {
        val lock = activated(StandInDevice.lock("LK-RESET", "C0:11:22:33:44:05"))
        // 210 is reset's success code. The device and the backend must both forget the lock.
        succeeded(call("reset", "name" to "LK-RESET"), 210)
        assertFalse(lock.activated)
        assertFalse(server.isRegistered("LK-RESET"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ConfigNetworkJobTest : PluginHarness() {
    @Test
    fun configNetworkGivesTheGatewayItsWifi() {
        val gateway = activated(StandInDevice.gateway("GW-NET", "C0:11:22:33:44:06"))
        // Only a gateway takes a network. For a lock the same call answers 211.
        succeeded(call("configNetwork", "name" to "GW-NET", "ssid" to "home", "password" to "pa55word"), 400)
        assertEquals("home", gateway.ssid)
        assertEquals("pa55word", gateway.wifiPassword)
    }
}

@RunWith(RobolectricTestRunner::class)
class BackendJobsTest : PluginHarness() {
    private fun createPin(pin: String) = call("create", "name" to "LK-PIN", "pin" to pin, "one_time" to true,
        "start_time" to "2026-12-13 08:00", "end_time" to "2026-12-14 08:00")

    @Test
    fun remoteUnlockSendsAnInstruction() {
        behindLicenceCheck()
        val reply = call("remoteUnlock", "name" to "LK-REMOTE")
        succeeded(reply, 305)
        // The reply's JSON id must match the one instruction the server recorded.
        assertEquals(JSONObject(reply.value as String).getInt("id"), server.instructions().single().id)
    }

    @Test
    fun createSendsAPinInstruction() {
        behindLicenceCheck()
        succeeded(createPin("123456"), 306)
        assertEquals("123456", server.instructions().single().fields["pin"])
    }

    @Test
    fun cancelSendsACancelInstruction() {
        behindLicenceCheck()
        val created = JSONObject(createPin("654321").value as String)
        succeeded(call("cancel", "name" to "LK-PIN", "pin" to "654321", "id" to created.getInt("id")), 307)
        // The instruction created first is the one whose desc reads cancelled.
        assertEquals("cancelled", server.instructions().first().desc)
    }

    @Test
    fun instructionStatusReportsTheRecordedStatus() {
        behindLicenceCheck()
        val sent = JSONObject(call("remoteUnlock", "name" to "LK-REMOTE").value as String)
        // Here the id goes as a String, while cancel takes it as an Int.
        val reply = call("instructionStatus", "id" to sent.getInt("id").toString())
        succeeded(reply, 403)
        // A freshly sent instruction reports pending until the lock acts on it.
        assertEquals("pending", JSONObject(reply.value as String).getString("desc"))
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        // No licence step is needed: an unknown method answers notImplemented at once.
        assertEquals("notImplemented", call("lockAll").code)
    }
}
