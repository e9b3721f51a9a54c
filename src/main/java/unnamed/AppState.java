package unnamed;

import android.os.Build;

public final class AppState {
    public static AppState instance = new AppState();

    public long lastTime;
    public boolean flag;
    public long valueC;
    public long valueD;
    public String brand = Build.BRAND;
    public String model = Build.MODEL;
    public String version = Build.VERSION.RELEASE;

    public AppState() {
        lastTime = 0;
        flag = false;
        valueC = 0;
        valueD = 0;
    }
}
