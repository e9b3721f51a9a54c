package device;

import com.ufun.ulocksdk.core.ecc.ECCUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.BeaconPayload;

/**
 * Stands in for a lock or a gateway, the Bluetooth hardware the SDK talks to: holds what the device
 * holds and answers the frames ([type][length][body]) the SDK's tasks write to it, as their reading
 * code expects. StandInRadio puts it in range. The fields are its state, for a test to read.
 */
public final class StandInDevice {
    /** The factory password KeyPairActivateTask sends (oldPass). */
    public static final byte[] FACTORY_PASSWORD = {'8', '8', '8', '8', '8', '8'};
    /** The status a wrong key, password or random gets: the "ineffective ekey" the unlock tasks check for. */
    public static final byte REFUSED = -5;
    public static final int FAMILY_KEYS = 2;
    public static final byte BATTERY = 100;

    public final String name;
    public final String address;
    public final boolean gateway;
    public int rssi = -60;

    /** Its ECC key pair, native order as ECCUtil gives it: X, Y, private scalar. */
    public final byte[][] keyPair = ECCUtil.generateKeyPairChar();

    public boolean activated;
    public byte[] broadcastId;
    public byte[] ownerKey;
    public byte[][] familyKeys;
    public byte[] guestKey;
    /** The time it was last set to, "yyyyMMddHHmmss". */
    public String clock;
    public String ssid;
    public String wifiPassword;
    public int unlockCount;

    /** The random of the last key exchange, which the next request must answer. */
    public byte[] random;
    public final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public static final SecureRandom RANDOM = new SecureRandom();

    public StandInDevice(String name, String address, boolean gateway) {
        this.name = name;
        this.address = address;
        this.gateway = gateway;
        reset();
    }

    public static StandInDevice lock(String name, String address) {
        return new StandInDevice(name, address, false);
    }

    public static StandInDevice gateway(String name, String address) {
        return new StandInDevice(name, address, true);
    }

    /** Back to the factory state: unactivated, no keys, no Wi-Fi settings (the clock stays). */
    public synchronized void reset() {
        activated = false;
        broadcastId = new byte[8];
        // getDeviceType reads a gateway from the second byte of the broadcast id.
        broadcastId[1] = gateway ? (byte) 0xFE : 0;
        ownerKey = null;
        familyKeys = new byte[0][];
        guestKey = null;
        ssid = null;
        wifiPassword = null;
    }

    /**
     * The scan record: flags, the 16-bit service list BeaconPayload requires, the manufacturer bytes
     * (broadcast id bytes 0-1, two zero bytes, id bytes 2-7) and the local name, padded to 62 bytes.
     */
    public synchronized byte[] advertisement() {
        byte[] id = broadcastId;
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[62];
        byte[] head = {2, 0x01, 0x06, 5, 0x03, BeaconPayload.SERVICE_UUIDS_16[0], BeaconPayload.SERVICE_UUIDS_16[1], BeaconPayload.SERVICE_UUIDS_16[2],
                BeaconPayload.SERVICE_UUIDS_16[3], 11, (byte) 0xFF, id[0], id[1], 0, 0, id[2], id[3], id[4], id[5], id[6], id[7],
                (byte) (local.length + 1), 0x09};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(local, 0, record, head.length, local.length);
        return record;
    }

    /** A new connection: nothing half-written, no random to answer yet. */
    public synchronized void connected() {
        pending.reset();
        random = null;
    }

