package unnamed;

public interface MessageProvider {
    public String getMessageText(int key);
    
    public String formatMessage(int key, Object... value);
}
