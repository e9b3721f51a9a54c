/*
 * Keeps a process-wide map from device advertisement data to the last address, signal strength and
 * time that data was seen, and copies those values back onto device objects. Writers add entries
 * under a shared lock. Once the map passes 256 entries, they trigger a sweep that drops entries
 * older than the reconnect timeout. applyCached holds the same lock for its whole pass over a
 * list.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RssiCache {
   /**
    * Guarded by lock and keyed by the device data as text, so a newer sighting of the same data
    * replaces the older entry.
    */
   public HashMap<String, RssiCache.CacheEntry> records = new HashMap<>();
   public Object lock = new Object();
   public static RssiCache instance = new RssiCache();

   public final void storeRecord(int deviceType, byte[] data, String address, int rssi, long timestamp) {
      if (data != null && data.length != 0) {
         String key = new String(data);
         CacheEntry entry = new CacheEntry(timestamp, address, rssi);
         int size;
         synchronized(this.lock) {
            this.records.put(key, entry);
            size = this.records.size();
         }

         // The size is read under the lock, but the sweep runs after the lock is released, since
         // evictStale takes the lock itself and rechecks the size.
         if (size > 256) {
            this.evictStale();
         }

      } else {
         return;
      }
   }

   public final void storeAdvertRecord(DeviceBase device, String address, int rssi, long timestamp) {
      byte[] data = device.data;
      if (data != null && data.length != 0) {
         String key = device.getDataText();
         device.getTypeCode();
         RssiCache.CacheEntry entry = new RssiCache.CacheEntry(timestamp, address, rssi);
         int size;
         synchronized(this.lock) {
            this.records.put(key, entry);
            size = this.records.size();
         }

         DeviceConfig.initialize();
         // Checked before the device's own fields are overwritten with this sighting.
         boolean seenRecently = device.isValidAt(Long.valueOf(DeviceConfig.reconnectTimeout));
         device.name = address;
         device.level = rssi;
         device.timeOffset = timestamp;
         if (!seenRecently && device.typeCode == 2) {
            Session loginStore = BaseLoginSession.loginStore;
         }

         if (size > 256) {
            this.evictStale();
         }

      }
   }

   public final void evictStale() {
      synchronized(this.lock) {
         if (this.records.size() < 256) {
            return;
         }

         Log.i("y0", "Clearing invalid RSSI records.");
         int count = 0;
         long currentTime = System.currentTimeMillis();
         DeviceConfig.initialize();
         // Timestamps are compared with wall-clock milliseconds. With a reconnect timeout of 30000
         // and a current time of 100000, the threshold is 70000, so an entry stamped 65000 is
         // removed and one stamped 80000 stays.
         long threshold = currentTime - DeviceConfig.reconnectTimeout;
         Iterator<Map.Entry<String, RssiCache.CacheEntry>> iterator = this.records.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, RssiCache.CacheEntry> mapEntry = iterator.next();
            if (mapEntry == null) {
               Log.e("y0", "Entry should not be empty.");
            } else {
               RssiCache.CacheEntry entry = mapEntry.getValue();
               if (entry == null) {
                  Log.e("y0", "Entity should not be empty.");
               } else if (entry.timestamp < threshold) {
                  iterator.remove();
                  this.records.remove(mapEntry.getKey());
                  ++count;
               }
            }
         }

         // Fewer than 32 removals means most entries are recent, so the map stays close to its
         // limit.
         if (count < 32) {
            Log.w("y0", "Too many devices are nearby!!");
         }

      }
   }

   public final void applyCached(List<? extends DeviceBase> deviceList) {
      // Количество полученных устройств
      if (deviceList.size() == 0) {
         return;
      }

      synchronized(this.lock) {
         Iterator iterator = deviceList.iterator();

         while(true) {
            DeviceBase device;
            // The nested loops skip null devices and devices with null or empty data, and return
            // once the list is exhausted.
            do {
               do {
                  do {
                     if (!iterator.hasNext()) {
                        return;
                     }

                     device = (DeviceBase)iterator.next();
                  } while(device == null);
               } while(device.data == null);
            } while(device.data.length == 0);

            CacheEntry entry = this.records.get(device.getDataText());
            
            // Only a complete entry, with a time, a non-empty address and a non-zero signal value,
            // overwrites the device's fields.
            if (entry != null && entry.timestamp != null && entry.address != null && 
               !"".equals(entry.address) && entry.rssi != null && entry.rssi != 0) {
               
               device.name = entry.address;
               device.level = entry.rssi;
               device.timeOffset = entry.timestamp;
               
            }
         }
      }
   }

   /**
    * Fields are boxed so applyCached can test them for null.
    */
   public final class CacheEntry {
      public String address;
      public Integer rssi;
      public Long timestamp;

      public CacheEntry(long timestamp, String address, int rssi) {
         this.timestamp = timestamp;
         this.address = address;
         this.rssi = rssi;
      }
   }
}
