package unnamed;

/**
 * GATT callback that keeps a reference back to its manager.
 */
public final class GattCallbackAdapter extends a.f_2 
{
    public BleGattManager2 owner;
    public GattCallbackAdapter(BleGattManager2 b) 
    {
        this.owner = b;
    }
}
