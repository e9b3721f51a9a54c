/*
 * Builds a framed message whose body is a 16-byte code block encrypted with AES under a 16-byte
 * key, followed by the joined payloads of a list of commands. The constructor zero-fills key and
 * code into 16-byte buffers, gathers the command payloads into extra, then calls build. build
 * encrypts the code, lays out the frame and stores it in payload. The frame is type, length,
 * header byte, ciphertext, then extra, and any cipher failure makes build return null.
 */
package unnamed;

import android.util.Log;

import codec.HexUtil;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedMessage extends LockMessage {
   /**
    * Shared by every instance and replaced on each build call.
    */
   public static Cipher cipher;
   public byte header;
   public byte[] key;
   public byte[] code;
   public byte[] extra;

   public EncryptedMessage(byte[] code, byte[] key, List<BaseCommand> cmdList) {
      super((byte) 15);

      // The first key byte is kept as the frame header, so key must hold at least one byte; key
      // and code may hold at most 16 bytes each, or the copies below throw.
      this.header = key[0];
      this.key = new byte[16];
      this.code = new byte[16];
      
      for(int i = 0; i < 16; ++i) {
         this.key[i] = 0;
         this.code[i] = 0;
      }

      System.arraycopy(key, 0, this.key, 0, key.length);
      System.arraycopy(code, 0, this.code, 0, code.length);
      if (cmdList != null) {
         int totalLen = 0;
         
         // The first pass sizes extra exactly and the second copies each payload at a running
         // offset; a total of zero leaves extra null.
         for (BaseCommand cmd : cmdList) {
            totalLen += cmd.getPayloadLength();
         }
         
         if (totalLen != 0) {
            this.extra = new byte[totalLen];
            int pos = 0;

            for (BaseCommand cmd : cmdList) {
               System.arraycopy(cmd.getPayload(), 0, this.extra, pos, cmd.getPayloadLength());
               pos += cmd.getPayloadLength();
            }
         }
      }

      this.payload = this.build();
   }

   public final byte[] build() {
      String logTag = "x3";

      byte[] result;
      if (this.code != null) {
         try {
            if (LogUtil.debugEnabled) {
               LogUtil.logVerboseArgs(logTag, new String[]{"Using ekey:", "" + this.key.length});
            }

            if (LogUtil.debugEnabled) {
               LogUtil.logVerboseArgs(logTag, new String[]{"Using random code:", "" + this.code.length, "\n", HexUtil.toDump(this.code)});
            }

            SecretKeySpec secretKey = new SecretKeySpec(this.key, "AES");
            // With NoPadding the input must be whole 16-byte blocks, which the constructor's
            // fixed-size code buffer provides, so the ciphertext is exactly 16 bytes.
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            result = cipher.doFinal(this.code);
            if (LogUtil.debugEnabled) {
               LogUtil.logVerboseArgs(logTag, new String[]{"Encrypted: ", "" + result.length, "\n", HexUtil.toDump(result)});
            }
         } catch (Exception e) {
            Log.e(logTag, "Exception when generating. exit.");
            return null;
         }
      } else {
         result = this.key;
      }

      if (result != null && result.length != 0) {
         if (this.code != null) {
            // The length byte counts everything after itself: header, ciphertext and extra. For
            // example, 1 + 16 + 4 bytes of extra gives 21 and a 23-byte payload.
            this.status = 1 + result.length;
            if (this.extra != null) {
               this.status += this.extra.length;
            }

            this.payload = new byte[2 + this.status];
            this.payload[0] = this.type;
            // Only the low eight bits of the length are stored.
            this.payload[1] = (byte)this.status;
            this.payload[2] = this.header;
            System.arraycopy(result, 0, this.payload, 3, result.length);
            if (this.extra != null) {
               System.arraycopy(this.extra, 0, this.payload, 3 + result.length, this.extra.length);
            }
         } else {
            this.status = result.length;
            if (this.extra != null) {
               this.status += this.extra.length;
            }

            this.payload = new byte[2 + this.status];
            this.payload[0] = this.type;
            this.payload[1] = (byte)this.status;
            System.arraycopy(result, 0, this.payload, 2, result.length);
            if (this.extra != null) {
               System.arraycopy(this.extra, 0, this.payload, 2 + result.length, this.extra.length);
            }
         }

         if (LogUtil.debugEnabled) {
            LogUtil.logVerboseArgs(logTag, new String[]{"message: ", "" + this.payload.length, "\n", HexUtil.toDump(this.payload)});
         }

         return this.payload;
      } else {
         Log.e(logTag, "Null or wrong length. exit.");
         return null;
      }
   }
}
