/*
 * Sends a registration request with the context's package name, app id and secret over HTTP, then
 * reports the result to the listener of the LocalLoginInfoStore given as callback. A null response
 * reports -1 with a network message, and a nonzero response code reports 1 with that code. Code 0
 * saves the login details in the session and writes a newline separated record to a file. It then
 * starts or wakes the static task and scan managers, starts two background threads and reports 0
 * with the new LockTaskManager.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.init.InitResult;
import app.init.LockTaskManager;
import app.init.LockStrings;

public final class ActivationTask implements Runnable {

	public String appId;
	public String appSecret;

	public Context context;
	public LoginInfoStore callback;

	public ActivationTask(Context context, final String appId, final String appSecret, final LoginInfoStore callback) {
		this.context = context;
		this.appId = appId;
		this.appSecret = appSecret;
		this.callback = callback;
	}

	@Override
    public final void run() {
		final RegisterRequest request = new RegisterRequest(context.getPackageName(), appId, appSecret);
		HttpTask task = new HttpTask(request);
		final AuthResponse response = (AuthResponse) task.execute();

		// The cast requires callback to be a LocalLoginInfoStore. Any other LoginInfoStore throws
		// ClassCastException here, after the network request has already run.
		LocalLoginInfoStore handler = (LocalLoginInfoStore) callback;
		if (response == null) {
			String message = LockStrings.getMessage("CommonNetworkNotReady");
			handler.listener.onResult(new InitResult(-1, message, null));
		}
		else {
			int code = response.code;
			String message = response.getMessage(handler.application);
			if (response.code != 0) {
				handler.listener.onResult(new InitResult(1, message, code));
			}
			else {
				LockTaskManager instance = new LockTaskManager();
				// The package name comes back from the RegisterRequest attached to the response,
				// which was built from context.getPackageName() at the start of run.
				instance.packageName = ((RegisterRequest) response.request).appName;
				BaseLoginSession session = Session.getInstance();
				// The same package name is passed for all three name arguments.
				session.saveLoginInfo(handler.application, instance.packageName, instance.packageName, instance.packageName,
						handler.appId, response.secretKey, response.accessToken);

				Application application = handler.application;
				String packageName = instance.packageName;
				String applicationId = handler.appId;
				String secretKey = response.secretKey;
				String accessToken = response.accessToken;
				// accessTokenExpires is added to the current time, so it is taken as milliseconds; for
				// example now plus 3600000 gives one hour later.
				Long expiresAt = System.currentTimeMillis() + response.accessTokenExpires;
				Boolean testMode = handler.saved;
				// stores the instance info as newline separated values
				synchronized ("CORE.ULOCKAPI.INSTANCE.") {
					// The checks stop at the first null or empty value and only log a warning.
					// Nothing is written, but run still goes on to start the managers and report
					// success.
					if (application == null) {
						Log.w("b0", "No context info when saving ULockAPI instance info...");
					}
					else if (packageName == null || "".equals(packageName)) {
						Log.w("b0", "No application package info when saving ULockAPI instance info...");
					}
					else if (applicationId == null || "".equals(applicationId)) {
						Log.w("b0", "No application id info when saving ULockAPI instance info...");
					}
					else if (secretKey == null || "".equals(secretKey)) {
						Log.w("b0", "No secret key info when saving ULockAPI instance info...");
					}
					else if (accessToken == null || "".equals(accessToken)) {
						Log.w("b0", "No access token info when saving ULockAPI instance info...");
					}
					else if (expiresAt == null) {
						Log.w("b0", "No access token expires info when saving ULockAPI instance info...");
					}
					else if (testMode == null) {
						Log.w("b0", "No test mode info when saving ULockAPI instance info...");
					}
					else {
						LogUtil.logInfo("b0", "saving ULockAPI instance info...");
						// Writes six lines in this order: package name, app id, secret key, access
						// token, expiry in epoch milliseconds, and test mode appended as "true" or
						// "false".
						FileUtils.writeFile(application, "CORE.ULOCKAPI.INSTANCE.",
								new StringBuilder(64).append(packageName).append("\n").append(applicationId).append("\n")
								.append(secretKey).append("\n").append(accessToken).append("\n").append(expiresAt).append("\n")
								.append(testMode).toString());
					}
				}

				LogUtil.logInfo("h", "Starting UartLockTaskService...");
				UartLockTaskManager taskService = LockTaskManager.taskManager;
				// The first activation creates the static manager. Later activations reuse it and
				// only call notifyWaiters.
				if (taskService == null) {
					LockTaskManager.taskManager = new UartLockTaskManager(handler.application);
				}
				else {
					taskService.notifyWaiters();
				}

				LogUtil.logInfo("h", "Starting uartLockScanManager...");
				UartLockScanManager scanManager = LockTaskManager.scanManager;
				// Same create-or-wake pattern as the task manager: the first activation builds the
				// scanner, and later ones call wakeScanTask.
				if (scanManager == null) {
					LockTaskManager.scanManager = new UartLockScanManager(handler.application);
				}
				else {
					scanManager.wakeScanTask();
				}

				(instance.taskThread = new BackgroundWorker(handler.application)).start();
				(instance.scanThread = new SystemMonitorThread(handler.application)).start();
				// The listener receives the LockTaskManager whose taskThread and scanThread were
				// set and started just above.
				handler.listener.onResult(new InitResult(0, message, instance));
			}
		}
    }
}
