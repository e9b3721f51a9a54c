/*
 * Abstract base whose only state is a public key string, initially null.
 */
package unnamed;

public abstract class BaseRecord 
{
    public String key;

    public BaseRecord() {
    }
}