    /** Takes one written chunk; returns the replies to the frames it completes. */
    public synchronized List<byte[]> write(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] buffer = pending.toByteArray();
        List<byte[]> replies = new ArrayList<>();
        int at = 0;
        while (buffer.length - at >= 2 && buffer.length - at >= 2 + (buffer[at + 1] & 0xFF)) {
            int end = at + 2 + (buffer[at + 1] & 0xFF);
            byte[] reply = answer(buffer[at], Arrays.copyOfRange(buffer, at + 2, end));
            if (reply != null) {
                replies.add(reply);
            }
            at = end;
        }
        pending.reset();
        pending.write(buffer, at, buffer.length - at);
        return replies;
    }

    public byte[] answer(byte type, byte[] body) {
        switch (type) {
            case 1: // key exchange (EphemeralKeyGen): PublicKeyResponse, wire order X, Y, random
                random = randomBytes(8);
                return frame(type, ECCUtil.toNativeKey(keyPair[0]), ECCUtil.toNativeKey(keyPair[1]), random);
            case 2: // activation (EncryptedKeyPacket): 12-byte password + random, under its public key
                byte[] plain = decrypt(body);
                byte[] password = Arrays.copyOf(FACTORY_PASSWORD, 12);
                if (activated || plain == null || plain.length != 20 || !Arrays.equals(Arrays.copyOf(plain, 12), password)
                        || !Arrays.equals(Arrays.copyOfRange(plain, 12, 20), random)) {
                    return frame(type, new byte[]{REFUSED, 0});
                }
                activate();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0);
                out.write(0);
                out.write(broadcastId, 0, 8);
                out.write(ownerKey, 0, 8);
                for (byte[] key : familyKeys) {
                    out.write(key, 0, 8);
                }
                out.write(guestKey, 0, 8);
                return frame(type, out.toByteArray()); // ActivateResponse
            case 3: // ECC unlock (EncryptedEkeyPacket): ekey + random, under its public key -> StatusPacket
                return frame(type, new byte[]{unlock(eccKey(body, false)), BATTERY});
            case 6: // AES unlock (AesUnlockCommand) -> StatusResponse
            case 11: // AES unlock (AesMessage) -> LockStatusPacket
                return frame(type, new byte[]{unlock(aesKey(body)), BATTERY});
            case 8: // reset (EncryptedKeyRequest): owner key + random, under its public key -> ResetResponse
                if (eccKey(body, true) == null) {
                    return frame(type, new byte[]{REFUSED});
                }
                reset();
                return frame(type, new byte[]{0});
            case 18: // set time (EncryptedAuthMessage): AES answer, then the time in BCD -> LocalTimeResponse
                if (aesKey(body) == null) {
                    return frame(type, new byte[]{REFUSED});
                }
                clock = String.format("20%02x%02x%02x%02x%02x%02x", body[23], body[22], body[20], body[19], body[18], body[17]);
                return frame(type, new byte[]{0});
            case 15: // extend config (EncryptedMessage): AES answer, then [type][length][UTF-8] items -> FlagRequest
                if (aesKey(body) == null) {
                    return frame(type, new byte[]{REFUSED});
                }
                for (int at = 17; at + 1 < body.length; at += 2 + (body[at + 1] & 0xFF)) {
                    String value = new String(body, at + 2, body[at + 1] & 0xFF, StandardCharsets.UTF_8);
                    if (body[at] == 4) {
                        ssid = value; // Utf8StringPacket
                    } else if (body[at] == 5) {
                        wifiPassword = value; // TextPacket
                    }
                }
                return frame(type, new byte[]{0});
            default:
                return null;
        }
    }

    public void activate() {
        activated = true;
        do {
            broadcastId = randomBytes(8);
            broadcastId[1] = gateway ? (byte) 0xFE : (byte) (broadcastId[1] == (byte) 0xFE ? 0 : broadcastId[1]);
        } while (Arrays.equals(Arrays.copyOfRange(broadcastId, 2, 8), new byte[6]));
        ownerKey = randomBytes(8);
        familyKeys = new byte[FAMILY_KEYS][];
        for (int i = 0; i < FAMILY_KEYS; i++) {
            familyKeys[i] = randomBytes(8);
        }
        guestKey = randomBytes(8);
    }

    public byte unlock(byte[] key) {
        if (key == null) {
            return REFUSED;
        }
        unlockCount++;
        return 0;
    }

    public List<byte[]> keys() {
        List<byte[]> keys = new ArrayList<>();
        if (activated) {
            keys.add(ownerKey);
            keys.addAll(Arrays.asList(familyKeys));
            keys.add(guestKey);
        }
        return keys;
    }

    /** The key whose first byte heads the body and under which the next 16 bytes are AES of the random. */
    public byte[] aesKey(byte[] body) {
        if (random == null || body.length < 17) {
            return null;
        }
        for (byte[] key : keys()) {
            if (key[0] == body[0] && Arrays.equals(aes(key, random), Arrays.copyOfRange(body, 1, 17))) {
                return key;
            }
        }
        return null;
    }

    /** The key that, followed by the random, makes the ECC plaintext (only the owner key if ownerOnly). */
    public byte[] eccKey(byte[] body, boolean ownerOnly) {
        byte[] plain = decrypt(body);
        if (random == null || plain == null || plain.length < 8
                || !Arrays.equals(Arrays.copyOfRange(plain, plain.length - 8, plain.length), random)) {
            return null;
        }
        byte[] sent = Arrays.copyOf(plain, plain.length - 8);
        for (byte[] key : ownerOnly ? (activated ? List.of(ownerKey) : List.<byte[]>of()) : keys()) {
            if (Arrays.equals(key, sent)) {
                return key;
            }
        }
        return null;
    }

    public byte[] decrypt(byte[] body) {
        try {
            return ECCUtil.decryptWithPrivateKey(body, body.length, keyPair[2]);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** AES/ECB of the random under the key, both zero-padded to 16 bytes, as AesMessage computes it. */
    public static byte[] aes(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(Arrays.copyOf(data, 16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] frame(byte type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        byte[] body = out.toByteArray();
        byte[] frame = new byte[body.length + 2];
        frame[0] = type;
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        return frame;
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
