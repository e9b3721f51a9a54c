package unnamed;

public final class VerifyCodeRequest extends AbstractTask {

    public String deviceId;
    public String verifyCode;



    @Override
    public final String describe() {
        return null;
    }

    public VerifyCodeRequest(String deviceId, String verifyCode) {
        super(8);
        this.deviceId = deviceId;
        this.verifyCode = verifyCode;
        StringBuilder sb = new StringBuilder(64);
        sb.append("verify_code=");
        sb.append(this.verifyCode);

        this.token = sb.toString();

        ApiProviderHolder provider = ApiProviderHolder.INSTANCE;
        MessageProvider messageProvider = provider.apiProvider;
        if (messageProvider != null) {
            this.address = messageProvider.getMessageText(this.type);
            this.deviceKey = messageProvider.formatMessage(this.type, deviceId);
        }
    }

    @Override
    public final HttpResponse createRequest(String responseText) {
        return new VerifyGuestEkeyResponse(this, responseText);
    }
}
