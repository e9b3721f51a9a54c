/*
 * Holds one shared, mutable snapshot of device and memory state in the static instance; brand,
 * model and OS release are read from Build when the object is created.
 */
package unnamed;

import android.os.Build;

public final class AppState {
    public static AppState instance = new AppState();

    public long availableMemoryMb;
    public boolean lowMemory;
    public long lastSampleTime;
    public long uptimeHours;
    public String brand = Build.BRAND;
    public String model = Build.MODEL;
    public String version = Build.VERSION.RELEASE;

    public AppState() {
        availableMemoryMb = 0;
        lowMemory = false;
        lastSampleTime = 0;
        uptimeHours = 0;
    }
}
