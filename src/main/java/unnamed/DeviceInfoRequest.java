package unnamed;

import android.os.Build;

public final class DeviceInfoRequest extends AbstractTask {

    public String osVersion;
    
    public DeviceInfoRequest(String osVersion) {
        super(3);
        
        String model = Build.MODEL;
        this.osVersion = osVersion;

        this.token = new StringBuilder(64).append("model=").append(model).append("&").append("os=").append(this.osVersion).toString();

        MessageProvider provider = ApiProviderHolder.INSTANCE.apiProvider;
        if (provider == null) {
            return;
        }
        this.address = provider.getMessageText(this.type);
        this.deviceKey = provider.formatMessage(this.type);
    }

    @Override
    public final HttpResponse createRequest(String string) {
        DeviceConfigResponse request = new DeviceConfigResponse(this, string);
        return request;
    }

    @Override
    public final String describe() {
        return null;
    }
}
