/*
 * Base for parsed server replies; holds the request that produced it and the raw reply text.
 */
package unnamed;

public abstract class HttpResponse {
    public AbstractTask request;
    public String content;

    public HttpResponse(AbstractTask request, String content) {
        this.request = request;
        this.content = content;
    }
}
