/*
 * run starts an async child of the given scope, which moves to Dispatchers.IO and builds the reset
 * there. The work takes the LockTaskManager from LockController.lastResult and the Application
 * from SdkInstance. It then wraps a ResetLockTask for the cached lock with result and error
 * callbacks that feed a ResultForwarder around an ActivateTaskCallback. That callback writes a
 * DeviceResultModel into resultRef, so the Boolean only says whether DeviceTaskList accepted the
 * task.
 */
package app.lock

import app.entry.DeviceResultModel
import app.init.ActivateTaskCallback
import app.init.LockTaskManager
import model.ActivatedDevice
import model.DeviceRegistration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import unnamed.DeviceTaskList
import unnamed.LockCallbackDispatcher
import unnamed.GatewayActivateTask
import unnamed.GatewayOperationCallback
import unnamed.LockManager
import unnamed.ResetLockTask
import unnamed.ResultForwarder
import unnamed.BleTask
import unnamed.SdkInstance

/**
 * Runs one lock-reset task against the cached device and reports its outcome through
 * resultRef rather than the return value.
 */
class ResetTaskJob(
    private val device: ActivatedDevice,
    private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<DeviceResultModel>,
) {
    suspend fun run(scope: CoroutineScope): Boolean =
        scope.async { ResetTaskDispatch(device, resultRef).run() }.await()

    private class ResetTaskDispatch(
        private val device: ActivatedDevice,
        private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<DeviceResultModel>,
    ) {
        suspend fun run(): Boolean = withContext(Dispatchers.IO) {
            ResetTaskWork(device, resultRef).run()
        }
    }

    private class ResetTaskWork(
        private val device: ActivatedDevice,
        private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<DeviceResultModel>,
    ) {
        fun run(): Boolean {
            // Throws ClassCastException when lastResult is not a LockTaskManager, before anything
            // is looked up or queued.
            val handler = LockController.lastResult as LockTaskManager
            val originCallback = ActivateTaskCallback { code, detail, message, unactivated, activated ->
                storeResult(resultRef, code, detail, message, unactivated, activated)
            }
            // Stays false when the application is null or no lock is cached for the device; only
            // setLockTask can make it true.
            var result = false
            val app = SdkInstance.getInstance().application
            if (app != null) {
                // With no cached lock for the device nothing is queued and run returns false.
                if (LockManager.getInstance().getCachedResult(device) == null) {
                    val deviceName = device.deviceName
                } else {
                    val activateTask = GatewayActivateTask(app, handler)
                    val forwarder = ResultForwarder(originCallback, device)
                    // The cache is read a second time here, and the cast throws ClassCastException
                    // if the cached value is not an unnamed.LockController.
                    val lock = LockManager.getInstance().getCachedResult(device) as unnamed.LockController
                    val resetTask: BleTask = ResetLockTask(lock)
                    // Both callbacks are set before the task reaches setLockTask, so the task
                    // carries them when it is queued.
                    resetTask.resultCallback = GatewayOperationCallback(activateTask, forwarder, lock)
                    resetTask.errorCallback = LockCallbackDispatcher(activateTask, forwarder)
                    result = DeviceTaskList.instance.setLockTask(activateTask.context, lock, resetTask)
                }
            }
            return result
        }

        companion object {
            fun storeResult(
                ref: kotlin.jvm.internal.Ref.ObjectRef<DeviceResultModel>,
                code: Int,
                detail: Int,
                message: String,
                unactivated: DeviceRegistration?,
                activated: ActivatedDevice,
            ) {
                // The constructor takes activated before unactivated, the reverse of this
                // function's parameter order; unactivated may be null.
                ref.element = DeviceResultModel(code, detail, message, activated, unactivated)
            }
        }
    }
}
