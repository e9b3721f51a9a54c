/*
 * Initializes the lock SDK for the configured app, first from a saved instance file and otherwise
 * through online activation. initialize reads and checks the six-line instance file on the IO
 * dispatcher; if every check passes, it sets global SDK settings, saves login info in the Session,
 * starts or wakes the shared task and scan managers, and starts two worker threads owned by a new
 * LockTaskManager. If that path returns null, initialize calls authenticate, which queues an
 * ActivationTask and polls until its listener delivers an InitResult. A successful manager is
 * stored in OnindoApp.lockTaskManager, which fetchInstance reads; the callback receives a flag, a
 * status code and a message.
 */
package app.lock

import android.util.Log
import app.messages.ErrorMessages
import app.init.InitResult
import app.init.InitException
import app.init.LockTaskManager
import app.init.TaskResultListener
import unnamed.ActivationTask
import unnamed.ApiProviderHolder
import unnamed.BackgroundExecutor
import unnamed.HttpResponseCodes
import unnamed.LocalLoginInfoStore
import unnamed.LockManager
import unnamed.BackgroundWorker
import unnamed.SystemMonitorThread
import unnamed.LogUtil
import unnamed.SdkInstance
import unnamed.ServerApiRegistry
import unnamed.Session
import unnamed.UartLockScanManager
import unnamed.UartLockTaskManager
import unnamed.VersionInfo
import com.tellevik.onindo.Onindo
import com.tellevik.onindo.common.configs.OnindoApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object OnindoInitializer {

    /**
     * Returns true only on the two paths that store a LockTaskManager and pass code 100 to
     * MapFunctionInvoker. An exception other than InitException from the file path sends code 105
     * plus the exception message to the callback and returns false. In the fallback, activation
     * result codes 1 and 2 map to 107 and 108, and any other code maps to 106. A failed activation
     * queue maps to 109.
     */
    suspend fun initialize(callback: (Boolean, Int, String) -> Unit): Boolean {
        val instance = try {
            coroutineScope {
                async {
                    // The nullable result type lets null mean that no usable saved instance
                    // exists, which sends control to the authenticate fallback.
                    withContext<LockTaskManager?>(Dispatchers.IO) {
                        val appId = Onindo.config().appId
                        try {
                            val context = SdkInstance.getInstance().application
                                ?: throw InitException("No application info.")
                            if (appId == null || "" == appId) {
                                throw InitException("No application id info.")
                            }
                            // Reads the instance file while holding a lock on the same string that
                            // names the file.
                            val content = synchronized("CORE.ULOCKAPI.INSTANCE.") {
                                LocalLoginInfoStore.readFile(context, "CORE.ULOCKAPI.INSTANCE.")
                            }
                            // A missing or empty file is not an error here: null sends control to
                            // online activation.
                            if (content == null || "" == content) {
                                Log.w("h", "No instance file info.")
                                return@withContext null
                            }
                            // Lines: package, app id, key, access token, token expiry, test mode
                            val parts = content.split(Regex("\n")).dropLastWhile { it.isEmpty() }
                            if (parts.size != 6) {
                                throw InitException("Wrong file info.")
                            }
                            val packageName = parts[0]
                            if (packageName.isEmpty()) {
                                throw InitException("No loaded application package info.")
                            }
                            // The saved package and app id must match the running app and the
                            // current config. A mismatch throws InitException, which leads to the
                            // fallback rather than code 105.
                            if (packageName != context.packageName) {
                                throw InitException("Different application package info.")
                            }
                            val loadedAppId = parts[1]
                            if (loadedAppId.isEmpty()) {
                                throw InitException("No loaded application id info.")
                            }
                            if (loadedAppId != appId) {
                                throw InitException("Different application id info.")
                            }
                            val key = parts[2]
                            if (key.isEmpty()) {
                                throw InitException("No key info.")
                            }
                            val accessToken = parts[3]
                            if (accessToken.isEmpty()) {
                                throw InitException("No access token info.")
                            }
                            val expires = parts[4]
                            if (expires.isEmpty()) {
                                throw InitException("No access token expires info.")
                            }
                            val expiresAt: Long? = try {
                                expires.toLong()
                            } catch (e: Exception) {
                                null
                            }
                            if (expiresAt == null) {
                                throw InitException("Wrong access token expires info.")
                            }
                            // expiresAt is compared with System.currentTimeMillis(), so it is read
                            // as epoch milliseconds. With expiresAt 5000 and a current time of
                            // 6000, the token counts as expired and the saved file is ignored.
                            if (System.currentTimeMillis() >= expiresAt) {
                                throw InitException("Already expires, please initialize again.")
                            }
                            val testMode = parts[5]
                            if (testMode.isEmpty()) {
                                throw InitException("no test mode info.")
                            }
                            val isTestMode: Boolean? = try {
                                // String.toBoolean returns true only for "true" in any letter
                                // case. Any other non-empty text, such as "no", gives false, and
                                // loading continues.
                                testMode.toBoolean()
                            } catch (e: Exception) {
                                null
                            }
                            if (isTestMode == null) {
                                throw InitException("Failed to load instance: wrong test mode info.")
                            }
                            if (isTestMode) {
                                throw InitException("Different test mode info.")
                            }
                            // Makes sure a Session login store exists before Session.getInstance
                            // and saveLoginInfo run below.
                            if (Session.loginStore == null) {
                                Session.loginStore = Session()
                            }
                            // Sets process-wide SDK settings and installs a new ServerApiRegistry
                            // as the API provider. authenticate repeats the same sequence, so both
                            // paths leave these globals in the same state.
                            LogUtil.debugEnabled = false
                            VersionInfo.channel = "ulocksdk"
                            HttpResponseCodes.setUseOldVersionCodes()
                            VersionInfo.version = "4.00"
                            ApiProviderHolder.INSTANCE.apiProvider = ServerApiRegistry() // Inisialisasi API Provider
                            val manager = LockTaskManager()
                            manager.packageName = packageName
                            val session = Session.getInstance()
                            val loadedPackage = manager.packageName
                            session.saveLoginInfo(context, loadedPackage, loadedPackage, loadedPackage, appId, key, accessToken)
                            LogUtil.logInfo("h", "Starting UartLockTaskService...")
                            // The task and scan managers are static on LockTaskManager. They are
                            // created once, and a later initialization reuses them by calling
                            // notifyWaiters or wakeScanTask instead of replacing them.
                            val taskService = LockTaskManager.taskManager
                            if (taskService == null) {
                                LockTaskManager.taskManager = UartLockTaskManager(context)
                            } else {
                                taskService.notifyWaiters()
                            }
                            LogUtil.logInfo("h", "Starting uartLockScanManager...")
                            val scanManager = LockTaskManager.scanManager
                            if (scanManager == null) {
                                LockTaskManager.scanManager = UartLockScanManager(context)
                            } else {
                                scanManager.wakeScanTask()
                            }
                            // Each successful file load starts a new BackgroundWorker and
                            // SystemMonitorThread and keeps them on the returned manager.
                            val taskThread = BackgroundWorker(context)
                            manager.taskThread = taskThread
                            taskThread.start()
                            val scanThread = SystemMonitorThread(context)
                            manager.scanThread = scanThread
                            scanThread.start()
                            manager
                        } catch (e: InitException) {
                            e.printStackTrace()
                            Log.w("h", e.message.toString())
                            null
                        }
                    }
                }.await()
            }
        } catch (e: Exception) {
            callback(false, 105, ErrorMessages.statusMessages[105]!! + "\n" + e.message)
            return false
        }
        if (instance != null){
            OnindoApp.lockTaskManager = instance
            return MapFunctionInvoker.invokeWithMapValue(100, ErrorMessages.statusMessages, callback, true, 100, true)
        }
        else{
            // appId is read again from config because the earlier value was local to the IO block.
            // It may be null, and authenticate receives it as is.
            val appId = Onindo.config().appId

            val map = authenticate(appId)

            Log.e("Module Onindo : ", Onindo.config().appId.toString())

            // The casts rely on authenticate always putting a Boolean under "success" and an
            // InitResult or null under "result".
            val success = map["success"] as Boolean
            Log.e("Module Onindo : ", "$success")

            val result = map["result"] as InitResult?
            if (success){
                if (result == null){
                    Log.e("Module Onindo : ", "null")
                    return MapFunctionInvoker.invokeWithMapValue(106, ErrorMessages.statusMessages, callback, false, 106, false)
                }
                else{
                    when (result.code) {
                        1 -> {
                            callback(false, 107, ErrorMessages.statusMessages[107]!! + "\n" + result.message)
                            return false
                        }
                        2 -> {
                            callback(false, 108, ErrorMessages.statusMessages[108]!! + "\n" + result.message)
                            return false
                        }
                        0 -> {
                            // A result code of 0 means the activation result carries the manager
                            // in data, which is stored the same way as a manager loaded from the
                            // file.
                            OnindoApp.lockTaskManager = result.data as LockTaskManager
                            return MapFunctionInvoker.invokeWithMapValue(100, ErrorMessages.statusMessages, callback, true, 100, true)
                        }
                        else ->{
                            return MapFunctionInvoker.invokeWithMapValue(106, ErrorMessages.statusMessages, callback, false, 106, false)
                        }
                    }
                }
            }
            else{
                return MapFunctionInvoker.invokeWithMapValue(109, ErrorMessages.statusMessages, callback, false, 109, false)
            }
        }
    }

    /**
     * The return type is Any because the result is either the stored LockTaskManager or the Int
     * 110 when none has been stored yet.
     */
    suspend fun fetchInstance(): Any {
        val instance = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    OnindoApp.lockTaskManager
                }
            }.await()
        }
        return instance ?: 110
    }

    /**
     * Starts device activation in the background and waits for its result. "success" is true only
     * when an Android id was found and the ActivationTask was queued. "result" holds whatever
     * InitResult the listener delivered, and it stays null when nothing was queued.
     */
    suspend fun authenticate(appId: String?): Map<String, Any?> {
        var result: InitResult? = null
        val success = coroutineScope {
            val task = async {
                withContext(Dispatchers.IO) {
                    var success = false
                    // The listener is handed to LocalLoginInfoStore, and setting result here is
                    // what ends the polling loop below.
                    val listener = TaskResultListener { r ->
                        // Mengolah hasil tugas
                        result = r

                    }
                    // A missing application throws InitException out of authenticate. initialize
                    // does not catch it on this path.
                    val app = SdkInstance.getInstance().application
                        ?: throw InitException("No application info.")

                    if (Session.loginStore == null) {
                        Session.loginStore = Session()
                    }
                    LogUtil.debugEnabled = false
                    VersionInfo.channel = "ulocksdk"

                    HttpResponseCodes.setUseOldVersionCodes()

                    VersionInfo.version = "4.00"
                    ApiProviderHolder.INSTANCE.apiProvider = ServerApiRegistry() // Inisialisasi API Provider

                    val loginStore = LocalLoginInfoStore(listener, app, appId)

                    val lockManager = LockManager.getInstance()
                    val id = lockManager.getAndroidId(app)
                    // Without an Android id, nothing is queued, success stays false, and the
                    // caller gets "success" false with a null result.
                    if (id != null) {
                        BackgroundExecutor.getInstance().executor.execute(
                            ActivationTask(app, appId, id, loginStore)
                        )
                        success = true
                    }

                    success
                }
            }

            val queued = task.await()
            // Wait until the listener has delivered a result, if the activation task was queued
            while (queued && result == null) {
                delay(100)
            }

            queued
        }

        return if (success) {
            mapOf(
                "success" to true,
                "result" to result
            )
        } else {
            mapOf(
                "success" to false,
                "result" to result
            )
        }
    }
}
