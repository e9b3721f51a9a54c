/*
 * Turns a JSON acknowledgement body into the response's code, taken from the digits in the "ack"
 * string, and errorMessage, taken from "msg". If the JSON cannot be parsed, errorMessage instead
 * gets a local parse-error text, which is logged along with the stack trace.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonAckResponse extends ApiResponse
{

    public JsonAckResponse(ScanSession session, String response)
    {
        super(session, response);
        try
        {
            JSONObject jsonobject = (JSONObject)(new JSONTokener(response)).nextValue();
            code = Integer.parseInt(jsonobject.getString("ack"));
            errorMessage = jsonobject.getString("msg");
            return;
        }

        catch(JSONException jsonexception)
        {
            errorMessage = "Error happens locally when parsing JSON: "+ jsonexception.getMessage();
            LogUtil.logError("y2", errorMessage);
            jsonexception.printStackTrace();
        }
    }
}
