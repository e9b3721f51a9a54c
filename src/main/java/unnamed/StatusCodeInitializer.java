/*
 * Assigns the numeric values of the HttpResponseCodes constants, which are mutable static fields.
 * It must run before any code compares a server ack against them.
 */
package unnamed;

public final class StatusCodeInitializer {
    public static void initStatusCodes() {
        LogUtil.logInfo("w0", "Initializing...");
        // AuthResponse compares codes against CODE_NO_SUCH_USER, so before this runs that
        // comparison uses the field's prior value.
        HttpResponseCodes.CODE_DB_FAILED = 1;
        HttpResponseCodes.CODE_NOT_LOGIN_YET = 10;
        HttpResponseCodes.CODE_LOGIN_ELSEWHERE = 11;
        HttpResponseCodes.CODE_NO_SUCH_USER = 12;
        HttpResponseCodes.CODE_USER_REGISTERED = 13;
        HttpResponseCodes.CODE_PASSWORD_ERROR = 14;
        HttpResponseCodes.CODE_EKEY_EXPIRED = 40;
        HttpResponseCodes.CODE_EKEY_INVALID = 41;
        HttpResponseCodes.CODE_VERIFY_SEND_FAILED = 51;
        HttpResponseCodes.CODE_VERIFY_ERROR = 52;
        HttpResponseCodes.CODE_VERIFY_FREQUENT = 53;
        HttpResponseCodes.CODE_LOCK_DUPLICATED = 60;
        HttpResponseCodes.CODE_LOCK_PERMISSION_ERROR = 61;
        HttpResponseCodes.CODE_NO_SUCH_LOCK = 62;
        HttpResponseCodes.CODE_LOCK_EKEY_ERROR = 65;
        HttpResponseCodes.CODE_NO_LOCK_URL = 68;
        HttpResponseCodes.CODE_RECEIVER_NOT_REGISTERED = 90;
        HttpResponseCodes.CODE_RECEIVER_ROLE_ERROR = 91;
        HttpResponseCodes.CODE_RECEIVER_HAS_EKEY = 92;
        HttpResponseCodes.CODE_PHONE_NOT_EXIST = 100;
        HttpResponseCodes.CODE_APP_VERSION_TOO_LOW = 101;
        HttpResponseCodes.CODE_APP_VERSION_TOO_LOW_ALT = 110;
        HttpResponseCodes.CODE_WRONG_ACTION = 404;
        // DeviceConfigResponse reports local parse failures as exceptionCode, while AuthResponse
        // uses -1 instead.
        HttpResponseCodes.exceptionCode = 99999;
    }
}
