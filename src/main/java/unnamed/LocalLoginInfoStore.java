/*
 * Stores login data as newline-separated text in the app's private files. saveLoginInfo writes the
 * current session to one file; saveLastLoginInfo writes the old and new passwords to another. Each
 * method checks its fields first and holds a lock named after its file, so writes to the same file
 * never interleave. writeFile and readFile are UTF-8 helpers for such files.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.init.TaskResultListener;

public final class LocalLoginInfoStore implements LoginInfoStore {

    public TaskResultListener listener;
    public Application application;
    public String appId;
    public boolean saved;
    
    public LocalLoginInfoStore(TaskResultListener listener, Application application, String appId) {
        this.listener = listener;
        this.application = application;
        this.appId = appId;
        this.saved = false;
    }

    public final static boolean saveLastLoginInfo(Context context, String applicationId, String userName, String phone, String oldPassword, String newPassword) {
        // Locks on the file-name literal. Interned literals make this the same monitor for any
        // code that synchronizes on that text.
        synchronized ("CORE.LAST_LOGIN_INFO") {
            if (phone == null || "".equals(phone)) {
                Log.w("LocalFileLastLoginInfo", "No phone info when saving last login info...");
                return false;
            }
            if (userName == null || "".equals(userName)) {
                Log.w("LocalFileLastLoginInfo", "No user info when saving last login info...");
                return false;
            }
            // The old password is required, but newPassword is not checked; a null one is written
            // as the text "null".
            if (oldPassword == null || "".equals(oldPassword)) {
                Log.w("LocalFileLastLoginInfo", "No password info when saving last login info...");
                return false;
            }
            LogUtil.logInfo("LocalFileLastLoginInfo", "saving last login info...");
            StringBuilder sbSaveStr = new StringBuilder(64);
            // Six lines, like the current-login file, with the last always false.
            sbSaveStr.append(applicationId).append("\n").append(userName).append("\n").append(phone).append("\n").append(oldPassword).append("\n").append(newPassword).append("\n").append(false);
            boolean result = FileUtils.writeFile(context, "CORE.LAST_LOGIN_INFO", sbSaveStr.toString());
            return result;
        }
    }

    public final static boolean saveLoginInfo(Context context, String applicationId, String userName, String phone, String password, String sessionId) {
        // This is the same lock BaseLoginSession.isLogin takes before reading this file.
        synchronized ("CORE.INFO") {
            if (phone == null || "".equals(phone)) {
                Log.w("LocalFileLoginInfo", "No phone info when saving login info...");
                return false;
            }
            if (userName == null || "".equals(userName)) {
                Log.w("LocalFileLoginInfo", "No user info when saving login info...");
                return false;
            }
            // The password is not checked, so a null one is stored as "null".
            if (sessionId == null || "".equals(sessionId)) {
                Log.w("LocalFileLoginInfo", "No sessionId info when saving login info...");
                return false;
            }
    
            StringBuilder sbSaveStr = new StringBuilder(64);
            // Line order must match the indices BaseLoginSession.isLogin reads, from 0 for app id
            // to 5 for the flag. A newline inside any value would shift the fields and make the
            // reader reject the file.
            sbSaveStr.append(applicationId)
                .append("\n").append(userName)
                .append("\n").append(phone)
                .append("\n").append(password)
                .append("\n").append(sessionId)
                .append("\n").append(false);
            String saveStr = sbSaveStr.toString();
            if (LogUtil.debugEnabled) LogUtil.logInfo("LocalFileLoginInfo", "saving login info...");
            boolean result = FileUtils.writeFile(context, "CORE.INFO", saveStr);
            return result;
        }
    }

    /**
     * Replaces the whole file in private mode. Any failure, including null content, is logged and
     * returns false.
     */
    public final static boolean writeFile(Context context, String fileName, String content) {
        try {
            byte[] data = content.getBytes("UTF-8");
            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fos.write(data);
            }
            return true;
        } catch (Exception e) {
            Log.e("FileTools", "Error happens when writing " + fileName + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
      }

    /**
     * Reads the whole file in 1 KB chunks and decodes it as UTF-8. A missing file returns null
     * without logging; other errors are logged and also return null.
     */
    public final static String readFile(Context context, String fileName) {
        try (FileInputStream fis = context.openFileInput(fileName)) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = fis.read(buffer)) != -1) {
                stream.write(buffer, 0, len);
            }
            byte[] bytes = stream.toByteArray();
            String result = new String(bytes, "UTF-8");
            stream.close();
            return result;
        } catch (Exception e) {
            if (e instanceof FileNotFoundException) {
                return null;
            }
            Log.e("FileTools", "Error happens when reading " + fileName);
            e.printStackTrace();
            return null;
        }
    }
}
