/*
 * Runs the opening half of an AES unlock exchange. It sends the payload of a new EphemeralKeyGen
 * as the public key, waits for a PublicKeyResponse, and passes it to the subclass's performUnlock.
 * Each failure reports an outcome code to the task: 133 for a missing context or an exception, 131
 * when sending fails, 132 when no reply arrives. Each failure also calls reportStatus, which
 * queues an ErrorStatReport and stamps BleTask's last lock name and time.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.init.LockStrings;
import codec.HexUtil;

public abstract class UnlockTask extends BaseTask {
	public Long lastAttemptTime = null;

	public UnlockTask(DeviceBase device) {
		super(device);
	}

    /**
     * Any status other than 0 is recorded as code 1, so only 0 maps to code 0.
     */
    public final void reportStatus(int status, String description) {
		// For example, description "No public key." gives statsLine followed by ";No public key.".
		String detailInfo = this.statsLine + ";" + description;
		if (status == 0) {
			recordErrorStat(0, detailInfo);
		}
		else {
			recordErrorStat(1, detailInfo);
		}
		
		// Records the device name and report time on BleTask so later status reads see this
		// latest report.
		long timeNow = System.currentTimeMillis();
		BleTask.lastLockName   = device.name;
		BleTask.lastLockTime  = timeNow;
    }

	public final void recordErrorStat(int code, String detailInfo) {
		String phone = BaseLoginSession.loginStore.phone;
		boolean initialized = DeviceConfig.isLoaded;
		String model = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		// Version text is the channel, a hyphen, then the full version.
		String version = VersionInfo.channel + "-" + VersionInfo.getFullVersion();
		// Casts device to LockController, so this fails with ClassCastException for any other
		// device type.
		ErrorStatReport report = new ErrorStatReport(phone, version, ((LockController)device).code,
				device.getDataText(), code, detailInfo, startTime);
		// Queued on the shared reporter, which the background worker drains by calling reportNext.
		ErrorStatReporter.instance.enqueue(report);
	}

	@Override
	public final boolean execute(Context context, BlePacket packet) {
		try {
			if (context == null) {
                String content = "No context for unlocking";
                Log.e("e4", content + ": " + this);
                reportOutcome(133, null, content);
				reportStatus(1, "Context is null.");
				return false;
			}

			Thread.sleep(200);

			EphemeralKeyGen ephemeralKeyGen = new EphemeralKeyGen();
			byte[] publicKey = ephemeralKeyGen.payload;
			
			if (LogUtil.debugEnabled) {
				LogUtil.logInfo("e4", "Sending AES unlock request for public key: " + this);
			}

			// The cast requires the packet to be a BleDataTransport.
			boolean isSended = ((BleDataTransport)packet).sendData(publicKey);
			if (!isSended) {
				reportOutcome(131, null, LockStrings.getMessage("UartTaskFailToSendDataForAESPublicKey"));
                Log.e("e4", "Failed to send data for AES unlock public key: " + this);
				reportStatus(1, "Failed to send data: AES public key.");
				return false;
			}
		
			if (LogUtil.debugEnabled) {
				LogUtil.logInfo("e4", "Retrieving AES unlock response for public key: " + this);
			}
			
			PublicKeyResponse message = new PublicKeyResponse((BleDataTransport)packet);
			// 10 * 1000 gives 10000 ms, applied by receiveMessage to each chunk it waits for.
			boolean isReceived = message.receiveMessage(10 * 1000);

			if (isReceived) {
				if (LogUtil.debugEnabled) {
					LogUtil.logVerbose("e4", "Get public key x: " + HexUtil.toDump(message.publicKeyX));
				}
				if (LogUtil.debugEnabled) {
					LogUtil.logVerbose("e4", "Get public key y: " + HexUtil.toDump(message.publicKeyY));
				}
				if (LogUtil.debugEnabled) {
					LogUtil.logVerbose("e4", "Get random code: " + HexUtil.toDump(message.randomCode));
				}
				
				// From here on, reporting the outcome and stats is left to the subclass.
				return performUnlock(context, packet, message);
			}
			
			reportOutcome(132, null, LockStrings.getMessage("UartTaskFailToGetAESPublicKey"));
            Log.e("e4", "Get no response for retrieving public key: " + this);
			reportStatus(1, "No public key.");
			return false;
		}
		catch (Exception exc) {
            // Also catches InterruptedException from the initial sleep, turning it into outcome
            // 133 with the exception text.
            String content = "开锁失败," + "发生异常:" + exc.toString();
            Log.e("e4", "Error happens when unlocking: " + exc.toString() + ", task: " + this);
			exc.printStackTrace();
            reportOutcome(133, null, content);
			reportStatus(1, "Exception: " + exc.toString());
			return false;
		}
	}

	public abstract boolean performUnlock(Context context, BlePacket packet, PublicKeyResponse message);
}
