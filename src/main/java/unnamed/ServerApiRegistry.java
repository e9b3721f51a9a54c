/*
 * Maps API ids 1 to 9 to an HTTP method and a URL under one base address, and request classes pass
 * their type as the id. Both maps are filled once in the constructor. An unknown id gives null
 * from both getMethod and formatUrl.
 */
package unnamed;

import java.util.HashMap;

public final class ServerApiRegistry implements MessageProvider 
{
    public HashMap<Integer, String> methodNames;
    public HashMap<Integer, String> urlTemplates;

    public ServerApiRegistry() 
    {
        this.methodNames = new HashMap<Integer, String>();
        this.urlTemplates = new HashMap<Integer, String>();
        LogUtil.logInfo("p0", "Initializing methods for production server APIs.");
        // For example, id 9 is POST and id 5 is DELETE, the types used by ErrorStatReport and
        // LockStatReport.
        this.methodNames.put(1, "POST");
        this.methodNames.put(2, "PUT");
        this.methodNames.put(3, "GET");
        this.methodNames.put(6, "POST");
        this.methodNames.put(7, "DELETE");
        this.methodNames.put(4, "POST");
        this.methodNames.put(5, "DELETE");
        this.methodNames.put(8, "GET");
        this.methodNames.put(9, "POST");
        LogUtil.logInfo("p0", "Initializing URLs for production server APIs.");
        // The address is a setting; the fixed prefix is its default.
        String base = System.getProperty("onindo.cloud.url", "https://gateway.example/ilocks/api/apps/v1");
        this.urlTemplates.put(1, base + "/users/accesstoken");
        this.urlTemplates.put(2, base + "/users/accesstoken");
        this.urlTemplates.put(3, base + "/model/bluetooth");
        this.urlTemplates.put(6, base + "/locks");
        this.urlTemplates.put(7, base + "/locks/%1$s");
        this.urlTemplates.put(4, base + "/gateways");
        this.urlTemplates.put(5, base + "/gateways/%1$s");
        this.urlTemplates.put(8, base + "/locks/%1$s/guestKey");
        this.urlTemplates.put(9, base + "/records");
    }

    @Override
    public final String getMethod(int apiId) {
        return this.methodNames.get(apiId);
    }

    @Override
    public final String formatUrl(int apiId, Object... args) {
        String url = this.urlTemplates.get(apiId);
        // For example, formatUrl(7, "AB12") returns the base plus /locks/AB12.
        if (apiId == 7) {
            // Ids 5, 7 and 8 fill %1$s with the first argument, so args must not be empty for
            // them.
            url = String.format(url, args[0]);
        } else if (apiId == 5) {
            url = String.format(url, args[0]);
        } else if (apiId == 8) {
            url = String.format(url, args[0]);
        } else {
            // Other ids return the raw template and ignore any arguments; for example,
            // formatUrl(9) gives the base plus /records.
            url = this.urlTemplates.get(apiId);
        }
        return url;
    }
}
