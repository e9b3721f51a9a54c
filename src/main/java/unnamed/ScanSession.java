/*
 * Describes a request for one UnsyncedKey. The constructor passes 7 to the base request and stores
 * the key in owner. When ApiProviderHolder has a provider, the constructor takes the method and
 * URL from it, using the key's data text. Responses are wrapped in JsonAckResponse, and jsonBody
 * returns null.
 */
package unnamed;

public final class ScanSession extends BaseRequest
{
    public UnsyncedKey owner;

    @Override
    public final HttpResponse createResponse(String s)
    {
        return new JsonAckResponse(this, s);
    }

    @Override
    public final String jsonBody()
    {
        return null;
    }

    public ScanSession(UnsyncedKey lock)
    {
        super(7);
        owner = lock;
        MessageProvider provider = ApiProviderHolder.INSTANCE.apiProvider;
        // Without an API provider, method and url keep their defaults from the
        // base request.
        if(provider == null)
        {
            return;
        } else
        {
            method = provider.getMethod(7);
            url = provider.formatUrl(type, lock.getDataText());
            return;
        }
    }
}
