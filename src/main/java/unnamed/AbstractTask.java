package unnamed;

public abstract class AbstractTask {

    public int type;
    public String token;
    public String address;
    public String deviceKey;

    public AbstractTask(int type) {
        this.type = type;
    }

    public abstract String describe();

    /**
     * Builds the HTTP request for this task using the given token.
     */
    public abstract HttpResponse createRequest(String token);
}
