/*
 * Base device state: raw data bytes, type code, name, level, mode and time offset. isValidAt
 * treats level 0 as never valid. Otherwise it adds timeOffset to the given time, or to
 * DeviceConfig.getReconnectTimeout() when that is null, and is valid while the sum is at least the
 * current epoch milliseconds. A timeout of 1000 with an offset of 500 is valid while now is 1500
 * or less.
 */
package unnamed;

public abstract class DeviceBase {
    public int typeCode;
    public byte[] data;
    public String name;
    public int level;
    public int mode = 0;

    public long timeOffset = 0;

    public DeviceBase(byte[] data, int typeCode) {
        this.data = data;
        this.typeCode = typeCode;
    }

    public String getDataDescription() {
        return getDataText();
    }

    public final String getDataText() {
        if (this.data == null) {
            return "-";
        }

        // Decodes with the platform default charset.
        return new String(this.data);
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isReadyState() {
        // Only modes 0 and 6 count as ready.
        return mode == 0 || mode == 6;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getValidLevel(Long timeout) {
        if (isValidAt(timeout)) {
            return level;
        }

        return 0;
    }

    public final boolean isValidAt(Long timeout) {
        if (this.level == 0) {
            return false;
        }

        long val;
        if(null != timeout) {
            val = timeout.longValue();
        } else {
            val = DeviceConfig.getReconnectTimeout();
        }

        val += this.timeOffset;
        return val >= System.currentTimeMillis();
    }

    public int getTypeCode() {
        return typeCode;
    }
}
