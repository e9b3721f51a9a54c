package unnamed;

/**
 * What ActivationTask is handed to store the sign-in and report its result.
 */
public interface LoginInfoStore {
}
