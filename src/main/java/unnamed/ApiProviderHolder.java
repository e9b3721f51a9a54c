/*
 * Shared singleton slot for the MessageProvider that requests consult; null until set.
 */
package unnamed;

public final class ApiProviderHolder {
    public static ApiProviderHolder INSTANCE = new ApiProviderHolder();
    public MessageProvider apiProvider = null;
}
