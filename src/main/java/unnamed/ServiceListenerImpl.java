package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

// The Listener for the profile service.
public final class ServiceListenerImpl implements BluetoothProfile.ServiceListener 
{
    public BleGattManager2 owner;

    public ServiceListenerImpl(BleGattManager2 b) 
    {
        this.owner = b;
    }

    @Override
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        BleGattManager2 manager = owner;
        (manager.profile = (a.d_2) bluetoothProfile).a(manager.callback);
    }

    @Override
    public final void onServiceDisconnected(int i) {
        // Assumes a connect happened earlier. If profile is still null this throws.
        for (BluetoothDevice device : owner.profile.getConnectedDevices()) {
            owner.profile.a(device);
        }
        owner.profile = null;
    }
}
