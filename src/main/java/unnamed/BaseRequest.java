/*
 * Abstract request base that passes its integer API type to AbstractTask's constructor.
 */
package unnamed;

public abstract class BaseRequest extends AbstractTask 
{
    public BaseRequest(int type) {
        super(type);
    }
}
