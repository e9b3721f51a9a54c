package com.tellevik.onindo

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.pm.PackageManager
import app.entry.LockResultModel
import app.init.LockStrings
import app.lock.LockController
import app.messages.ErrorMessages
import codec.HexUtil
import com.ufun.ulocksdk.core.ble.BleService
import com.ufun.ulocksdk.core.ecc.ECCUtil
import gatt.BluetoothGattCharacteristic
import gatt.BluetoothGattService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ActivateResponse
import unnamed.AesMessage
import unnamed.AuthResponse
import unnamed.BeaconPayload
import unnamed.BleDataTransport
import unnamed.BleGattManager
import unnamed.BluetoothErrorMonitor
import unnamed.DeviceConfigResponse
import unnamed.DeviceInfoRequest
import unnamed.EncryptedAuthMessage
import unnamed.EncryptedKeyPacket
import unnamed.HttpResponseCodes
import unnamed.PublicKeyResponse
import unnamed.RegisterRequest
import unnamed.SimpleDevice
import unnamed.VerifyCodeRequest
import unnamed.VerifyGuestEkeyResponse
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

// The lock SDK's rules beneath the jobs: result codes, frame reading, the AES answers and ECC.

@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
    private val random = byteArrayOf(9, 8, 7, 6, 5, 4, 3, 2)
    /**
     * The key's first byte, 0x41, is sent in clear in the AES answers below.
     */
    private val key = byteArrayOf(0x41, 1, 2, 3, 4, 5, 6, 7)

    /** A connection whose device has sent these chunks; state 6 (gone) once they are read. */
    private fun sent(vararg chunks: ByteArray) = BleDataTransport(RuntimeEnvironment.getApplication(), null, 0L, null,
            SimpleDevice(ByteArray(0), "C0:11:22:33:44:99", 1), 0).apply { state = 6; chunks.forEach { dataQueue.offer(it) } }

    /**
     * A frame is a type byte, a length byte, then the body. A body over 127 bytes gives a negative
     * length byte.
     */
    private fun frame(type: Int, body: ByteArray) = byteArrayOf(type.toByte(), body.size.toByte()) + body

    /**
     * AES-128 in ECB mode with no padding. The 8-byte key and data are both zero-filled to 16
     * bytes, so the result is one block.
     */
    private fun aes(key: ByteArray, data: ByteArray): ByteArray = Cipher.getInstance("AES/ECB/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.copyOf(16), "AES")) }.doFinal(data.copyOf(16))

    @Test
    fun checkResultPassesCodeZeroOnlyAndReportsTheCallersCodeWithTheDevicesMessage() {
        // Only code 0 passes. Any other code, even null, reports the caller's code with its
        // message, a newline and the device's text, or "Unknown Error".
        assertEquals(mapOf("success" to true), LockController.checkResult(LockResultModel(0, null, "SUCCESS", null), 301))
        assertEquals(mapOf("success" to false, "code" to 301, "msg" to ErrorMessages.statusMessages[301] + "\nbusy"),
                LockController.checkResult(LockResultModel(-5, null, "busy", null), 301))
        assertEquals(mapOf("success" to false, "code" to 212, "msg" to ErrorMessages.statusMessages[212] + "\nUnknown Error"),
                LockController.checkResult(LockResultModel(null, null, null, null), 212))
    }

    @Test
    fun aFrameSplitOverNotificationsIsReadWholeAndWhatFollowsItIsDropped() {
        val body = ByteArray(56) { it.toByte() }
        val whole = frame(1, body)
        // The 58-byte frame (2 + 56) arrives as 20, 20 and 18 bytes. The 2 bytes after it are
        // dropped.
        val reply = PublicKeyResponse(sent(whole.copyOfRange(0, 20), whole.copyOfRange(20, 40), whole.copyOfRange(40, 58) + byteArrayOf(1, 1)))
        assertTrue(reply.receiveMessage(1000))
        assertArrayEquals(whole, reply.payload)
        // X is body bytes 0–24, Y is 24–48 and the random is 48–56.
        assertArrayEquals(body.copyOfRange(0, 24), reply.publicKeyX)
        assertArrayEquals(body.copyOfRange(24, 48), reply.publicKeyY)
        assertArrayEquals(body.copyOfRange(48, 56), reply.randomCode)
    }

    @Test
    fun aFrameOfAnotherTypeTooShortOrCutOffIsRefusedLeavingNoEarlierMessage() {
        val whole = frame(1, ByteArray(56))
        // The link sends a good frame, a type-3 frame, then the good frame again.
        val link = sent(whole, frame(3, byteArrayOf(0, 100)), whole)
        val reply = PublicKeyResponse(link)
        assertTrue(reply.receiveMessage(1000))
        assertFalse(reply.receiveMessage(1000)) // type 3, not 1: the rest is dropped
        // After a type mismatch the payload is cleared and the whole queue is drained, the third
        // frame included.
        assertNull(reply.payload)
        assertEquals(0, link.dataQueue.size)
        // Refused cases: one byte with no length, 20 of 58 bytes, and a 40-byte body where 56 are
        // needed.
        assertFalse(PublicKeyResponse(sent(byteArrayOf(1))).receiveMessage(1000))
        assertFalse(PublicKeyResponse(sent(whole.copyOfRange(0, 20))).receiveMessage(1000))
        assertFalse(PublicKeyResponse(sent(frame(1, ByteArray(40)))).receiveMessage(1000))
    }

    @Test
    fun theActivationReplyReadsTheBroadcastIdAroundItsFlagsAndFailsOnARefusal() {
        val id = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        val keys = ByteArray(32) { (0x20 + it).toByte() } // owner, 2 family, guest
        // Body: 2 status bytes, id bytes 0–1, 2 flag bytes, id bytes 2–7, then 32 key bytes. 44
        // bytes in all.
        val reply = ActivateResponse(sent(frame(2, byteArrayOf(0, 0) + id.copyOfRange(0, 2) + byteArrayOf(0x55, 0x66) + id.copyOfRange(2, 8) + keys)))
        assertTrue(reply.receiveMessage(1000))
        assertArrayEquals(id, reply.iLockBroadcastId)
        assertArrayEquals(byteArrayOf(0x55, 0x66), reply.flags)
        assertArrayEquals(keys.copyOfRange(0, 8), reply.ownerKey)
        // Keys are 8 bytes each: owner 0–8, family 8–16 and 16–24, guest 24–32.
        assertArrayEquals(keys.copyOfRange(16, 24), reply.familyKeys[1])
        assertArrayEquals(keys.copyOfRange(24, 32), reply.guestKey)
        // A nonzero first status byte, here -5, is a refusal.
        assertFalse(ActivateResponse(sent(frame(2, byteArrayOf(-5, 0)))).receiveMessage(1000))
    }

    @Test
    fun theUnlockAnswerIsTheRandomUnderTheKeyAfterTheKeysFirstByte() {
        // The frame is type 11, length 17 (the key byte plus one 16-byte block), then that block.
        // 19 bytes in all.
        assertArrayEquals(byteArrayOf(11, 17, 0x41) + aes(key, random), AesMessage(random, key).payload)
    }

    @Test
    fun theClockMessageAnswersTheRandomThenCarriesTheTimeInBcd() {
        // Each two-digit field of the time string becomes one BCD byte, seconds first, with the
        // offset 5 placed before the month. The length 24 is 1 + 16 + 7.
        val time = byteArrayOf(0x30, 0x45, 0x08, 0x13, 5, 0x12, 0x26) // ss mm HH dd offset MM yy
        assertArrayEquals(byteArrayOf(18, 24, 0x41) + aes(key, random) + time,
                EncryptedAuthMessage(random, key, "20261213084530", 5).payload)
    }

    @Test
    fun theActivationRequestIsSealedForTheDevicesWireKeyAndOpensWithItsPrivateKey() {
        val (x, y, d) = ECCUtil.generateKeyPairChar()
        val password = "888888".toByteArray()
        val packet = EncryptedKeyPacket(password, random, ECCUtil.toNativeKey(x), ECCUtil.toNativeKey(y)).payload
        // The length byte is read unsigned, since the sealed part can exceed 127 bytes.
        assertEquals(2, packet[0].toInt())
        assertEquals(packet.size - 2, packet[1].toInt() and 0xFF)
        val sealed = packet.copyOfRange(2, packet.size)
        // The plaintext is the password zero-filled to 12 bytes, then the 8-byte random: 20 bytes.
        assertArrayEquals(password.copyOf(12) + random, ECCUtil.decryptWithPrivateKey(sealed, sealed.size, d))
    }

    @Test
    fun aKeyOffTheCurveIsRefusedAndATamperedCiphertextDoesNotOpen() {
        val (x, y, d) = ECCUtil.generateKeyPairChar()
        // Adding one to y's first byte moves the point off the curve. Such a key is refused and
        // gives no packet.
        val offCurve = y.copyOf().also { it[0] = (it[0] + 1).toByte() }
        assertEquals(-1, ECCUtil.validatePublicKey(x, offCurve))
        assertNull(EncryptedKeyPacket(ByteArray(6), random, ECCUtil.toNativeKey(x), ECCUtil.toNativeKey(offCurve)).payload)
        val sealed = ECCUtil.encryptWithPublicKey(random, random.size, x, y)
        // Changing a single ciphertext byte makes decryption throw instead of returning altered
        // data.
        sealed[60] = (sealed[60] + 1).toByte()
        assertTrue(runCatching { ECCUtil.decryptWithPrivateKey(sealed, sealed.size, d) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun anAdvertisementWithALengthByteOver127IsReadUpToThatField() {
        val payload = BeaconPayload()
        // 0x90 as a length is over 127. Parsing stops there and keeps the service UUID field read
        // before it.
        payload.parse(byteArrayOf(5, 3, 0xb1.toByte(), 0xfe.toByte(), 0xe7.toByte(), 0xfe.toByte(), 0x90.toByte(), -1, 0, 0))
        assertArrayEquals(BeaconPayload.SERVICE_UUIDS_16, payload.serviceUuids)
    }

    @Test
    fun wireOrderSwapsEachPairOfBytesAlsoInALastPartialBlock() {
        // Eleven bytes give five swapped pairs. The odd last byte stays where it is.
        assertArrayEquals(byteArrayOf(2, 1, 4, 3, 6, 5, 8, 7, 10, 9, 11), HexUtil.swapBlockBytes(ByteArray(11) { (it + 1).toByte() }))
    }

    @Test
    fun aCharacteristicIsFoundByItsOwnInstanceIdAmongThoseSharingAUuid() {
        val uuid = UUID.randomUUID()
        val service = BluetoothGattService(null, uuid, 7, 0)
        // Both characteristics share one UUID and differ only in instance id, 1 and 2. 7 belongs
        // to the service, not to a characteristic.
        val (first, second) = listOf(1, 2).map { BluetoothGattCharacteristic(service, uuid, it, 0).also { c -> service.characteristics.add(c) } }
        assertSame(first, service.getCharacteristicByInstance(uuid, 1))
        assertSame(second, service.getCharacteristicByInstance(uuid, 2))
        assertNull(service.getCharacteristicByInstance(uuid, 7))
    }

    @Test
    fun aReconnectToAnAddressClosesTheGattItReplaces() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val gatts = Robolectric.setupService(BleService::class.java).gattManager as BleGattManager
        val address = "C0:11:22:33:44:55"
        assertTrue(gatts.connectDirect(address, 0))
        val first = gatts.connections[address] as BluetoothGatt
        // The second connect to the same address closes the earlier GATT and keeps the new one
        // open.
        assertTrue(gatts.connectDirect(address, 0))
        assertTrue(shadowOf(first).isClosed)
        assertFalse(shadowOf(gatts.connections[address] as BluetoothGatt).isClosed)
    }

    @Test
    fun scanningBacksOffFor45SecondsAfterBluetoothWasFoundOff() {
        val monitor = BluetoothErrorMonitor.instance
        monitor.lastBackoffTime = System.currentTimeMillis()
        assertTrue(monitor.isBackoffActive)
        // 45 000 ms after the backoff started, it is over.
        monitor.lastBackoffTime = System.currentTimeMillis() - 45_000
        assertFalse(monitor.isBackoffActive)
    }

    @Test
    fun aReplyThatIsNoJsonObjectIsALocalParseError() {
        // An HTML page and a JSON array are both not a JSON object, so each gives the local error
        // code.
        for (body in listOf("<html>Bad Gateway</html>", "[]")) {
            assertEquals(-1, AuthResponse(RegisterRequest("com.talvalia.hotels", "app-1", "5f1e"), body).code)
            assertEquals(-1, VerifyGuestEkeyResponse(VerifyCodeRequest("LK-1", "1234"), body).ack)
            // This response reports the shared exception code where the others use -1.
            assertEquals(HttpResponseCodes.exceptionCode, DeviceConfigResponse(DeviceInfoRequest("15"), body).resultCode)
        }
    }

    @Test
    fun theServersOldVersionCodesHaveTheirMessagesBeforeAnyRefresh() {
        // The message for this code must exist from the built-in table, before any refresh from
        // the server.
        assertEquals(LockStrings.getMessage("HttpResponseNotLoginYet"), HttpResponseCodes.INSTANCE.getResponseMessage(HttpResponseCodes.CODE_NOT_LOGIN_YET))
    }
}
