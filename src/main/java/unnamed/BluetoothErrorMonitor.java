/*
 * Throttles Bluetooth scan-failure reports to ErrorStatReporter and sends a separate
 * connection-error report after every fourth failure that gets through the throttle.
 * reportScanFailure keeps a 60 s window for most codes and a 4 h window for code 3, both under
 * scanFailLock. incrementErrorCount keeps its count under lock. isBackoffActive reads the code-3
 * timestamp.
 */
package unnamed;

import gatt.BluetoothStateCallbackStub;

public final class BluetoothErrorMonitor
{
    /**
     * Shared singleton, so its constructor runs once when the class loads.
     */
    public static BluetoothErrorMonitor instance = new BluetoothErrorMonitor();

    public Object lock = new Object();
    public int errorCount = 0;

    public Object scanLock = new Object();

    public Object reportLock = new Object();
    public long bleStartTime = 0;

    public Object scanFailLock = new Object();
    public long lastScanFailTime = 0;
    public long lastBackoffTime = 0;

    public BluetoothErrorMonitor(){
        new BluetoothStateCallbackStub();
    }

    public static void reportConnectionErrors(int count)
    {
        ErrorStatReport report = new ErrorStatReport(BaseLoginSession.loginStore.phone,
                VersionInfo.channel + "-" + VersionInfo.getFullVersion(), null, null,
                3, "Connection Error Count: " + count,
                System.currentTimeMillis());

        ErrorStatReporter.instance.enqueue(report);
    }

    public final void reportScanFailure(int errorCode)
    {
        synchronized (scanFailLock) {
            // The timestamp is refreshed even when a failure is suppressed, so a report needs a
            // full quiet window: with failures at 0 s, 30 s and 80 s only the first is reported,
            // because 80 s lies within 60 s of the 30 s failure.
            if (errorCode != 3) {
                if (lastScanFailTime + 60000 > System.currentTimeMillis()) {
                    lastScanFailTime = System.currentTimeMillis();
                    return;
                } else {
                    lastScanFailTime = System.currentTimeMillis();
                }
            } else {
                if (lastBackoffTime + 14400000 > System.currentTimeMillis()) {
                    lastBackoffTime = System.currentTimeMillis();
                    return;
                } else {
                    lastBackoffTime = System.currentTimeMillis();
                }
            }
        }

        String description = "无法启动蓝牙扫描:" + errorCode;

        ErrorStatReport report = new ErrorStatReport(BaseLoginSession.loginStore.phone,
                VersionInfo.channel + "-" + VersionInfo.getFullVersion(), null, null,
                5, description, System.currentTimeMillis());

        ErrorStatReporter.instance.enqueue(report);

        // Only failures that passed the throttle reach the error counter.
        incrementErrorCount();
    }

    public final void incrementErrorCount()
    {
        synchronized (lock) {
            this.errorCount++;
            // Every fourth counted failure sends one report carrying the count, and the count then
            // restarts at zero.
            if (this.errorCount >= 4) {
                BluetoothErrorMonitor.reportConnectionErrors(this.errorCount);
                this.errorCount = 0;
            }
        }
    }

    /**
     * True for 45000 ms after the last scan failure of code 3 (Bluetooth disabled) was recorded.
     */
    public final boolean isBackoffActive()
    {
        synchronized (scanFailLock) {
            return lastBackoffTime + 45000L > System.currentTimeMillis();
        }
    }
}
