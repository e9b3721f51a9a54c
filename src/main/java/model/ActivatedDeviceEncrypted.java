package model;

/**
 * 控制器为 BasePacket 时使用的锁 key 对象.
 */
public final class ActivatedDeviceEncrypted extends ActivatedDevice {
}
