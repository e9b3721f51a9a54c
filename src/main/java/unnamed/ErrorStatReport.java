/*
 * Builds an error-report request of API type 9 from the caller's phone, SDK version, lock and
 * error details, plus the device model and OS release from Build. The constructor resolves the
 * HTTP method and URL through the provider in ApiProviderHolder. jsonBody then serializes the
 * report, and createResponse wraps the server's reply in ErrorStatReportResponse. Only model, SDK
 * version, error code, remark and the optional lock fields reach the body; phone, startTime and
 * createTime stay on the object.
 */
package unnamed;

import android.os.Build;

import codec.HexUtil;

import org.json.JSONObject;

public final class ErrorStatReport extends BaseRequest 
{
    public String phone;
    public String deviceModel;
    public String osVersion;
    public String sdkVersion;
    public int errorCode;
    public byte[] lockId;
    public String lockName;
    public long startTime;
    public long createTime;
    public String remark;

    public ErrorStatReport(String phone, String sdkVersion, byte[] lockId, String lockName, int errorCode, String remark, long startTime) {
        // The API id must be set by super before type is used to look up the method and URL
        // below.
        super(9);
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        this.phone = phone;
        this.deviceModel = model;
        this.osVersion = version;
        this.sdkVersion = sdkVersion;
        this.errorCode = errorCode;
        this.lockId = lockId;
        this.lockName = lockName;
        this.startTime = startTime;
        // Stamped when the report is constructed, not when it is sent.
        this.createTime = System.currentTimeMillis();
        this.remark = remark;
        MessageProvider apiProvider = ApiProviderHolder.INSTANCE.apiProvider;
        // With no provider installed, method and url stay unset and the report has nowhere to
        // go.
        if (apiProvider == null) {
            return;
        }
        this.method = apiProvider.getMethod(this.type);
        // No arguments are passed, so the template must have no placeholder; with
        // ServerApiRegistry, type 9 gives POST to the base URL plus /records.
        this.url = apiProvider.formatUrl(this.type, new Object[0]);
    }

    @Override
    public final String jsonBody() {
        try {
            JSONObject json = new JSONObject();
            // Model and release are joined into one field, e.g. MODEL X and RELEASE 13 give X
            // Android 13.
            json.put("model", deviceModel + " Android " + osVersion);
            json.put("sdk_version", sdkVersion);
            json.put("error_code", errorCode);
            json.put("remark", remark);
            // Lock id and name are added only when non-null, and the id goes out as a hex string
            // through HexUtil.
            if (lockId != null) {
                json.put("lock_id", HexUtil.toHex(lockId));
            }
            if (lockName != null) {
                json.put("lock_name", lockName);
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String errorSummary() {
        // With code 5 and a null remark this gives Error Code: 5 Remark: null.
        return "Error Code: " + errorCode + " Remark: " + remark;
    }

    @Override
    public final HttpResponse createResponse(String str) {
        return new ErrorStatReportResponse(this, str);
    }
}
