package model;

/**
 * 其他控制器类型使用的锁 key 对象.
 */
public final class ActivatedDevicePlain extends ActivatedDevice{
}
