/*
 * Base for lock tasks; it only passes the controller on to BleTask.
 */
package unnamed;

public abstract class LockTask extends BleTask {

    public LockTask(DeviceBase lockController) {
        super(lockController);
    }
}
