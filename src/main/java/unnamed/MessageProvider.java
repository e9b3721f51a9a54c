/*
 * Maps an API id to its HTTP method and to a URL built with optional format arguments.
 */
package unnamed;

public interface MessageProvider {
    public String getMethod(int apiId);
    
    public String formatUrl(int apiId, Object... args);
}
