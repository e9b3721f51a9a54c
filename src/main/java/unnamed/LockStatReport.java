package unnamed;

/**
 * Request with API id 5. Its URL takes the device text from the keyed request.
 */
public final class LockStatReport extends BaseRequest 
{
    public KeyedRequest request;

    public LockStatReport(KeyedRequest y) 
    {
        super(5);
        this.request = y;
        MessageProvider apiProvider = ApiProviderHolder.INSTANCE.apiProvider;
        if (apiProvider == null) {
            return;
        }
        // The method lookup passes 5 directly, while the URL lookup uses type.
        this.address = apiProvider.getMessageText(5);
        this.deviceKey = apiProvider.formatMessage(this.type, y.getDataText());
    }

    @Override
    public final HttpResponse createRequest(String str) {
        return new StatReportResponse(this, str);
    }

    @Override
    public final String describe() {
        return null;
    }
}
