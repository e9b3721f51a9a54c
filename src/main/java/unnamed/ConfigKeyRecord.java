/*
 * A BasePacket subtype that passes its four constructor arguments straight to BasePacket.
 */
package unnamed;

public class ConfigKeyRecord extends BasePacket {

    public ConfigKeyRecord(byte[] deviceName, byte[] code, String ownerId, int flag) {
        super(deviceName, code, ownerId, flag);
    }
}
