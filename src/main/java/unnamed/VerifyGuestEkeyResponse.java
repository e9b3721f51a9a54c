/*
 * Parses the server's guest-key check from a JSON object, taking ack as the int value of its "ack"
 * string and msg from "msg". Content that is not a JSON object, such as "[]", or that lacks these
 * keys sets ack to -1 and msg to the parse error.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class VerifyGuestEkeyResponse extends HttpResponse
{
    public VerifyGuestEkeyResponse(final VerifyCodeRequest request, final String content) {
        super(request, content);
        try {
            final JSONObject jsonObject = (JSONObject)new JSONTokener(content).nextValue();
            this.ack = Integer.parseInt(jsonObject.getString("ack"));
            this.msg = jsonObject.getString("msg");
        }
        catch (JSONException | ClassCastException ex) {
            final String error = this.msg = "Error happens locally when parsing JSON: " + ex.getMessage();
            this.ack = -1;
            LogUtil.logError("VerifyGuestEkeyResponse", error);
            ex.printStackTrace();
        }
    }

    public int ack;
    public String msg;
    
}
