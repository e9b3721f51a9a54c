/*
 * Lazily created singleton that holds the GATT manager, the application, a lock object, and a
 * service connection built with this instance. The instance initializer sets lock before the
 * constructor body runs.
 */
package unnamed;

import android.app.Application;

/**
 * SDK 的核心实例.
 */
public final class SdkInstance {
	public BleGatt gattManager;
	public static SdkInstance getInstance() {
		if (instance == null)
			instance = new SdkInstance();
		return instance;
	}
	public static SdkInstance instance;
	{
		lock = new Object();
	}
	public Object lock;
	public SdkInstance() {
		serviceConnection = new BleServiceConnection(this);
	}
	public final BleServiceConnection serviceConnection;
	public Application application;
}
