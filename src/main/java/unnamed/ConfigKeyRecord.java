package unnamed;

/**
 * BasePacket subclass that only passes its arguments on.
 */
public class ConfigKeyRecord extends BasePacket {

    public ConfigKeyRecord(byte[] data, byte[] code, String name, int flag) {
        super(data, code, name, flag);
    }
}
