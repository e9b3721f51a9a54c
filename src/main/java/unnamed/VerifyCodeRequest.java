/*
 * Type-8 HTTP request carrying the verify code as the query "verify_code=<code>", so a null code
 * gives "verify_code=null". The method and URL come from the provider in ApiProviderHolder, keyed
 * by type and device id, and stay unset when there is no provider. jsonBody returns null, and
 * responses are parsed into VerifyGuestEkeyResponse.
 */
package unnamed;

public final class VerifyCodeRequest extends AbstractTask {

    public String deviceId;
    public String verifyCode;



    @Override
    public final String jsonBody() {
        return null;
    }

    public VerifyCodeRequest(String deviceId, String verifyCode) {
        super(8);
        this.deviceId = deviceId;
        this.verifyCode = verifyCode;
        StringBuilder sb = new StringBuilder(64);
        sb.append("verify_code=");
        sb.append(this.verifyCode);

        this.query = sb.toString();

        ApiProviderHolder provider = ApiProviderHolder.INSTANCE;
        MessageProvider messageProvider = provider.apiProvider;
        if (messageProvider != null) {
            this.method = messageProvider.getMethod(this.type);
            this.url = messageProvider.formatUrl(this.type, deviceId);
        }
    }

    @Override
    public final HttpResponse createResponse(String responseText) {
        return new VerifyGuestEkeyResponse(this, responseText);
    }
}
