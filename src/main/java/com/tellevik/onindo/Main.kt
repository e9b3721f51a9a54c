/*
 * Holds the SDK instance and its setup. init checks the context, records the package name and
 * config, and asks the server whether the app id is whitelisted. Only on success does it build the
 * instance once, wrap it in a Device and start OnindoInitializer on the given scope. The lifecycle
 * hooks start or wake the UART task and scan managers and keep a shared resumed-screen counter
 * under its lock. packageName() and config() assert non-null, so they need a prior init.
 */
package com.tellevik.onindo

import android.app.Application
import android.content.Context
import app.api.ApiCallback
import app.api.ApiRepository
import com.tellevik.onindo.model.ResponseBody
import com.tellevik.onindo.model.Whitelist
import com.tellevik.onindo.model.app.OnindoConfig
import app.callback.AppIdEncoder
import app.entry.RequestResultModel
import app.lock.OnindoInitializer
import app.messages.ErrorMessages
import com.tellevik.onindo.common.configs.OnindoApp
import app.init.LockTaskManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response
import unnamed.DeviceManager
import unnamed.LogUtil
import unnamed.SdkInstance
import unnamed.UartLockScanManager
import unnamed.UartLockTaskManager
import unnamed.UnlockStatusManager

open class Main<T : Any, A>(creator: (A) -> T) {

    /**
     * Set to null after the first creation, so the constructor reference runs at most once.
     */
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null;


    private var packageName: String? = null

    internal fun packageName() = packageName!!

    private var config: OnindoConfig? = null
    private var mainScope: CoroutineScope? = null

    internal fun config() = config!!

    open var device: Device = Device(null, null);


    open fun init(
        context: A,
        mainScope: CoroutineScope,
        config: OnindoConfig,
        callback: (Boolean, Int, String) -> Unit
    ) {

        // A is generic, so the Context requirement is checked at runtime. Any other type fails
        // with status 101 before anything is stored.
        if (context !is Context) {
            callback(
                false, 101,
                ErrorMessages.statusMessages[101]!!
            )
            return
        }

        // Must be set before whitelist, which passes packageName to the request with a non-null
        // assertion.
        packageName = context.packageName
        this.config = config

       whitelist(config.appId, object : (RequestResultModel<Whitelist>) -> Unit {
            override fun invoke(it: RequestResultModel<Whitelist>) {
                // A failed check leaves any existing instance in place but drops the config, so
                // config() throws until a later init succeeds.
                if (!it.success) {
                    this@Main.config = null
                    callback(
                        false, it.code ?: 0,
                        it.message ?: ""
                    )
                    return
                }


                // On a repeat init, the existing instance gets a fresh Device bound to the scope
                // stored at first creation, not the scope passed now.
                instance?.let {
                    device = Device(it, this@Main.mainScope)
                }

                // The instance is created only once; later calls keep the existing one
                synchronized(this@Main) {
                    val existing = instance
                    if (existing != null) {
                        instance = existing
                        return@synchronized
                    }
                    val created = creator!!.invoke(context)
                    instance = created
                    creator = null
                    this@Main.mainScope = mainScope

                    device = Device(instance, this@Main.mainScope)

                    instance = created
                }

                // Reports status 104 if no instance exists after the creation step.
                if (instance == null) {
                    callback(
                        false, 104, ErrorMessages.statusMessages[104]!!
                    )
                    return
                }

                // Initialization runs on the caller's scope and reports straight to the caller's
                // callback. This also happens on repeat inits.
                mainScope.launch {

                    OnindoInitializer.initialize(callback)
                }


            }
        })

    }


    private fun whitelist(appId: String, callback: (RequestResultModel<Whitelist>) -> Unit) {
        ApiRepository.execute(
            ApiRepository.api.checkWhitelist(
                AppIdEncoder.encode(appId),
                packageName!!
            )!!,
            WhitelistCallback(callback)
        )
    }

    /**
     * Every onResponse is reported as success, with the body's data possibly null. onFailure maps
     * to status 102 and carries the failure message.
     */
    class WhitelistCallback(val callback: (RequestResultModel<Whitelist>) -> Unit) :
        ApiCallback<Whitelist> {
        override fun onResponse(response: Response<ResponseBody<Whitelist>>) {
            callback.invoke(
                RequestResultModel(
                    true,
                    null,
                    response.body()?.data,
                    null
                )
            )
        }

        override fun onFailure(message: String) {
            callback.invoke(
                RequestResultModel(
                    false,
                    102,
                    null,
                    message
                )
            )
        }
    }


    /**
     * Only when OnindoApp.lockTaskManager is set, the first resume creates the UART task and scan
     * managers, and later resumes wake the existing ones.
     */
    open fun onResume(context: Context) {


        if (OnindoApp.lockTaskManager != null) {
            LogUtil.logInfo("h", "Starting UartLockTaskService...")

            val taskManager = LockTaskManager.taskManager
            if (taskManager == null) {
                LockTaskManager.taskManager = UartLockTaskManager(context)
            } else {
                taskManager.notifyWaiters()
            }
            LogUtil.logInfo("h", "Starting uartLockScanManager...")

            val scanManager = LockTaskManager.scanManager
            if (scanManager == null) {
                LockTaskManager.scanManager = UartLockScanManager(context)
            } else {
                scanManager.wakeScanTask()
            }
        }
        // Counts resumed screens; onPause counts down again
        val statusManager = UnlockStatusManager.instance
        // A null count starts at 0, so the first resume gives 1. Two resumes and one pause leave
        // 1.
        synchronized(statusManager.lock) {
            if (statusManager.unlockState == null) {
                statusManager.unlockState = 0
            }
            statusManager.unlockState = statusManager.unlockState + 1
        }
    }

    open fun onPause() {
        val statusManager = UnlockStatusManager.instance
        synchronized(statusManager.lock) {
            // Decrements under the same lock as onResume, so concurrent resume and pause calls
            // cannot lose an update.
            statusManager.unlockState = statusManager.unlockState - 1
        }
    }

    open fun onDestroy() {
        if (OnindoApp.lockTaskManager != null) {
            val application = SdkInstance.getInstance().application
            if (application != null) {

                // Replaces the device lists with three empty lists. This runs only when the SDK
                // instance has an application.
                DeviceManager.instance.setDevices(
                    application,
                    ArrayList<Any>(),
                    ArrayList<Any>(),
                    ArrayList<Any>()
                )
                // The listener is cleared while holding dispatchLock, so code synchronized on that
                // lock never sees it change mid-way.
                synchronized(UartLockScanManager.dispatchLock) {
                    UartLockScanManager.scanListener = null
                }
            }
        }
    }

    open fun registerApplication(application: Application) {
        // Starting the BLE service is delegated to LockTaskManager and does not check whether init
        // has run.
        LockTaskManager.startBleService(application)
    }

}
