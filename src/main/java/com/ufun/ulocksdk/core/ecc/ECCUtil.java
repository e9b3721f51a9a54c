package com.ufun.ulocksdk.core.ecc;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.engines.IESEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.EphemeralKeyPairGenerator;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.IESParameters;
import org.bouncycastle.crypto.parsers.ECIESPublicKeyParser;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import codec.HexUtil;

/**
 * ECC of the lock protocol, on BouncyCastle: curve secp192r1 (NIST P-192), so coordinates and
 * private scalars are 24 bytes.
 * <p>
 * Byte order: "native" values (returned by generateKeyPairChar, taken by validatePublicKey,
 * encryptWithPublicKey and decryptWithPrivateKey) are little-endian, least significant byte first;
 * a longer buffer may end in zero bytes (the tasks pass 25 bytes with a trailing zero). On the
 * wire (PublicKeyResponse, EphemeralKeyGen) every coordinate has each pair of bytes swapped, as
 * HexUtil.swapBlockBytes does; toNativeKey swaps them back, and being its own inverse it also
 * turns native values into wire order.
 * <p>
 * Encryption is ECIES as BouncyCastle's IESEngine does it (ECDH, KDF2 with SHA-256, XOR stream,
 * HMAC-SHA256 with a 128-bit MAC key, no derivation or encoding vectors): a fresh ephemeral key
 * pair r, R = rG; Z = x of rQ; the KDF over R || Z gives the MAC key and the data mask. Ciphertext
 * = R (0x04, X, Y big-endian: 49 bytes) || data XOR mask || tag (32 bytes): 81 bytes more than
 * the data, at most 255 bytes in all. decryptWithPrivateKey undoes it with the private
 * scalar.
 */
public final class ECCUtil {
    /**
     * P-192 values fit in 192 bits, which is 24 bytes.
     */
    public static final int KEY_LENGTH = 24;

    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp192r1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(),
            CURVE.getG(), CURVE.getN(), CURVE.getH());
    /**
     * One SecureRandom serves every key pair, the ephemeral ones included.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new key pair: {X, Y, private scalar}, each 24 bytes in native order.
     */
    public static byte[][] generateKeyPairChar() {
        AsymmetricCipherKeyPair pair = newGenerator().generateKeyPair();
        // normalize is needed first, because getAffineXCoord throws for a point that is not
        // normalized.
        ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
        BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
        return new byte[][]{toNative(q.getAffineXCoord().toBigInteger()),
                toNative(q.getAffineYCoord().toBigInteger()), toNative(d)};
    }

    /**
     * Wire order to native order (and back): swaps each pair of bytes.
     */
    public static byte[] toNativeKey(byte[] key) {
        return HexUtil.swapBlockBytes(key);
    }

    /**
     * 0 when (x, y), in native order, is a point of the curve; -1 otherwise.
     */
    public static int validatePublicKey(byte[] x, byte[] y) {
        try {
            // Off-curve or out-of-range coordinates and the point at infinity all throw, and all
            // map to -1.
            toPoint(x, y);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Encrypts the first len bytes of data for the public key (x, y), in native order. Throws
     * IllegalArgumentException for a key off the curve or a ciphertext over 255 bytes.
     */
    public static byte[] encryptWithPublicKey(byte[] data, int len, byte[] x, byte[] y) {
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(toPoint(x, y), DOMAIN);
        // The uncompressed encoding matches what ECIESPublicKeyParser reads back from the front of
        // the ciphertext when decrypting.
        EphemeralKeyPairGenerator ephemeral = new EphemeralKeyPairGenerator(newGenerator(),
                key -> ((ECPublicKeyParameters) key).getQ().getEncoded(false));
        IESEngine engine = newEngine();
        // A fresh engine per call keeps the state between init and processBlock apart across
        // concurrent calls.
        engine.init(publicKey, parameters(), ephemeral);
        byte[] out;
        try {
            out = engine.processBlock(data, 0, len);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        // Checked after encrypting: with the 81-byte overhead, any len above 174 fails here.
        if (out.length > 255) {
            throw new IllegalArgumentException("Ciphertext too long: " + out.length);
        }
        return out;
    }

    /**
     * Decrypts the first len bytes of a ciphertext of encryptWithPublicKey with the private scalar
     * d, in native order. Throws IllegalArgumentException when the ciphertext does not check out.
     */
    public static byte[] decryptWithPrivateKey(byte[] cipher, int len, byte[] d) {
        // d is read little-endian, so trailing zero bytes of a longer buffer add nothing.
        ECPrivateKeyParameters privateKey = new ECPrivateKeyParameters(fromNative(d), DOMAIN);
        IESEngine engine = newEngine();
        // The parser takes the 49-byte R from the start of cipher before the rest is checked and
        // decrypted.
        engine.init(privateKey, parameters(), new ECIESPublicKeyParser(DOMAIN));
        try {
            return engine.processBlock(cipher, 0, len);
        } catch (InvalidCipherTextException e) {
            // A wrong key or altered bytes fail the HMAC check and end up here.
            throw new IllegalArgumentException(e);
        }
    }

    private static ECKeyPairGenerator newGenerator() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        return generator;
    }

    private static IESEngine newEngine() {
        return new IESEngine(new ECDHBasicAgreement(), new KDF2BytesGenerator(new SHA256Digest()),
                new HMac(new SHA256Digest()));
    }

    private static IESParameters parameters() {
        // 128 is the MAC key size in bits (16 bytes); both ends must use the same value.
        return new IESParameters(null, null, 128);
    }

    private static ECPoint toPoint(byte[] x, byte[] y) {
        ECPoint point = CURVE.getCurve().validatePoint(fromNative(x), fromNative(y));
        if (point.isInfinity()) {
            throw new IllegalArgumentException("Point at infinity");
        }
        return point;
    }

    private static byte[] toNative(BigInteger value) {
        // Pads to 24 big-endian bytes and throws IllegalArgumentException if the value needs more.
        byte[] bigEndian = BigIntegers.asUnsignedByteArray(KEY_LENGTH, value);
        byte[] out = new byte[KEY_LENGTH];
        for (int i = 0; i < KEY_LENGTH; i++) {
            // Reverses the byte order, e.g. the value 1 becomes 0x01 followed by 23 zero bytes.
            out[i] = bigEndian[KEY_LENGTH - 1 - i];
        }
        return out;
    }

    private static BigInteger fromNative(byte[] value) {
        // Any length is accepted; the value is read unsigned, so a set top bit never makes it
        // negative.
        byte[] bigEndian = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            bigEndian[i] = value[value.length - 1 - i];
        }
        return new BigInteger(1, bigEndian);
    }
}
