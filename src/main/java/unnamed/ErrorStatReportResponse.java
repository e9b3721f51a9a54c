/*
 * Parses a server reply shaped as a JSON object with string fields ack and msg: ack becomes the
 * integer code, and msg becomes errorMessage. The three constructors do the same for an error
 * report, a gateway add request and a lock request. ResultRunnable casts the replies to both
 * registration requests to this type.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ErrorStatReportResponse extends ApiResponse 
{
    public ErrorStatReportResponse(ErrorStatReport report, String str) 
    {
        super(report, str);
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(str).nextValue();
            // For {"ack":"0","msg":"ok"} code becomes 0 and errorMessage becomes ok.
            this.code = Integer.parseInt(jsonObj.getString("ack"));
            this.errorMessage = jsonObj.getString("msg");
        } catch (JSONException e) {
            // On a parse failure, code keeps whatever ApiResponse set, and errorMessage carries
            // the local JSON error; only this constructor also logs it.
            this.errorMessage = "Error happens locally when parsing JSON: " + e.getMessage();
            LogUtil.logError("ErrorStatReportResponse", this.errorMessage);
            e.printStackTrace();
        }
    }

    public ErrorStatReportResponse(GatewayAddRequest request, String str) 
    {
        super(request, str);
        try {
            JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
            this.code = Integer.parseInt(json.getString("ack"));
            this.errorMessage = json.getString("msg");
        } catch (JSONException e) {
            this.errorMessage = "Error happens locally when parsing JSON: " + e.getMessage();
        }
    }

    public ErrorStatReportResponse(LockRequest request, String str) 
    {
        super(request, str);
        try {
            JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
            this.code = Integer.parseInt(json.getString("ack"));
            this.errorMessage = json.getString("msg");
        } catch (JSONException e) {
            this.errorMessage = "Error happens locally when parsing JSON: " + e.getMessage();
        }
    }
}
