/*
 * Builds a request of API type 5 for one gateway, whose data text fills the URL. With
 * ServerApiRegistry that is DELETE to the base plus /gateways/ and the text, e.g. /gateways/AB12.
 * It sends no body, and StatReportResponse parses the reply.
 */
package unnamed;

public final class LockStatReport extends BaseRequest 
{
    public KeyedRequest gateway;

    public LockStatReport(KeyedRequest gateway) 
    {
        super(5);
        this.gateway = gateway;
        MessageProvider apiProvider = ApiProviderHolder.INSTANCE.apiProvider;
        if (apiProvider == null) {
            return;
        }
        // The method lookup passes 5 directly, while the URL lookup uses type.
        this.method = apiProvider.getMethod(5);
        this.url = apiProvider.formatUrl(this.type, gateway.getDataText());
    }

    @Override
    public final HttpResponse createResponse(String str) {
        return new StatReportResponse(this, str);
    }

    @Override
    public final String jsonBody() {
        return null;
    }
}
