/*
 * Configures a device's network with an SSID and password on an IO thread and hands the outcome
 * back through a shared reference. run starts an async child of the caller's scope, which switches
 * to Dispatchers.IO and there asks the LockTaskManager held in InstructionSyncer.initResult to
 * take the task through addApConfigTask. The Boolean returned is only what addApConfigTask
 * reports. The result model lands in resultRef when the task manager invokes the callback, which
 * may be after run returns.
 */
package app.lock

import app.entry.GatewayResultModel
import app.init.LockTaskManager
import model.ActivatedDevicePlain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ConfigNetworkJob(
    private val device: ActivatedDevicePlain,
    private val ssid: String,
    private val password: String,
    private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<GatewayResultModel>,
) {
    suspend fun run(scope: CoroutineScope): Boolean = scope.async { ConfigNetworkDispatch(device, ssid, password, resultRef).run() }.await()

    private class ConfigNetworkDispatch(
        private val device: ActivatedDevicePlain,
        private val ssid: String,
        private val password: String,
        private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<GatewayResultModel>,
    ) {
        // The task call runs on the IO dispatcher rather than on whatever dispatcher the caller's
        // scope uses.
        suspend fun run(): Boolean = withContext(Dispatchers.IO) {
            ConfigNetworkWork(device, ssid, password, resultRef).run()
        }
    }

    private class ConfigNetworkWork(
        private val device: ActivatedDevicePlain,
        private val ssid: String,
        private val password: String,
        private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<GatewayResultModel>,
    ) {
        fun run(): Boolean {
            // Throws ClassCastException if initResult is not a LockTaskManager.
            val handler = InstructionSyncer.initResult as LockTaskManager
            return handler.addApConfigTask(device, ssid, password) { code, detail, message, gateway ->
                storeResult(resultRef, code, detail, message, gateway)
            }
        }

        companion object {
            /**
             * Replaces ref.element on each callback, so if the callback fires more than once only
             * the last outcome is kept.
             */
            fun storeResult(
                ref: kotlin.jvm.internal.Ref.ObjectRef<GatewayResultModel>,
                code: Int,
                detail: Int,
                message: String,
                gateway: ActivatedDevicePlain,
            ) {
                ref.element = GatewayResultModel(code, detail, message, gateway)
            }
        }
    }
}
