/*
 * Parses the JSON reply to a RegisterRequest into a result code and message and, on success, an
 * access token, its expiry and a secret key. It also turns one known failure code into user-facing
 * text.
 */
package unnamed;

import android.content.Context;

import app.init.LockStrings;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class AuthResponse extends ApiResponse {
    public String accessToken;
    public int accessTokenExpires;
    public String secretKey;

    public AuthResponse(RegisterRequest request, String content) {
        super(request, content);
        try {
            // Parsing JSON message contents
            JSONObject jsonObj = (JSONObject) new JSONTokener(content).nextValue();

            // Get top level information
            code = Integer.parseInt(jsonObj.getString("ack"));
            errorMessage = jsonObj.getString("msg");

            if (code == 0) {
                this.accessToken = jsonObj.getString("access_token");
                // The refresh values are not kept, but getString and getInt still throw if a key
                // is missing, so the whole reply then fails into the catch with code -1.
                jsonObj.getString("refresh_token");
                this.accessTokenExpires = jsonObj.getInt("accessToken_expires");
                jsonObj.getInt("refreshToken_expires");
                this.secretKey = jsonObj.getString("secret_key");
            }
        }
        catch (JSONException | ClassCastException ex) {
            code = -1;
            errorMessage = "Error happens locally when parsing JSON: " + ex.getMessage();
        }
    }

    @Override
    public final String getCustomMessage(Context context) {
        if (context == null) {
            return "";
        }

        // Only the no-such-user code gets text: the mapped message formatted with the package
        // name, or, when none is mapped, the generic text formatted with the code. Any other code
        // returns null.
        if (code == HttpResponseCodes.CODE_NO_SUCH_USER) {
            return (HttpResponseCodes.INSTANCE.getResponseMessage(this.code) == null) ? String.format(
                    LockStrings.getMessage("HttpResponseUnspecified"), this.code)
                    : String
                            .format(HttpResponseCodes.INSTANCE.getResponseMessage(this.code), context.getPackageName());
        }

        return null;
    }
}
