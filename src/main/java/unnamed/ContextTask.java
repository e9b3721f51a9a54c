/*
 * Adds to BaseRecord a Context, taken by the constructor, and a message string; the nested
 * Callback interface declares no methods.
 */
package unnamed;

import android.content.Context;

public final class ContextTask extends BaseRecord
{
    public static final int STATE_DEFAULT = 0;

    public Context context;
    public String message;

    public ContextTask(Context context) {
        this.context = context;
    }

    public interface Callback {
    }
}
