/*
 * Builds a DeviceBase from data and a lock type, then sets its name.
 */
package unnamed;

public final class SimpleDevice extends DeviceBase
{
	public SimpleDevice(final byte[] data, final String name, final int lockType)
    {
        super(data, lockType);
        this.setName(name);
    }
}
