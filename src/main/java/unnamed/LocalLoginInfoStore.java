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

    public TaskResultListener config;
    public Application application;
    public String appId;
    public boolean saved;
    
    public LocalLoginInfoStore(TaskResultListener config, Application application, String appId) {
        this.config = config;
        this.application = application;
        this.appId = appId;
        this.saved = false;
    }

    public final static boolean saveLastLoginInfo(Context context, String applicationId, String userName, String phone, String salt, String password) {
        synchronized ("CORE.LAST_LOGIN_INFO") {
            if (phone == null || "".equals(phone)) {
                Log.w("LocalFileLastLoginInfo", "No phone info when saving last login info...");
                return false;
            }
            if (userName == null || "".equals(userName)) {
                Log.w("LocalFileLastLoginInfo", "No user info when saving last login info...");
                return false;
            }
            if (salt == null || "".equals(salt)) {
                Log.w("LocalFileLastLoginInfo", "No password info when saving last login info...");
                return false;
            }
            LogUtil.logInfo("LocalFileLastLoginInfo", "saving last login info...");
            StringBuilder sbSaveStr = new StringBuilder(64);
            sbSaveStr.append(applicationId).append("\n").append(userName).append("\n").append(phone).append("\n").append(salt).append("\n").append(password).append("\n").append(false);
            boolean result = FileUtils.writeFile(context, "CORE.LAST_LOGIN_INFO", sbSaveStr.toString());
            return result;
        }
    }

    public final static boolean saveLoginInfo(Context context, String applicationId, String userName, String phone, String salt, String password) {
        synchronized ("CORE.INFO") {
            if (phone == null || "".equals(phone)) {
                Log.w("LocalFileLoginInfo", "No phone info when saving login info...");
                return false;
            }
            if (userName == null || "".equals(userName)) {
                Log.w("LocalFileLoginInfo", "No user info when saving login info...");
                return false;
            }
            if (password == null || "".equals(password)) {
                Log.w("LocalFileLoginInfo", "No sessionId info when saving login info...");
                return false;
            }
    
            StringBuilder sbSaveStr = new StringBuilder(64);
            sbSaveStr.append(applicationId)
                .append("\n").append(userName)
                .append("\n").append(phone)
                .append("\n").append(salt)
                .append("\n").append(password)
                .append("\n").append(false);
            String saveStr = sbSaveStr.toString();
            if (LogUtil.debugEnabled) LogUtil.logInfo("LocalFileLoginInfo", "saving login info...");
            boolean result = FileUtils.writeFile(context, "CORE.INFO", saveStr);
            return result;
        }
    }

    public final static boolean writeFile(Context mContext, String FILE_NAME, String FILE_CONTENT) {
        try {
            byte[] by = FILE_CONTENT.getBytes("UTF-8");
            try (FileOutputStream fos = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
                fos.write(by);
            }
            return true;
        } catch (Exception e) {
            Log.e("FileTools", "Error happens when writing " + FILE_NAME + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
      }

    public final static String readFile(Context mContext, String FILE_NAME) {
        try (FileInputStream fis = mContext.openFileInput(FILE_NAME)) {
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
            Log.e("FileTools", "Error happens when reading " + FILE_NAME);
            e.printStackTrace();
            return null;
        }
    }
}
