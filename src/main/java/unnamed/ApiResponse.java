/*
 * Base class for parsed server replies that carry a numeric result code. It turns that code into
 * user-facing text in three steps: a subclass override, then the shared code-to-message table,
 * then a template that names the raw code.
 */
package unnamed;

import android.content.Context;

import app.init.LockStrings;

public abstract class ApiResponse extends HttpResponse {
    public int code;
    public String errorMessage;

    public ApiResponse(BaseRequest request, String content) {
        super(request, content);
    }

    /**
     * Get the description of error code.
     */
    public final String getMessage(Context context) {
        if (context == null) {
            return "";
        }

        String message = getCustomMessage(context);
        if (message != null) {
            return message;
        }

        message = HttpResponseCodes.INSTANCE.getResponseMessage(this.code);
        if (message != null) {
            return message;
        }

        // Last fallback: a code with no table entry, for example 9999, is put into the
        // unspecified-code template.
        return String.format(LockStrings.getMessage("HttpResponseUnspecified"), this.code);
    }

    /**
     * Returns null by default, so getMessage moves on to the shared table. Subclasses override
     * this to supply their own text.
     */
    public String getCustomMessage(Context context) {
        return null;
    }
}
