/*
 * Parses the device configuration reply: ack becomes the result code and, when it is 0, four scan
 * durations and a BLE connect mode are read from the info object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DeviceConfigResponse extends HttpResponse {
    public int resultCode;

    /**
     * These stay null unless ack is 0 and every info key parses, so callers must check before
     * unboxing.
     */
    public Long foregroundScanMinDuration;
    public Long foregroundScanMaxDuration;
    public Long backgroundScanMinDuration;
    public Long backgroundScanMaxDuration;

    public Integer bleConnectMode;

    public DeviceConfigResponse(DeviceInfoRequest request, String content) {
        super(request, content);
        try {
            // Parsing JSON message contents
            JSONObject jsonObj = (JSONObject) new JSONTokener(content).nextValue();

            // Get top level information
            this.resultCode = Integer.parseInt(jsonObj.getString("ack"));
            jsonObj.getString("msg");

            if (resultCode == 0) {
                JSONObject object = jsonObj.getJSONObject("info");

                // Model and OS are read only so that their absence fails the parse; their values
                // are discarded.
                object.getString("s_model");
                object.getString("s_os");

                foregroundScanMinDuration = object.getLong("l_foreground_scan_min_duration");
                foregroundScanMaxDuration = object.getLong("l_foreground_scan_max_duration");
                backgroundScanMinDuration = object.getLong("l_background_scan_min_duration");
                backgroundScanMaxDuration = object.getLong("l_background_scan_max_duration");

                bleConnectMode = object.getInt("int_ble_connect_mode");
            }
        }
        catch (JSONException | ClassCastException ex) {
            // Parse failures set resultCode to exceptionCode, which is 99999 once
            // StatusCodeInitializer has run. Fields assigned before the failure keep their values.
            this.resultCode = HttpResponseCodes.exceptionCode;
            LogUtil.logError("GetDeviceConfigurationResponse", "Error happens locally when parsing JSON: " + ex.getMessage());
        }
    }
}
