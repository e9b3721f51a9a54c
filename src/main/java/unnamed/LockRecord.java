/*
 * Decodes a hex string and decrypts it with AES under the first 16 bytes of the session password.
 * It then parses the resulting JSON into the description of a lock or a gateway. The variant is
 * picked by which keys are present, and any other shape throws.
 */
package unnamed;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class LockRecord {
   public int lockType = -1;
   public String lockName;
   public byte[] broadcastId;
   public Long startTime;
   public Long endTime;
   public String ownerId;
   public byte[] key;
   public String random;

   /**
    * Returns null instead of throwing on any cipher error, such as a key that is not a valid AES
    * length or data that is not a multiple of 16 bytes.
    */
   public static byte[] decrypt(byte[] key, byte[] data) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
         Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
         cipher.init(Cipher.DECRYPT_MODE, keySpec);
         return cipher.doFinal(data);
      } catch (Exception e) {
         return null;
      }
   }

   public LockRecord(String rawData) throws Exception {
      Session session = Session.getInstance();
      byte[] sessionKey = session.password.getBytes();
      byte[] key = new byte[16];
      System.arraycopy(sessionKey, 0, key, 0, key.length);

      byte[] dataBytes = codec.HexUtil.hexToBytes(rawData);
      // Always rounds up to the next full block, adding a whole zero block when the length is
      // already a multiple of 16: 20 bytes become 32, and 32 become 48.
      int blockSize = (dataBytes.length / 16 + 1) * 16;
      byte[] paddedData = new byte[blockSize];

      for(int i = 0; i < paddedData.length; ++i) {
         paddedData[i] = 0;
      }

      System.arraycopy(dataBytes, 0, paddedData, 0, dataBytes.length);
      byte[] decrypted = decrypt(key, paddedData);
      String fullContent = new String(decrypted);
      // Cutting after the last closing brace drops the bytes decrypted from the zero padding; with
      // no brace the string is empty and parsing throws.
      int lastBrace = fullContent.lastIndexOf('}');
      String jsonContent = fullContent.substring(0, lastBrace + 1);
      Log.i("", "Content length: " + jsonContent.length());

      JSONTokener tokener = new JSONTokener(jsonContent);
      JSONObject jsonObj = (JSONObject)tokener.nextValue();
      if (jsonObj.has("int_lock_type")) {
         this.lockType = jsonObj.getInt("int_lock_type");
         this.lockName = jsonObj.getString("s_lock_name");
         this.broadcastId = codec.HexUtil.hexToBytes(jsonObj.getString("s_lock_broadcast_id"));
         this.ownerId = jsonObj.getString("s_owner_id");
         this.key = codec.HexUtil.hexToBytes(jsonObj.getString("s_key"));
         this.random = jsonObj.getString("s_random");
         // Only type 3 carries a validity window.
         if (this.lockType == 3) {
            this.startTime = jsonObj.getLong("l_start_time");
            this.endTime = jsonObj.getLong("l_end_time");
         }
      } else if (jsonObj.has("s_gw_name")) {
         if (!jsonObj.has("s_gw_broadcast_id")) {
            throw new Exception("unknown device");
         }

         // A gateway needs both its name and its broadcast id, and it is recorded as type 4.
         this.lockType = 4;
         this.lockName = jsonObj.getString("s_gw_name");
         this.broadcastId = codec.HexUtil.hexToBytes(jsonObj.getString("s_gw_broadcast_id"));
         this.ownerId = jsonObj.getString("s_owner_id");
         this.key = codec.HexUtil.hexToBytes(jsonObj.getString("s_key"));
         this.random = jsonObj.getString("s_random");
      } else {
         throw new Exception("unknown device");
      }

   }
}
