package unnamed;

import java.util.Locale;

import org.json.JSONObject;

public final class RegisterRequest extends BaseRequest {
  public String appName;
  public String appId;
  public String deviceOs;
  public String deviceToken;
  public String deviceMac;

  public RegisterRequest(String appName, String appId, String deviceMac) {
    super(1);
    this.appName = appName;
    this.appId = appId;
    this.deviceToken = "SDK";
    this.deviceMac = deviceMac;
    this.deviceOs = "1";
    MessageProvider provider = ApiProviderHolder.INSTANCE.apiProvider;
    if (provider != null) {
      this.method = provider.getMethod(1);
      this.url = provider.formatUrl(this.type, new Object[0]);
    }
  }

  @Override
  public final String jsonBody() {
    String str = null;
    try {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("app", this.appName);
      jSONObject.put("app_id", this.appId);
      jSONObject.put("device_token", this.deviceToken);
      jSONObject.put("device_mac", this.deviceMac);
      jSONObject.put("device_os", this.deviceOs);
      jSONObject.put("app_version", VersionInfo.version);
      jSONObject.put("app_type", VersionInfo.channel);
      String lowerCase = Locale.getDefault().getCountry().toLowerCase();
      if (lowerCase == null || !lowerCase.startsWith("cn")) {
        jSONObject.put("language", "en");
      } else {
        jSONObject.put("language", "cn");
      }
      String jSONObject2 = jSONObject.toString();
      LogUtil.logInfo("v2", jSONObject2);
      return jSONObject2;
    } catch (Exception e) {
      e.printStackTrace();
      return str;
    }
  }

  @Override
  public final HttpResponse createResponse(String str) {
    return new AuthResponse(this, str);
  }
}
