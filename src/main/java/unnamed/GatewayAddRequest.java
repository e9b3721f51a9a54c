/*
 * API type 4 request that registers a gateway. It stores the name, broadcast id, owner key and
 * optional keeper credentials, stamps the creation time, and turns them into a JSON body. Replies
 * are parsed as ErrorStatReportResponse.
 */
package unnamed;

import org.json.JSONObject;

import codec.HexUtil;

public final class GatewayAddRequest extends BaseRequest {

    public String lockKeeperUser;
    public String lockKeeperPassword;
    public byte[] broadcastId;
    public byte[] gwName;
    public byte[] ownerKey;
    public long timestamp;
    

    public GatewayAddRequest(String lockKeeperUser, String lockKeeperPassword, byte[] broadcastId, byte[] gatewayName, byte[] ownerKey) {
        super(4);

        this.lockKeeperUser = lockKeeperUser;
        this.lockKeeperPassword = lockKeeperPassword;
        this.broadcastId = broadcastId;
        this.gwName = gatewayName;
        this.ownerKey = ownerKey;

        // The time is fixed at construction, so every jsonBody call sends the same value.
        this.timestamp = System.currentTimeMillis();

        MessageProvider provider = ApiProviderHolder.INSTANCE.apiProvider;
        if (provider == null) {
            return;
        }
        this.method = provider.getMethod(this.type);
        this.url = provider.formatUrl(this.type);
    }

    @Override
    public final String jsonBody() {
        try {
            JSONObject obj = new JSONObject();
            // The name bytes are decoded with the platform default charset. The id and owner key
            // are sent as hex strings.
            obj.put("gw_name", new String(this.gwName));
            obj.put("gw_broadcast_id", HexUtil.toHex(this.broadcastId));
            obj.put("gw_ownerkey", HexUtil.toHex(this.ownerKey));
            obj.put("time", this.timestamp);

            // Keeper credentials are sent only as a pair, and only when both are non-empty;
            // otherwise both are left out.
            if (this.lockKeeperUser != null && !"".equals(this.lockKeeperUser) && 
                    this.lockKeeperPassword != null && !"".equals(this.lockKeeperPassword)) {
                obj.put("lockkeeper_user", this.lockKeeperUser);
                obj.put("lockkeeper_password", this.lockKeeperPassword);
            }
            
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final HttpResponse createResponse(String string) {
        return new ErrorStatReportResponse(this, string);
    }
}
