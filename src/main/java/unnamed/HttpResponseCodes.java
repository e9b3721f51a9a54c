package unnamed;

import java.util.HashMap;

import app.init.LockStrings;

/**
 * Server result codes live in static ints set by the initializers. Each instance maps the current
 * code values to localized messages.
 */
public final class HttpResponseCodes {

    /**
     * Reserved codes have no map entry. getMessage shows the unspecified text with the raw number
     * for them.
     */
    public static int CODE_RESERVED_A;

    public static int CODE_RESERVED_B;

    public static int CODE_RESERVED_C;

    public static int CODE_RESERVED_D;

    /**
     * Database operation failed
     */
    public static int CODE_DB_FAILED;

    /**
     * User has not logged in yet
     */
    public static int CODE_NOT_LOGIN_YET;

    /**
     * Account has logged in on another device
     */
    public static int CODE_LOGIN_ELSEWHERE;

    /**
     * User does not exist
     */
    public static int CODE_NO_SUCH_USER;

    /**
     * User has already been registered
     */
    public static int CODE_USER_REGISTERED;

    /**
     * Incorrect account or password
     */
    public static int CODE_PASSWORD_ERROR;

    /**
     * The guest e-key has expired
     */
    public static int CODE_EKEY_EXPIRED;

    /**
     * The guest e-key is invalid
     */
    public static int CODE_EKEY_INVALID;

    /**
     * Verify code sends failed
     */
    public static int CODE_VERIFY_SEND_FAILED;

    /**
     * Verify code error
     */
    public static int CODE_VERIFY_ERROR;

    /**
     * Verify code requested frequently
     */
    public static int CODE_VERIFY_FREQUENT;

    /**
     * Lock is duplicated
     */
    public static int CODE_LOCK_DUPLICATED;

    /**
     * Lock error or permission error
     */
    public static int CODE_LOCK_PERMISSION_ERROR;

    /**
     * No such lock
     */
    public static int CODE_NO_SUCH_LOCK;

    /**
     * Lock error or e-key error
     */
    public static int CODE_LOCK_EKEY_ERROR;

    /**
     * No lock URL
     */
    public static int CODE_NO_LOCK_URL;

    /**
     * Recipient is not registered
     */
    public static int CODE_RECEIVER_NOT_REGISTERED;

    /**
     * Recipient role error
     */
    public static int CODE_RECEIVER_ROLE_ERROR;

    /**
     * Recipient user already has a key
     */
    public static int CODE_RECEIVER_HAS_EKEY;

    /**
     * The phone is not exist
     */
    public static int CODE_PHONE_NOT_EXIST;

    /**
     * The app version of the device is too low
     */
    public static int CODE_APP_VERSION_TOO_LOW;

    /**
     * The app version of the device is too low
     */
    public static int CODE_APP_VERSION_TOO_LOW_ALT;

    /**
     * Wrong action code or lack of parameters
     */
    public static int CODE_WRONG_ACTION;

    public static int CODE_RESERVED_Z;

    /**
     * Codes without a message of their own; read as the local parse error.
     */
    public static int exceptionCode;

    // Set before INSTANCE is built, so its messages are keyed by the old-version codes too.
    public static boolean useOldVersionCodes = true;
    /**
     * Static initialization runs in textual order, so the static block below runs only after this
     * line. For that reason the constructor runs the initializers itself. Without them every code
     * would still be 0 and would overwrite the entry for 0.
     */
    public static HttpResponseCodes INSTANCE = new HttpResponseCodes();

    static {
        // Runs the initializers again once INSTANCE exists.
        ErrorCodeInitializer.initErrorCodes();
        
        if (useOldVersionCodes) {
            StatusCodeInitializer.initStatusCodes();
        }
    }

