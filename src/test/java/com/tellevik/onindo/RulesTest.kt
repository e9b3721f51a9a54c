package com.tellevik.onindo

import device.StandInDevice
import device.StandInRadio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FileUtils

// The rules, branches and error paths the jobs rest on, through the plug-in as Dart calls it.
// As in JobsTest, each test that scans has a class (and so a process) of its own.

const val INSTANCE_FILE = "CORE.ULOCKAPI.INSTANCE."

/** Runs init's part behind the licence check (OnindoInitializer); true if it signed in at the cloud for it. */
fun PluginHarness.signsIn(): Boolean {
    val before = server.signIn("app-1")
    assertEquals("100", behindLicenceCheck().code)
    // The server keeps a fresh object per sign-in, so a different reference means a new sign-in
    // took place.
    return server.signIn("app-1") !== before
}

@RunWith(RobolectricTestRunner::class)
class PlugInRulesTest : PluginHarness() {
    @Test
    fun activatingADeviceNotScannedAnswers203() {
        behindLicenceCheck()
        // The device was never scanned, so activation is refused before any radio work.
        assertEquals("203", call("activate", "name" to "LK-NEVER-SEEN").code)
    }

    @Test
    fun aKeyForAnUnknownNameOrAnInstructionTheBackendRefusesAnswers102WithItsStatus() {
        behindLicenceCheck()
        val day = "2026-12-13 08:00"
        // Unknown names and id 99 get 404, and an empty name or pin gets 400. All of them surface
        // as 102 with "HTTP <status>" in the message.
        for ((reply, status) in listOf(call("unlock", "name" to "LK-NOBODY") to 404, call("syncLocalTime", "name" to "LK-NOBODY") to 404,
                call("reset", "name" to "LK-NOBODY") to 404, call("configNetwork", "name" to "GW-NOBODY", "ssid" to "s", "password" to "p") to 404,
                call("remoteUnlock", "name" to "") to 400, call("instructionStatus", "id" to "99") to 404,
                call("create", "name" to "LK-PIN", "pin" to "", "one_time" to true, "start_time" to day, "end_time" to day) to 400,
                call("cancel", "name" to "LK-PIN", "pin" to "123456", "id" to 99) to 404)) {
            assertEquals(reply.toString(), "102", reply.code)
            assertTrue(reply.toString(), reply.message!!.contains("HTTP $status"))
        }
    }

    @Test
    fun anAppIdWithASpacePlusOrPercentSignReachesTheCloudAsWritten() {
        // The space, plus and percent sign must reach the cloud unchanged, not decoded or
        // re-encoded.
        assertEquals("100", behindLicenceCheck("app 1+%").code)
        assertNotNull(server.signIn("app 1+%"))
    }

    @Test
    fun aMatchingInstanceFileStandsInForTheSignIn() {
        // The first sign-in writes the file, so the second finds a match and makes no sign-in.
        signsIn() // with no file yet, it signs in and writes one
        assertFalse(signsIn())
    }

