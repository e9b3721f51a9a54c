/*
 * Holds the Context for services. Callback2 is an empty marker interface that CallbackTask casts
 * to DeviceBindingHolder.
 */
package unnamed;

import android.content.Context;

public final class ServiceHost extends BaseRecord {
    public final static int FLAG_NONE = 0x0;
    public Context context;

    public ServiceHost(Context context) {
        this.context = context;
    }

    public interface Callback2 {
    }
}
