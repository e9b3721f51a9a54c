/*
 * Holds a ConfigKeyRecord, built with 3 as its last argument, with key data, a license code and a
 * start and end time. The times are compared with System.currentTimeMillis(), so they are epoch
 * milliseconds. getDataDescription adds a suffix chosen by the online flag and the time window,
 * and isExpired checks the flag or the end time.
 */
package unnamed;

public final class LicenseStatus extends ConfigKeyRecord {
	public boolean online = true;
	public boolean expired = false;
	public byte[] keyData;
	public String licenseCode;
	public long startTime;
	public long endTime;

	public LicenseStatus(byte[] deviceName, byte[] broadcastId, String ownerId, byte[] keyData, String license, long start, long end) {
		super(deviceName, broadcastId, ownerId, 3);

		this.keyData = keyData;
		this.licenseCode = license;
		this.startTime = start;
		this.endTime = end;
	}

	@Override
	public final String getDataDescription() {
		if (!this.enabled) {
			return super.getDataDescription();
		}

		if ("1".equals(null)) {
			if ((this.cachedLockInfo == null) || ("".equals(this.cachedLockInfo))) {
				return getDataText();
			}
			return this.cachedLockInfo;
		}

		// Passing endTime sets expired to true, and nothing here sets it back to false. Online
		// with startTime < now < endTime returns the plain description; offline in the same window
		// returns it with the offline suffix.
		long now = System.currentTimeMillis();
		if (now > this.endTime) {
			this.expired = true;
		}

		if (this.online ) {
			if (now < this.startTime) {
				return super.getDataDescription() + " (未生效)";
			}
			if (now > this.endTime) {
				return super.getDataDescription() + " (过期)";
			}
			if (this.expired) {
				return super.getDataDescription() + " (过期)";
			}
		}
		else {
			if (now < this.startTime) {
				return super.getDataDescription() + " (离线,未生效)";
			}
			if (now > this.endTime) {
				return super.getDataDescription() + " (离线,过期)";
			}
			if (this.expired) {
				return super.getDataDescription() + " (离线,过期)";
			}
			return super.getDataDescription() + " (离线)";
		}
		
		return super.getDataDescription();
    }

	public final boolean isExpired() {
		return (this.expired) || (this.endTime < System.currentTimeMillis());
	}
}