    @Test
    fun anInstanceFileOfAnotherPackageOrAppOrExpiredOrInTestModeIsSignedInAfresh() {
        signsIn()
        val lines = FileUtils.readFile(app, INSTANCE_FILE).split("\n")
        // One second in the past, so the file counts as expired.
        val expired = (System.currentTimeMillis() - 1000).toString()
        // package, app id, expiry, test mode; and a file of five lines (null drops the line)
        for ((line, value) in listOf(0 to "com.other.app", 1 to "app-2", 4 to expired, 5 to "true", 5 to null)) {
            val changed = lines.toMutableList().apply { if (value == null) removeAt(line) else set(line, value) }
            FileUtils.writeFile(app, INSTANCE_FILE, changed.joinToString("\n"))
            assertTrue("line $line: $value", signsIn())
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SecondActivationTest : PluginHarness() {
    @Test
    fun aSecondActivationWhileOneRunsAnswers204() {
        assertEquals("100", behindLicenceCheck().code)
        val lock = StandInDevice.lock("LK-TWICE", "C0:11:22:33:44:11")
        StandInRadio.placeInRange(lock)
        search(lock.name)
        // Posting first makes the two activations overlap. Which one wins is not fixed, so the
        // test counts successes rather than checking order.
        val first = post("activate", "name" to lock.name)
        val replies = listOf(call("activate", "name" to lock.name), waitFor(60_000, first))
        assertEquals(replies.toString(), 1, replies.count { it.success })
        assertEquals("204", replies.single { !it.success }.code)
        assertTrue(lock.activated)
    }
}

@RunWith(RobolectricTestRunner::class)
class RepeatedActivationTest : PluginHarness() {
    @Test
    fun activatingTheSameLockAgainWithNoSearchBetweenAnswers205AndFreesTheSlot() {
        val first = activated(StandInDevice.lock("LK-R2", "C0:11:22:33:44:16"))
        // A repeat activation with no search in between answers 205. Activating another lock next
        // shows the slot was freed.
        assertEquals("205", call("activate", "name" to first.name).code)
        val other = StandInDevice.lock("LK-R3", "C0:11:22:33:44:17")
        StandInRadio.placeInRange(other)
        search(other.name)
        succeeded(call("activate", "name" to other.name), 202)
        assertTrue(other.activated)
    }
}

@RunWith(RobolectricTestRunner::class)
class WrongKeyTest : PluginHarness() {
    @Test
    fun aKeyTheLockNoLongerHoldsFailsUnlock301ClockSync303AndReset212() {
        val lock = activated(StandInDevice.lock("LK-REKEYED", "C0:11:22:33:44:12"))
        // The lock now holds an 8-byte owner key the program does not know.
        lock.ownerKey = StandInDevice.randomBytes(8) // re-keyed behind the program's back
        fun refused(reply: Reply, code: String, cause: String) {
            assertEquals(reply.toString(), code, reply.code)
            assertTrue(reply.toString(), reply.message!!.endsWith(cause))
        }
        refused(call("unlock", "name" to lock.name), "301", "key is invalid")
        // The message ends with the device's own refusal text after ": ".
        refused(call("syncLocalTime", "name" to lock.name), "303", ": ${StandInDevice.REFUSED}")
        refused(call("reset", "name" to lock.name), "212", ": ${StandInDevice.REFUSED}")
        assertEquals(0, lock.unlockCount)
        assertNull(lock.clock)
        // The refusals change nothing on the lock or on the backend.
        assertTrue(lock.activated)
        assertTrue(server.isRegistered(lock.name))
    }
}

@RunWith(RobolectricTestRunner::class)
class WrongKindTest : PluginHarness() {
    @Test
    fun configuringTheNetworkOfALockAnswers211() {
        val lock = activated(StandInDevice.lock("LK-NOT-GW", "C0:11:22:33:44:13"))
        // 211 is answered before anything reaches the device, so no ssid is set.
        assertEquals("211", call("configNetwork", "name" to lock.name, "ssid" to "home", "password" to "pa55word").code)
        assertNull(lock.ssid)
    }
}

@RunWith(RobolectricTestRunner::class)
class SecondClockSyncTest : PluginHarness() {
    @Test
    fun aSecondClockSyncWhileOneRunsAnswers304() {
        val lock = activated(StandInDevice.lock("LK-SYNC2", "C0:11:22:33:44:14"))
        val first = post("syncLocalTime", "name" to lock.name)
        // As with activation, exactly one of two overlapping clock syncs succeeds and the other
        // answers 304.
        val replies = listOf(call("syncLocalTime", "name" to lock.name), waitFor(60_000, first))
        assertEquals(replies.toString(), 1, replies.count { it.success })
        assertEquals("304", replies.single { !it.success }.code)
    }
}

@RunWith(RobolectricTestRunner::class)
class KeyReuseTest : PluginHarness() {
    @Test
    fun aKeyIsReusedWithinTwoMinutesAndFetchedAgainAfter() {
        val lock = activated(StandInDevice.lock("LK-KEY", "C0:11:22:33:44:15"))
        succeeded(call("unlock", "name" to lock.name), 300)
        // The backend now hands out a key the lock refuses.
        server.device(lock.name).key = server.device(lock.name).key.reversed()
        succeeded(call("unlock", "name" to lock.name), 300)
        // lastFetchedAt moves back 121 s, past the two-minute window, so the next unlock fetches
        // the reversed key and the lock refuses it with 301.
        Device.devices.replaceAll { it.copy(key = it.key.copy(lastFetchedAt = it.key.lastFetchedAt!! - 121)) }
        assertEquals("301", call("unlock", "name" to lock.name).code)
    }
}