    /**
     * The flag is set to true on every call. The messages on INSTANCE are then rebuilt to follow
     * it.
     */
    public static void setUseOldVersionCodes() {
        boolean useOldCodes = true;
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("t0", "setUseOldVersionCodes: " + useOldCodes);
        }
        HttpResponseCodes.useOldVersionCodes = useOldCodes;
        if (HttpResponseCodes.INSTANCE != null) {
            HttpResponseCodes.INSTANCE.refreshResponseMessages();
        }
    }

    /**
     * Key is HTTP response code, value is responded message.
     */
    public HashMap<Integer, String> responseMessages = new HashMap<>();
    
    public HttpResponseCodes() {
        refreshResponseMessages();
    }

    /**
     * Codes are re-read first because the map keys are their current values. Entries are put over
     * the existing map without clearing it. When two codes share a value, the later put wins.
     */
    public final void refreshResponseMessages() {
        ErrorCodeInitializer.initErrorCodes();
        
        if (useOldVersionCodes) {
            StatusCodeInitializer.initStatusCodes();
        }
        
        if (LogUtil.debugEnabled) LogUtil.logInfo("t0", "Refreshing response code, useOldVersionCodes: " + useOldVersionCodes);
        
        // Code 0 is success.
        this.responseMessages.put(0,
        		LockStrings.getMessage("HttpResponseOK"));
        this.responseMessages.put(HttpResponseCodes.CODE_DB_FAILED, 
        		LockStrings.getMessage("HttpResponseDBFailed"));
        this.responseMessages.put(HttpResponseCodes.CODE_NOT_LOGIN_YET, 
                LockStrings.getMessage("HttpResponseNotLoginYet"));
        this.responseMessages.put(HttpResponseCodes.CODE_LOGIN_ELSEWHERE, 
        		LockStrings.getMessage("HttpResponseLoginInAnotherDevice"));
        this.responseMessages.put(HttpResponseCodes.CODE_NO_SUCH_USER, 
        		LockStrings.getMessage("HttpResponseNoSuchUser"));
        this.responseMessages.put(HttpResponseCodes.CODE_USER_REGISTERED, 
        		LockStrings.getMessage("HttpResponseUserRegisterRepeatly"));
        this.responseMessages.put(HttpResponseCodes.CODE_PASSWORD_ERROR, 
        		LockStrings.getMessage("HttpResponseUserErrorOrPasswordError"));
        this.responseMessages.put(HttpResponseCodes.CODE_EKEY_EXPIRED, 
        		LockStrings.getMessage("HttpResponseGuestEkeyExpired"));
        this.responseMessages.put(HttpResponseCodes.CODE_EKEY_INVALID, 
        		LockStrings.getMessage("HttpResponseGuestEkeyInvalid"));
        this.responseMessages.put(HttpResponseCodes.CODE_VERIFY_SEND_FAILED, 
        		LockStrings.getMessage("HttpResponseVerifyCodeSendFailed"));
        this.responseMessages.put(HttpResponseCodes.CODE_VERIFY_ERROR, 
        		LockStrings.getMessage("HttpResponseVerifyCodeVerifyError"));
        this.responseMessages.put(HttpResponseCodes.CODE_VERIFY_FREQUENT, 
        		LockStrings.getMessage("HttpResponseVerifyCodeGetFrequently"));
        this.responseMessages.put(HttpResponseCodes.CODE_LOCK_DUPLICATED, 
        		LockStrings.getMessage("HttpResponseLockErrorDuplicated"));
        this.responseMessages.put(HttpResponseCodes.CODE_LOCK_PERMISSION_ERROR, 
        		LockStrings.getMessage("HttpResponseLockErrorOrPermissionError"));
        this.responseMessages.put(HttpResponseCodes.CODE_NO_SUCH_LOCK, 
        		LockStrings.getMessage("HttpResponseNoSuchLock"));
        this.responseMessages.put(HttpResponseCodes.CODE_LOCK_EKEY_ERROR, 
        		LockStrings.getMessage("HttpResponseLockErrorOrEkeyError"));
        this.responseMessages.put(HttpResponseCodes.CODE_NO_LOCK_URL, 
        		LockStrings.getMessage("HttpResponseNoLockURL"));
        this.responseMessages.put(HttpResponseCodes.CODE_RECEIVER_NOT_REGISTERED, 
        		LockStrings.getMessage("HttpResponseReceiverNotRegister"));
        this.responseMessages.put(HttpResponseCodes.CODE_RECEIVER_ROLE_ERROR, 
        		LockStrings.getMessage("HttpResponseReceiverRoleError"));
        this.responseMessages.put(HttpResponseCodes.CODE_RECEIVER_HAS_EKEY, 
        		LockStrings.getMessage("HttpResponseReceiverHasEkeyAlready"));
        this.responseMessages.put(HttpResponseCodes.CODE_PHONE_NOT_EXIST, 
        		LockStrings.getMessage("HttpResponsePhoneNumNotExist"));
        this.responseMessages.put(HttpResponseCodes.CODE_APP_VERSION_TOO_LOW, 
        		LockStrings.getMessage("HttpResponseAppVersionTooLow"));
        // Both app version codes show the same text.
        this.responseMessages.put(HttpResponseCodes.CODE_APP_VERSION_TOO_LOW_ALT,
        		LockStrings.getMessage("HttpResponseAppVersionTooLow"));
        this.responseMessages.put(HttpResponseCodes.CODE_WRONG_ACTION,
        		LockStrings.getMessage("HttpResponseWrongActionOrMissingParameter"));
    }

    /**
     * Returns null for any code without an entry. ApiResponse then falls back to the generic text.
     */
    public final String getResponseMessage(int key) {
        return this.responseMessages.get(key);
    }
}
