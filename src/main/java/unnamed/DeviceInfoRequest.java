/*
 * Builds the API type 3 request. It sends the phone model and OS version as a query string with no
 * JSON body, and replies are parsed as DeviceConfigResponse.
 */
package unnamed;

import android.os.Build;

public final class DeviceInfoRequest extends AbstractTask {

    public String osVersion;
    
    public DeviceInfoRequest(String osVersion) {
        super(3);
        
        String model = Build.MODEL;
        this.osVersion = osVersion;

        // Values are appended without encoding: model "X1" with os "14" gives "model=X1&os=14".
        this.query = new StringBuilder(64).append("model=").append(model).append("&").append("os=").append(this.osVersion).toString();

        MessageProvider provider = ApiProviderHolder.INSTANCE.apiProvider;
        // With no registered provider, method and url stay unset.
        if (provider == null) {
            return;
        }
        this.method = provider.getMethod(this.type);
        this.url = provider.formatUrl(this.type);
    }

    @Override
    public final HttpResponse createResponse(String string) {
        return new DeviceConfigResponse(this, string);
    }

    @Override
    public final String jsonBody() {
        return null;
    }
}
