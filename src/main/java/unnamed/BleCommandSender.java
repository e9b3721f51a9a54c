package unnamed;

public interface BleCommandSender {
    boolean connectDirect(String paramIslockForeground, int paramInt);

    boolean readCharacteristic(String address, CharacteristicHandle charHandle);

    boolean writeDescriptor(String address, CharacteristicHandle charHandle);

    boolean readDescriptor(String address, CharacteristicHandle charHandle);
}
