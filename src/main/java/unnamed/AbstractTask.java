/*
 * Base for server request tasks: each subclass builds a JSON request body and turns the reply text
 * into an HttpResponse.
 */
package unnamed;

public abstract class AbstractTask {

    public int type;
    public String query;
    public String method;
    public String url;

    public AbstractTask(int type) {
        this.type = type;
    }

    public abstract String jsonBody();

    /**
     * Parses the server's reply to this task.
     */
    public abstract HttpResponse createResponse(String content);
}
