package unnamed;

public final class AppState {
    public static AppState instance = new AppState();

    public long lastTime;
    public boolean flag;
    public long valueC;
    public long valueD;

    public AppState() {
        lastTime = 0;
        flag = false;
        valueC = 0;
        valueD = 0;
    }
}
