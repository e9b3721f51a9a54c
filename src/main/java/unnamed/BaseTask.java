/*
 * Abstract task base that only passes its device on to BleTask.
 */
package unnamed;

public abstract class BaseTask extends BleTask {

    public BaseTask(DeviceBase device) {
        super(device);
    }
}
