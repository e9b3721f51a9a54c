package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RssiCache {
   public HashMap<String, RssiCache.CacheEntry> records = new HashMap<>();
   public Object lock = new Object();
   public static RssiCache instance = new RssiCache();

   public final void storeRecord(int rssi, byte[] data, String deviceName, int relayType, long timeOffset) {
      if (data != null && data.length != 0) {
         String key = new String(data);
         CacheEntry entry = new CacheEntry(timeOffset, deviceName, relayType);
         int size;
         synchronized(this.lock) {
            this.records.put(key, entry);
            size = this.records.size();
         }

         if (size > 256) {
            this.evictStale();
         }

      } else {
         return;
      }
   }

   public final void storeAdvertRecord(DeviceBase device, String deviceName, int relayType, long timeOffset) {
      byte[] data = device.data;
      if (data != null && data.length != 0) {
         String key = device.getDataText();
         device.getTypeCode();
         RssiCache.CacheEntry entry = new RssiCache.CacheEntry(timeOffset, deviceName, relayType);
         int size;
         synchronized(this.lock) {
            this.records.put(key, entry);
            size = this.records.size();
         }

         DeviceConfig.initialize();
         boolean isStale = device.isValidAt(Long.valueOf(DeviceConfig.reconnectTimeout));
         device.name = deviceName;
         device.level = relayType;
         device.timeOffset = timeOffset;
         if (!isStale && device.typeCode == 2) {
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

            CacheEntry entry = (CacheEntry)this.records.get(device.getDataText());
            
            if (entry != null && entry.timestamp != null && entry.deviceName != null && 
               !"".equals(entry.deviceName) && entry.relayType != null && entry.relayType != 0) {
               
               device.name = entry.deviceName;
               device.level = entry.relayType;
               device.timeOffset = entry.timestamp;
               
            }
         }
      }
   }

   public final class CacheEntry {
      public String deviceName;
      public Integer relayType;
      public Long timestamp;

      public CacheEntry(long timestamp, String deviceName, int relayType) {
         this.timestamp = timestamp;
         this.deviceName = deviceName;
         this.relayType = relayType;
      }
   }
}
