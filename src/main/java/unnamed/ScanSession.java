package unnamed;

public final class ScanSession extends BaseRequest
{
    public UnsyncedKey owner;

    @Override
    public final HttpResponse createRequest(String s)
    {
        // Responses to this request are handled as JSON acknowledgements bound to this session.
        return new JsonAckResponse(this, s);
    }

    @Override
    public final String describe()
    {
        return null;
    }

    public ScanSession(UnsyncedKey unsyncedkey)
    {
        super(7);
        owner = unsyncedkey;
        MessageProvider messageprovider = ApiProviderHolder.INSTANCE.apiProvider;
        // Without an API provider, address and deviceKey keep their defaults from the
        // base request.
        if(messageprovider == null)
        {
            return;
        } else
        {
            address = messageprovider.getMessageText(7);
            deviceKey = messageprovider.formatMessage(type, unsyncedkey.getDataText());
            return;
        }
    }
}
