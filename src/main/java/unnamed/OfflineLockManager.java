/*
 * Counts off-line unlocks per lock, keeps each lock's verify code, saves both to a per-user file,
 * and works through a queue of locks whose codes still need checking with the server. countLock
 * guards offlineCounts and verifyCodes, queueLock guards pendingQueue and pendingSet, and loadLock
 * guards the loading flag. pendingSet mirrors the queue's membership, so no lock is queued twice.
 * addOfflineLock, verifyNextLock and queueOfflineLock first call loadLocalLocks while loaded is
 * false, so saved counts are merged in before new ones change them. verifyNextLock takes one lock
 * off the head per call and either drops it or puts it back at the tail.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import app.init.LockStrings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class OfflineLockManager
{
    private static final String CLASS_NAME = "g0";
    /**
     * Prefix of the file name, completed with the user's phone; the same string is also the
     * monitor for file access.
     */
    private static final String OFFLINE_FILE_KEY = "CORE.OFFLINE.LOCKS.";

    public static OfflineLockManager instance;

    public HashMap<String, Integer> offlineCounts;
    public HashMap<String, String> verifyCodes;
    public LinkedList<String> pendingQueue;
    public HashSet<String> pendingSet;

    public Object countLock;
    public Object queueLock;
    public Object loadLock;

    /**
     * loaded becomes true only after a file was read and parsed; loading marks a load in progress.
     */
    public boolean loaded;
    public boolean loading;

    static
    {
        instance = new OfflineLockManager();
    }

    public OfflineLockManager()
    {
        this.verifyCodes = new HashMap();
        this.offlineCounts = new HashMap();
        this.pendingQueue = new LinkedList();
        this.pendingSet = new HashSet();
        this.countLock = new Object();
        this.queueLock = new Object();
        this.loadLock = new Object();
        this.loading = false;
        this.loaded = false;
    }

    public final void addOfflineLock(String addr, String verifyCode) {
        int count;

        if (!this.loaded) {
            loadLocalLocks();
        }

        synchronized (countLock) {
            // A lock with no entry counts from zero, so its first off-line unlock stores 1; the
            // verify code is overwritten with the latest one.
            Integer integer = this.offlineCounts.get(addr);
            if (integer == null) {
                integer = 0;
            }
            count = integer + 1;
            this.offlineCounts.put(addr, count);

            this.verifyCodes.put(addr, verifyCode);
        }

        // count is above zero unless a negative count was loaded from the file.
        if (count > 0) {
            synchronized (queueLock) {
                if(!this.pendingSet.contains(addr)) {
                    this.pendingQueue.addLast(addr);
                    this.pendingSet.add(addr);
                }
            }
        }

        if (LogUtil.debugEnabled) {
            LogUtil.logInfo(CLASS_NAME, "Off-line count: " + count + ", lock: " + addr);
        }

        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();

            // The whole map is written each time, not just this lock, and entries with a null or
            // empty verify code are left out; with one lock A and code c, the array holds a single
            // object with lockName A, offlineCount 1 and lockVerifyCode c.
            synchronized (countLock) {
                for(Map.Entry<String, Integer> item : this.offlineCounts.entrySet()) {
                    String lockName = item.getKey();
                    Integer offlineCount = item.getValue();
                    String lockVerifyCode = this.verifyCodes.get(lockName);
                    if ((offlineCount != null) && (lockVerifyCode != null) && !"".equals(lockVerifyCode)) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("lockName", lockName);
                        jsonItem.put("offlineCount", offlineCount);
                        jsonItem.put("lockVerifyCode", lockVerifyCode);
                        array.put(jsonItem);
                    } else {
                        Log.w(CLASS_NAME, "Offline count or lock verify code is null when generating JSON.");
                    }
                }
            }

            jsonObject.put("offLineCountArray", array);
            jsonString = jsonObject.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        if (LogUtil.debugEnabled) {
            LogUtil.logInfo(CLASS_NAME, "JSON: " + jsonString);
        }

        boolean writeSuccessful = false;
        // The file belongs to the user whose phone is current at write time.
        Application application = SdkInstance.getInstance().application;
        String userId = BaseLoginSession.loginStore.phone;
        // The interned key string serves as a lock shared with the read in loadLocalLocks, so a read
        // never sees a half-written file.
        synchronized (OFFLINE_FILE_KEY) {
            if ((jsonString != null) && !"".equals(jsonString)) {
                // File content: save time, a line break, then the JSON
                String string = "" + System.currentTimeMillis() + '\n' + jsonString;
                writeSuccessful = FileUtils.writeFile(application, OFFLINE_FILE_KEY + userId, string);
            }
        }

        // A failed write, or JSON that could not be built, shows the save-failed message; the
        // in-memory counts are kept either way.
        if (!writeSuccessful) {
            UnlockStatusManager.instance.validateString(LockStrings.getMessage("OfflineLocksLocalSaveFailed"));
        }
    }

    public final void loadLocalLocks() {
        String line;
        TextHolder textHolder;

        // The unlocked check is a fast path; it is repeated under loadLock, so only one caller
        // sets loading and goes on.
        if (loading) {
            return;
        }

        synchronized (loadLock) {
            if (loading) {
                return;
            }
            loading = true;
        }

        LogUtil.logInfo(CLASS_NAME, "Retrieving local hotel lock names...");

        Application application = SdkInstance.getInstance().application;
        String userId = BaseLoginSession.loginStore.phone;
        textHolder = null;
        synchronized (OFFLINE_FILE_KEY) {
            line = FileUtils.readFile(application, OFFLINE_FILE_KEY + userId);
            if ((line != null) && !"".equals(line)) {
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("LocalFileOfflineLocks", "Get lock file info: " + line);
                }

                // The content must split into exactly two lines, a number and a JSON text that is
                // neither empty nor "null"; the number is only checked to parse as a long and is
                // then discarded.
                String[] lockInfo = line.split("\n");
                if ((lockInfo != null) && (lockInfo.length == 2) && (lockInfo[0] != null) && (lockInfo[1] != null)) {
                    if (!"".equals(lockInfo[1]) && !"null".equals(lockInfo[1])) {
                        try {
                            textHolder = new TextHolder();
                            Long.parseLong(lockInfo[0]);
                            textHolder.text = lockInfo[1];
                        } catch (Exception exception) {
                            textHolder = null;
                        }
                    } else {
                        textHolder = null;
                        Log.w("LocalFileOfflineLocks", "Wrong lock info.");
                    }
                } else {
                    textHolder = null;
                    Log.w("LocalFileOfflineLocks", "No lock info in file.");
                }
            } else {
                textHolder = null;
                LogUtil.logInfo("LocalFileOfflineLocks", "No lock file.");
            }
        }

        // loading is cleared only after a successful parse; after a missing or unreadable file it
        // stays true, so later calls return at the first check without reading again.
        if (textHolder == null) {
            loaded = false;
        } else {
            line = textHolder.text;
            LogUtil.logInfo(CLASS_NAME, line);
            if (!parseLocalLocks(line)) {
                Log.w(CLASS_NAME, "No local offline locks information");
                loaded = false;
            } else {
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo(CLASS_NAME, "Succeed to get all local offline locks.");
                }

                loaded = true;
                synchronized(loadLock) {
                    loading = false;
                }
            }
        }
    }

    /**
     * Parses the saved JSON into temporary maps and then merges them in, with file values
     * replacing in-memory values for the same lock; only locks with a count above zero are queued.
     */
    public final boolean parseLocalLocks(String json) {
        HashMap<String, String> tempLockCodeHashMap = new HashMap();
        HashMap<String, Integer> tempLockCountHashMap = new HashMap();
        LinkedList<String> tempLockCountList = new LinkedList();

        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
            JSONArray offLineCountArray = jsonObject.getJSONArray("offLineCountArray");

            for(int i = 0; i < offLineCountArray.length(); i++) {
                JSONObject offlineCountItem = offLineCountArray.getJSONObject(i);
                String lockName = offlineCountItem.getString("lockName");
                int offLineCount = offlineCountItem.getInt("offlineCount");
                String lockCode = offlineCountItem.getString("lockVerifyCode");

                tempLockCodeHashMap.put(lockName, lockCode);
                tempLockCountHashMap.put(lockName, offLineCount);

                if (offLineCount > 0) {
                    tempLockCountList.addLast(lockName);
                }
            }
        } catch (JSONException exception) {
            // A JSONException is only logged, so entries parsed before it are still merged and
            // true is returned; any other exception, such as a top-level value that fails the cast
            // to JSONObject, returns false with nothing merged.
            Log.e(CLASS_NAME, "Error happens locally when parsing JSON: " + exception.getMessage());
            exception.printStackTrace();
        } catch (Exception ignored) {
            return false;
        }

        synchronized (this.countLock) {
            this.verifyCodes.putAll(tempLockCodeHashMap);
            this.offlineCounts.putAll(tempLockCountHashMap);
        }
        synchronized (this.queueLock) {
            // Only locks not queued yet are added, so none is in the queue twice.
            for (String lockName : tempLockCountList) {
                if (this.pendingSet.add(lockName)) {
                    this.pendingQueue.addLast(lockName);
                }
            }
        }
        return true;
    }

    public final void removeLock(String addr) {
        // Clears only the count and the code; the lock's queue and pendingSet entries are left to
        // the caller, and the saved file is not rewritten.
        synchronized (this.countLock) {
            this.offlineCounts.remove(addr);
            this.verifyCodes.remove(addr);
        }
    }

    public final void verifyNextLock() {
        if (!this.loaded) {
            loadLocalLocks();
        }

        String addr;
        synchronized (this.queueLock) {
            // pendingSet keeps the address while it is out of the queue, so requeueing it below
            // needs no set update and other callers cannot queue it a second time meanwhile.
            addr = this.pendingQueue.pollFirst();
        }
        if (addr == null) {
            return;
        }

        String lockCode;
        synchronized (this.countLock) {
            lockCode = this.verifyCodes.get(addr);
        }
        if ((lockCode != null) && !"".equals(lockCode)) {
            // The server check runs outside both locks.
            VerifyGuestEkeyResponse response = (VerifyGuestEkeyResponse) new HttpTask(new VerifyCodeRequest(addr, lockCode)).execute();
            // No response puts the lock back at the tail for a later call.
            if (response == null) {
                Log.w(CLASS_NAME, "No Guest ekey response, " + this);
                synchronized (this.queueLock) {
                    this.pendingQueue.addLast(addr);
                }
            } else {
                int status = response.ack;
                // An expired key and an ack of 0 both end tracking of the lock; any other ack
                // requeues it at the tail.
                if (status == HttpResponseCodes.CODE_EKEY_EXPIRED) {
                    Log.e(CLASS_NAME, "Guest key is expired, " + this);
                    String format = String.format(LockStrings.getMessage("LockExpired"), addr);
                    UnlockStatusManager.instance.validateString(format);
                    removeLock(addr);

                    synchronized (this.queueLock) {
                        this.pendingSet.remove(addr);
                    }
                } else {
                    if (status == 0) {
                        removeLock(addr);
                        synchronized (this.queueLock) {
                            this.pendingSet.remove(addr);
                        }
                    } else {
                        Log.e(CLASS_NAME, "Errors when retriving guest key: " + response.msg + ", " + this);
                        synchronized (this.queueLock) {
                            this.pendingQueue.addLast(addr);
                        }
                    }
                }
            }
        } else {
            // A lock with no code is dropped from the queue and from pendingSet, so
            // queueOfflineLock can queue it again.
            Log.e(CLASS_NAME, "No info for verifying offline locks: " + addr);
            synchronized (this.queueLock) {
                this.pendingSet.remove(addr);
            }
        }
    }

    public final boolean queueOfflineLock(String addr) {
        if (!this.loaded) {
            loadLocalLocks();
        }

        // Only locks with a positive stored count can be queued, and true is returned even when
        // the lock was already pending.
        synchronized (this.countLock) {
            Integer count = this.offlineCounts.get(addr);
            if (count == null) {
                return false;
            }
            if (count <= 0) {
                return false;
            }
        }

        synchronized (this.queueLock) {
            if (!this.pendingSet.contains(addr)) {
                this.pendingQueue.addLast(addr);
                this.pendingSet.add(addr);
            }
        }

        return true;
    }
}
