/*
 * Holds the English user-facing texts for lock, BLE task, activation, notification, time range and
 * HTTP response outcomes in one static map keyed by message name. The static initializer fills the
 * map when the class is first used, so getMessage needs no setup call. Texts containing %1$s or
 * %2$s use java.util.Formatter positional syntax, so the caller fills them with String.format; the
 * other texts are returned as plain text.
 */
package app.init;

import java.util.HashMap;

public final class LockStrings {
	/**
	 * A raw HashMap from key to text. getMessage casts each value back to String, so a non-String
	 * value put here later makes that call throw ClassCastException. A repeated put under an
	 * existing key replaces the earlier text.
	 */
	public static HashMap messages = new HashMap();

	static {
		// %1$s takes the first format argument. For example,
		// String.format(getMessage("LockInvalid"), "Door") gives "Door (inv.)".
		messages.put("LockInvalid", "%1$s (inv.)");
		// The escaped quotes put literal double quotes around the argument in the output.
		messages.put("LockExpired", "\"%1$s\" key already expired.");
		messages.put("OfflineLocksLocalSaveFailed", "Failed to save off-line locks.");
		messages.put("LockMgmtAdminLockInfoBatteryUnknown", "Unknown");
		messages.put("CommonNetworkNotReady", "Network is not ready.");

		// Failure texts for BLE UART tasks. Only the entries containing %1$s take an argument,
		// which is inserted into the fixed text.
		messages.put("UartTaskFailTimeout", "Uart task expired.");
		messages.put("UartTaskFailDeviceNotNearby", "BLE device not found.");
		messages.put("UartTaskFailToCreateConnection", "Failed to create BLE connection-%1$s");
		messages.put("UartTaskFailToConnectDevice", "Failed to connect BLE device...");
		messages.put("UartTaskFailToConnectRssiTooWeak", "Poor signal, please get closer to the lock");
		messages.put("UartTaskFailToGeneratePublicKey", "Fail to generate public key");
		messages.put("UartTaskFailToSendDataForAESPublicKey", "Fail to send data for AES public key");
		messages.put("UartTaskFailToGetAESPublicKey", "Fail to get AES public key");
		messages.put("UartTaskFailToGetGuestKey", "Fail to get guest key-%1$s");
		messages.put("UartTaskFailToGetGuestKeyNoRsp", "Network is not available.");
		messages.put("UartTaskFailToGetGuestKeyExpired", "Guest key expired");
		messages.put("UartTaskFailToGetGuestKeyNotEffective", "Guest key is not effective now.");
		messages.put("UartTaskFailToGenDataForAESUnlock", "Fail to generate data for AES unlock");
		messages.put("UartTaskFailToGenDataForDataTransfer", "Fail to generate data for data transfer");
		messages.put("UartTaskFailToSendDataForAESUnlock", "Fail to send data for AES unlock");
		messages.put("UartTaskFailToSendDataForDataTransfer", "Fail to send data for data transfer");
		messages.put("UartTaskFailToUnlock", "Fail to unlock: %1$s");
		messages.put("UartTaskFailToTransferData", "Fail to transfer data: %1$s");
		messages.put("UartTaskFailToUnlockForIneffectiveEkey", "Fail to unlock: key is invalid");
		messages.put("UartTaskFailToTransferDataForIneffectiveEkey", "Fail to transfer data: key is invalid");
		messages.put("UartTaskFailToUnlockWhenConfiguring", "Fail to unlock: configuring");
		messages.put("UartTaskFailToTransferDataWhenConfiguring", "Fail to transfer data: configuring");
		messages.put("UartTaskFailToGetUnlockRsp", "Fail to get unlock response");
		messages.put("UartTaskFailToGetDataTransferRsp", "Fail to get data transfer response");
		messages.put("UartTaskFailToConnectBleJustStarted", "BLE just started, please try later");

		// Activation failure texts; none of them takes an argument.
		messages.put("ActivateTaskResultNoRspForPublicKey", "Get no response for public key");
		messages.put("ActivateTaskResultNoDataForActivatingToSend", "No data for activating to send");
		messages.put("ActivateTaskResultNoRspForActivating", "No response for activating");

		messages.put("NotificationSucceedToUnlockTitle", "Unlocked!");
		// The + concatenation forms one pattern string, and %1$s fills the quoted name at its
		// start.
		messages.put("NotificationSucceedToUnlockContentForOneTimeUnlock", "\"%1$s\" unlocked, " +
				"and the one-time key will be returned.");

		// These texts nest. String.format("%1$s Days", 3) from TimeRangeTimeLengthDay gives "3
		// Days", and passing that to this pattern gives "Time: 3 Days".
		messages.put("TimeRangeTimeLength", "Time: %1$s");
		messages.put("TimeRangeTimeLengthYear", "%1$s Years");
		messages.put("TimeRangeTimeLengthMonth", "%1$s Mons");
		messages.put("TimeRangeTimeLengthDay", "%1$s Days");
		messages.put("TimeRangeTimeLengthHour", "%1$s Hours");
		messages.put("TimeRangeTimeLengthMinute", "%1$s Mins");
		messages.put("TimeRangeErrorTimeOfPast", "The end time can not be the time of the past.");
		messages.put("TimeRangeErrorWrongEndTime", "The end time can not be earlier than the start time.");

		// Takes the response detail as its only argument.
		messages.put("HttpResponseUnspecified", "Response Exception: %1$s");
		messages.put("HttpResponseOK", "Request has been handled");
		messages.put("HttpResponseDBFailed", "Data Service Error");
		messages.put("HttpResponseNotLoginYet", "Please sign in");
		messages.put("HttpResponseLoginInAnotherDevice", "You have signed in to another device");
		messages.put("HttpResponseNoSuchUser", "account \"%1$s\" not exists");
		messages.put("HttpResponseUserRegisterRepeatly", "phone \"%1$s\" has been registered");
		messages.put("HttpResponseUserErrorOrPasswordError", "account or password error");
		messages.put("HttpResponseGuestEkeyExpired", "Your guest key expired.");
		messages.put("HttpResponseGuestEkeyInvalid", "Your guest key is not effective now.");
		messages.put("HttpResponseVerifyCodeSendFailed", "exception from SMS service provider");
		messages.put("HttpResponseVerifyCodeGetFrequently", "Apply verification code too often. " +
				"Please use the old one, or try it later.");
		messages.put("HttpResponseVerifyCodeVerifyError", "Invalid verification code");

		messages.put("HttpResponseReceiverNotRegister", "Receiver \"%1$s\" has not registered yet. " +
				"We have sent him/her a notification by SMS. He will get the shared key after installing app.");
		messages.put("HttpResponseReceiverRoleError", "Receiver \"%1$s\" role error");

		// This entry needs two arguments in order: the receiver first, then the name inside the
		// second quotes. With only one argument, String.format throws
		// MissingFormatArgumentException.
		messages.put("HttpResponseReceiverHasEkeyAlready", "Receiver \"%1$s\" already has key for \"%2$s\"");

		messages.put("HttpResponseLockErrorDuplicated", "Lock duplicated");
		messages.put("HttpResponseLockErrorOrPermissionError", "Lock or permission error");

		messages.put("HttpResponseNoSuchLock", "Lock \"%1$s\" not found.");
		messages.put("HttpResponseLockErrorOrEkeyError", "Lock or key error");
		messages.put("HttpResponseNoLockURL", "\"%1$s\" is not a WeChar register lock");
		messages.put("HttpResponsePhoneNumNotExist", "Invalid phone number");
		messages.put("HttpResponseAppVersionTooLow", "Your application is too old. Please update");
		messages.put("HttpResponseWrongActionOrMissingParameter", "Wrong action or missing parameters");
	}

    /**
     * Returns the stored text, or null for an unknown key because HashMap.get returns null. A null
     * passed to String.format as the format throws NullPointerException.
     */
    public static String getMessage(String messageKey) {
        return (String) LockStrings.messages.get(messageKey);
    }
}
