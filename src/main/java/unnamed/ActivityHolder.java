/*
 * Wraps one DeviceResultListener in a public, reassignable field set by the constructor.
 */
package unnamed;

import app.init.DeviceResultListener;

public final class ActivityHolder {
    public DeviceResultListener listener;

    public ActivityHolder(DeviceResultListener listener) {
        this.listener = listener;
    }
}
