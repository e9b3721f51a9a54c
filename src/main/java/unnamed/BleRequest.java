package unnamed;

/**
 * One GATT operation waiting in BleService's queue; ActionCodeMap maps its type to the call made.
 */
public final class BleRequest {

    public enum BleRequestType {
        CONNECT_GATT,
        DISCOVER_SERVICE,
        CHARACTERISTIC_NOTIFICATION,
        CHARACTERISTIC_INDICATION,
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        READ_RSSI,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
        CHARACTERISTIC_STOP_NOTIFICATION
    }

    public BleRequestType type;
    public String address;
    public CharacteristicHandle characteristic;
    /**
     * Used by requests that carry no characteristic, such as DISCOVER_SERVICE with 0.
     */
    public int arg;

    public BleRequest(BleRequestType type, String address, int arg) {
        this.type = type;
        this.address = address;
        this.arg = arg;
    }

    /**
     * arg stays 0 for requests built this way.
     */
    public BleRequest(BleRequestType type, String address, CharacteristicHandle characteristic) {
        this.type = type;
        this.address = address;
        this.characteristic = characteristic;
    }

    // Without a type the request writes the characteristic.
    public BleRequest(String address, CharacteristicHandle characteristic) {
        this(BleRequestType.WRITE_CHARACTERISTIC, address, characteristic);
    }
}
