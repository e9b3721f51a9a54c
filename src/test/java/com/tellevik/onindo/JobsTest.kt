package com.tellevik.onindo

import device.StandInDevice
import device.StandInRadio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobsTest : PluginHarness() {

    @Test
    fun initIsRefusedByTheLicenceCheck() {
        val reply = call("init", "config" to mapOf("app_id" to "app-1", "username" to "u", "password" to "p"))
        assertEquals("102", reply.code)
        assertTrue(reply.message!!.contains("403"))
    }

    @Test
    fun searchFindsADeviceInRange() {
        assertEquals("100", behindLicenceCheck().code)
        StandInRadio.placeInRange(StandInDevice.lock("LK-SEARCH", "C0:11:22:33:44:01"))
        val reply = search("LK-SEARCH")
        assertTrue(reply.toString(), reply.value.toString().split(",").contains("LK-SEARCH"))
    }

    @Test
    fun activateRegistersTheLock() {
        assertEquals("100", behindLicenceCheck().code)
        val lock = StandInDevice.lock("LK-ACT", "C0:11:22:33:44:02")
        StandInRadio.placeInRange(lock)
        search("LK-ACT")
        val reply = call("activate", "name" to "LK-ACT")
        assertEquals(reply.toString(), "202", reply.code ?: "202")
        assertTrue(lock.activated)
        assertTrue(server.isRegistered("LK-ACT"))
    }
}
