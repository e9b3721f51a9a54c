/*
 * Single-method listener whose onResult receives an InitResult.
 */
package app.init;

public interface TaskResultListener {
	void onResult(InitResult result);
}
