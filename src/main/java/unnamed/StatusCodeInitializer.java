package unnamed;

public final class StatusCodeInitializer {
    public static void initStatusCodes() {
        LogUtil.logInfo("w0", "Initializing...");
        HttpResponseCodes.dbError = 1;
        HttpResponseCodes.notLoginYet = 10;
        HttpResponseCodes.loginElsewhere = 11;
        HttpResponseCodes.noSuchUser = 12;
        HttpResponseCodes.userRegistered = 13;
        HttpResponseCodes.userPasswordError = 14;
        HttpResponseCodes.ekeyExpired = 40;
        HttpResponseCodes.ekeyInvalid = 41;
        HttpResponseCodes.verifySendFailed = 51;
        HttpResponseCodes.verifyError = 52;
        HttpResponseCodes.verifyTooFrequent = 53;
        HttpResponseCodes.lockDuplicated = 60;
        HttpResponseCodes.lockNoPermission = 61;
        HttpResponseCodes.noSuchLock = 62;
        HttpResponseCodes.lockWrongEkey = 65;
        HttpResponseCodes.noLockUrlExpected = 68;
        HttpResponseCodes.receiverNotRegistered = 90;
        HttpResponseCodes.receiverRoleError = 91;
        HttpResponseCodes.receiverAlreadyHasEkey = 92;
        HttpResponseCodes.phoneNotExists = 100;
        HttpResponseCodes.appVersionTooLow = 101;
        HttpResponseCodes.appVersionTooLow2 = 110;
        HttpResponseCodes.wrongAction = 404;
        HttpResponseCodes.exceptionCode = 99999;
    }
}
