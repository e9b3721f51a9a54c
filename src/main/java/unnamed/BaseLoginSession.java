/*
 * Keeps the current login both in memory and in the app's private login file, with one lock object
 * guarding the state. saveLoginInfo marks the session as logged in and writes both the
 * current-login and last-login files. isLogin answers from memory once the session is marked.
 * Otherwise it restores phone, password and session id from the six-line file that
 * LocalLoginInfoStore.saveLoginInfo writes.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoginSession {
    public static Session loginStore;
    public String phone;
    public String password;
    public String sessionId;
    public int loginState = 0;
    public Object lock = new Object();

    /**
     * The in-memory state is set before the files are written. A failed write is only logged, and
     * this object still counts as logged in.
     */
    public final void saveLoginInfo(Context context, String applicationId, String userName, String phone, String oldPassword, String newPassword, String sessionId) {
        synchronized (this.lock) {
            this.loginState = 1;
            this.phone = phone;
            this.password = newPassword;
            this.sessionId = sessionId;

            if (false == LocalLoginInfoStore.saveLoginInfo(context, applicationId, userName, phone, newPassword, sessionId)) {
                Log.e("r5", "Not able to save login info.");
            }
            if (false == LocalLoginInfoStore.saveLastLoginInfo(context, applicationId, userName, phone, oldPassword, newPassword)) {
                Log.e("r5", "Not able to save last login info.");
            }
        }
    }

    public final boolean isLogin(Context context) {
        synchronized (this.lock) {
            if (this.loginState == 1) {
                return true;
            }

            if (context == null) {
                return false;
            }

            String str = null;
            // Synchronizes on the same file-name literal that the writer uses. String literals are
            // interned, so both locks are the same object and a read cannot see a half-written
            // file.
            synchronized ("CORE.INFO") {
                str = FileUtils.readFile(context, "CORE.INFO");
            }
            if (str == null || "".equals(str)) {
                LogUtil.logInfo("r5", "No login file for isLogin, application is not login.");
                return false;
            }
            if (LogUtil.debugEnabled) LogUtil.logInfo("r5", "Get login file info.");

            String[] strs = str.split("\n");
            boolean hasEkeyNotification = false;
            // The file must split into exactly six lines, in the order saveLoginInfo writes them:
            // app id, user name, phone, password, session id, flag. Any other count means not
            // logged in.
            if (strs == null || strs.length != 6 || strs[1] == null || strs[2] == null) {
                Log.w("r5", "No login info in file, application is not login: " + strs);
                return false;
            }
            // A phone that is empty or holds the text "null" also means not logged in.
            if ("".equals(strs[2]) || "null".equals(strs[2])) {
                Log.w("r5", "Wrong login info, application is not login.");
                return false;
            }

            String applicationId = strs[0];
            String userName = strs[1];
            this.phone = strs[2];
            this.password = strs[3];
            this.sessionId = strs[4];
            hasEkeyNotification = Boolean.parseBoolean(strs[5]);

            // Setting state 1 lets later calls return true without reading the file again.
            this.loginState = 1;
            return true;
        }
    }
}
