/*
 * Receives the bind callback for the BLE service and hands that service's gattManager to the
 * SdkInstance given at construction. Binders of any other type are ignored, and a disconnect
 * leaves the stored manager as it was.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ufun.ulocksdk.core.ble.BleService;

public final class BleServiceConnection implements ServiceConnection
{
    public BleServiceConnection(final SdkInstance sdkInstance) {
        this.sdkInstance = sdkInstance;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        if (!(binder instanceof BleService.BleBinder)) {
            return;
        }
        // getClass() only dereferences sdkInstance, so a null instance fails here with a
        // NullPointerException before anything is assigned.
        this.sdkInstance.getClass();
        this.sdkInstance.gattManager = ((BleService.BleBinder)binder).service.gattManager;
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.sdkInstance.getClass();
    }
    
    public SdkInstance sdkInstance;

}
