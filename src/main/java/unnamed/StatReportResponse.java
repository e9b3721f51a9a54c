/*
 * Parses the reply to a LockStatReport: the JSON string ack becomes code, and msg becomes
 * errorMessage. On a JSON error, the local parse message replaces errorMessage and is logged, and
 * code keeps ApiResponse's value.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class StatReportResponse extends ApiResponse {
    public StatReportResponse(LockStatReport report, String str) 
    {
        super(report, str);
        try {
            JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
            this.code = Integer.parseInt(json.getString("ack"));
            this.errorMessage = json.getString("msg");
        } catch (JSONException e) {
            this.errorMessage = "Error happens locally when parsing JSON: " + e.getMessage();
            LogUtil.logError("r2", this.errorMessage);
            e.printStackTrace();
        }
    }
}
