package unnamed;

/**
 * A scan callback of either platform API that can be told to ignore later results.
 */
public interface ScanCallbackLike {
    /**
     * After this call, results still arriving on the callback are ignored.
     */
    void disable();
}
