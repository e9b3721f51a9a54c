package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import codec.HexUtil;

/**
 * Request type 6. When no provider is set, method and url stay unset and only the fields are
 * filled.
 */
public final class LockRequest extends BaseRequest {

    public String lockKeeperUser;
    public String lockKeeperPassword;
    public byte[] broadcastId;
    public byte[] lockName;
    public byte[] ownerKey;
    public byte[][] familyKeys;
    public byte[] guestKey;
    public long timestamp;


    public LockRequest(String lockKeeperUser, String lockKeeperPassword, byte[] broadcastId, byte[] lockName, byte[] ownerKey, byte[][] familyKeys, byte[] guestKey) {
        super(6);

        this.lockKeeperUser = lockKeeperUser;
        this.lockKeeperPassword = lockKeeperPassword;
        this.broadcastId = broadcastId;
        this.lockName = lockName;
        this.ownerKey = ownerKey;
        this.familyKeys = familyKeys;
        this.guestKey = guestKey;

        // The "time" field carries the moment this request was built, not the moment it is sent.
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
            obj.put("lock_name", new String(this.lockName));
            obj.put("lock_broadcast_id", HexUtil.toHex(this.broadcastId));
            obj.put("lock_ownerkey", HexUtil.toHex(this.ownerKey));
            JSONArray keys = new JSONArray();
            // familyKeys is sent in array order. A null array throws inside the try, so jsonBody
            // returns null.
            for (byte[] key : this.familyKeys) {
                keys.put(HexUtil.toHex(key));
            }
            obj.put("lock_familykeys", keys);
            obj.put("lock_guestkey", HexUtil.toHex(this.guestKey));
            obj.put("time", this.timestamp);

            // The credentials go in only as a pair: if either is null or empty, both are left out.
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
