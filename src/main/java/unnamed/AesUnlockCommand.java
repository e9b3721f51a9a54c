/*
 * Builds an unlock message whose body is a 16-byte random code encrypted with a 16-byte key under
 * AES in ECB mode without padding. The constructor copies both inputs into zero-filled 16-byte
 * buffers, takes the command byte from the key's first byte, and calls buildMessage once, storing
 * the result in payload. buildMessage lays out type, length, command and ciphertext, and returns
 * null when encryption fails.
 */
package unnamed;

import android.util.Log;

import codec.HexUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesUnlockCommand extends LockMessage
{
    public AesUnlockCommand(final byte[] randomCode, final byte[] ekey) {
        super((byte)6);
        this.command = ekey[0];
        // Inputs shorter than 16 bytes stay zero-padded at the end. Inputs longer than 16 make the
        // copies below throw, so each argument must be at most 16 bytes.
        this.ekey = new byte[16];
        this.randomCode = new byte[16];
        this.customField = null;
         for (int i = 0; i < 16; ++i) {
              this.ekey[i] = 0;
              this.randomCode[i] = 0;
         }
         System.arraycopy(ekey, 0, this.ekey, 0, ekey.length);
         System.arraycopy(randomCode, 0, this.randomCode, 0, randomCode.length);
         this.payload = this.buildMessage();
    }
    
    public final byte[] buildMessage() {
    	byte[] encrypted;
        if (this.randomCode != null) {
            try {
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("c2", new String[] { "Using ekey:", this.ekey.length + "" });
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("c2", new String[] { "Using random code:", this.randomCode.length + "", "\n", HexUtil.toDump(this.randomCode) });
                }
                // NoPadding needs an input length that is a multiple of 16. The fixed 16-byte
                // randomCode meets this, so the ciphertext is also 16 bytes.
                final SecretKeySpec key = new SecretKeySpec(this.ekey, "AES");
                final Cipher aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
                // The cipher is kept in a static field shared by all instances, and doFinal below
                // runs on that field.
                AesUnlockCommand.aesCipher = aesCipher;
                aesCipher.init(Cipher.ENCRYPT_MODE, key);
                encrypted = AesUnlockCommand.aesCipher.doFinal(this.randomCode);
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("c2", new String[] { "Encrypted: ", encrypted.length + "", "\n", HexUtil.toDump(encrypted) });
                }
            }
            catch (Exception ex) {
                Log.e("c2", "Exception when generating. exit.");
                return null;
            }
        }
        else {
            // Without a random code, the key itself becomes the body, unencrypted.
            encrypted = this.ekey;
        }
        if (encrypted == null || encrypted.length == 0) {
            Log.e("c2", "Null or wrong length. exit.");
            return null;
        }


        byte[] dataArray;
        if (this.randomCode != null) {
            // The length byte counts the command, the ciphertext and any custom field. For
            // example, 16 ciphertext bytes and no custom field give 17 and a 19-byte array laid
            // out as type, 17, command, then the ciphertext at indexes 3 to 18.
            int n = this.status = encrypted.length + 1;
            if (this.customField != null) {
                this.status = n + this.customField.length;
            }
            dataArray = new byte[this.status + 2];
            this.payload = dataArray;
            dataArray[0] = this.type;
            // The length is cast to a byte, so values above 127 wrap to negative bytes.
            dataArray[1] = (byte)this.status;
            dataArray[2] = this.command;
            System.arraycopy(encrypted, 0, dataArray, 3, encrypted.length);
            if (this.customField != null) {
                System.arraycopy(this.customField, 0, dataArray, encrypted.length + 3, this.customField.length);
            }
        }
        else {
            // This layout has no command byte, so the length covers only the body and the custom
            // field, and the body starts at index 2.
            final int status = encrypted.length;
            this.status = status;
            if (this.customField != null) {
                this.status = status + this.customField.length;
            }
            dataArray = new byte[this.status + 2];
            this.payload = dataArray;
            dataArray[0] = this.type;
            dataArray[1] = (byte)this.status;
            System.arraycopy(encrypted, 0, dataArray, 2, encrypted.length);
            if (this.customField != null) {
                System.arraycopy(this.customField, 0, dataArray, encrypted.length + 2, this.customField.length);
            }
        }

        if (customField != null) {
            LogUtil.logInfoArgs("c2", "HAHAHAHAHA custom field: ", HexUtil.toDump(this.customField));
        }
        else {
            LogUtil.logInfo("c2", "HAHAHAHAHA no custom field");
        }


        if (LogUtil.debugEnabled) {
            LogUtil.logVerboseArgs("c2", new String[] { "message: ", dataArray.length + "", "\n", HexUtil.toDump(dataArray) });
        }
        return dataArray;
    }
    
    public byte command;
    public byte[] ekey;
    public byte[] randomCode;
    public byte[] customField;
    public static Cipher aesCipher;
}
