/*
 * Builds the type 1 registration request. The constructor fixes the token and OS values and takes
 * method and URL from the API provider if one is set. jsonBody serialises the fields plus app
 * version, channel and language, and replies parse as AuthResponse.
 */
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
    // Without a provider, method and url keep the values BaseRequest gave them.
    if (provider != null) {
      this.method = provider.getMethod(1);
      this.url = provider.formatUrl(this.type, new Object[0]);
    }
  }

  @Override
  public final String jsonBody() {
    String str = null;
    try {
      JSONObject json = new JSONObject();
      json.put("app", this.appName);
      json.put("app_id", this.appId);
      json.put("device_token", this.deviceToken);
      json.put("device_mac", this.deviceMac);
      json.put("device_os", this.deviceOs);
      json.put("app_version", VersionInfo.version);
      json.put("app_type", VersionInfo.channel);
      // A default locale country of CN gives "cn"; anything else, including an empty country,
      // gives "en".
      String country = Locale.getDefault().getCountry().toLowerCase();
      if (country == null || !country.startsWith("cn")) {
        json.put("language", "en");
      } else {
        json.put("language", "cn");
      }
      String body = json.toString();
      LogUtil.logInfo("v2", body);
      return body;
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure while building returns null rather than throwing.
      return str;
    }
  }

  @Override
  public final HttpResponse createResponse(String str) {
    return new AuthResponse(this, str);
  }
}
