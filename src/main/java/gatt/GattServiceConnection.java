package gatt;

import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public final class GattServiceConnection implements ServiceConnection {
    public BluetoothGatt gatt;

    public GattServiceConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("BtGatt.BluetoothGatt", "Proxy object connected");
        // asInterface returns null for a null binder, so service can be null after connecting.
        this.gatt.service = BluetoothGattStub.asInterface(service);
        if(this.gatt.listener != null) {
            // Profile id 7 is passed in both callbacks so the listener can tell which proxy
            // changed.
            this.gatt.listener.onServiceConnected(7, this.gatt);
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("BtGatt.BluetoothGatt", "Proxy object disconnected");
        // Service is cleared before the listener is told, so the listener sees the disconnected
        // state.
        this.gatt.service = null;
        if(this.gatt.listener != null) {
            this.gatt.listener.onServiceDisconnected(7);
        }

    }
}
