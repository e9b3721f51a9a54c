package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class VerifyGuestEkeyResponse extends HttpResponse
{
    public VerifyGuestEkeyResponse(final VerifyCodeRequest httpRequest, final String s) {
        super(httpRequest, s);
        try {
            final JSONObject jsonObject = (JSONObject)new JSONTokener(s).nextValue();
            this.ack = Integer.parseInt(jsonObject.getString("ack"));
            this.msg = jsonObject.getString("msg");
        }
        catch (JSONException | ClassCastException ex2) {
            final String error = this.msg = "Error happens locally when parsing JSON: " + ex2.getMessage();
            this.ack = -1;
            LogUtil.logError("VerifyGuestEkeyResponse", error);
            ex2.printStackTrace();
        }
    }

    public int ack;
    public String msg;
    
}
