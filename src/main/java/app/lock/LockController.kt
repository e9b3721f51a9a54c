/*
 * LockController drives scanning, activating, registering and resetting lock and gateway devices
 * through one SDK session kept in lastResult. Each public entry point fills lastResult lazily from
 * OnindoInitializer.fetchInstance; an Int there is reported as an error code through the callback
 * and then cleared, so the next call tries initialization again. scanDevices fills
 * Device.unactivated, which activate searches by name before it runs the activation task, checks
 * the result and hands the activated device to registerDevice. resetDevice parses a device from a
 * name and key, registers it, then runs the reset task. Outcomes reach callers as numeric codes
 * looked up in ErrorMessages.statusMessages, and activeDevice, guarded by lock, lets only one
 * activation run at a time.
 */
package app.lock

import android.util.Log
import app.entry.DeviceModel
import app.entry.DeviceResultModel
import app.entry.DeviceType
import app.entry.ResultModel
import app.init.DeviceResultListener
import app.init.LockTaskManager
import app.messages.ErrorMessages
import com.tellevik.onindo.Device
import com.tellevik.onindo.Onindo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import model.ActivatedDevice
import model.ActivatedDeviceEncrypted
import model.ActivatedDevicePlain
import model.DeviceRegistration
import unnamed.ActivityHolder
import unnamed.BasePacket
import unnamed.DeviceManager
import unnamed.KeyedRequest
import unnamed.LockManager
import unnamed.SdkInstance
import unnamed.UartLockScanManager

/**
 * A singleton object, so lastResult, activeDevice and the registerDevices lambda are shared by
 * every caller in the process.
 */
object LockController {
    /**
     * Queues the activation on the IO dispatcher inside a child async and returns the Boolean that
     * addActivateTask gives back; the device result comes later through the callback into result.
     */
    private suspend fun CoroutineScope.activateTask(
        registration: DeviceRegistration,
        result: Ref.ObjectRef<DeviceResultModel>
    ): Boolean {
        val activation = async {
            withContext(Dispatchers.IO) {
                (lastResult as LockTaskManager).addActivateTask(registration) { code: Int, detail: Int, message: String, activated: ActivatedDevice?, unactivated: DeviceRegistration? ->
                    Log.e("Response","$code, $detail, $message, $registration")
                    // Writing into the shared ObjectRef is how the callback's result reaches
                    // runActivateTask, which keeps waiting while element is still null.
                    result.element = DeviceResultModel(code, detail, message, activated, unactivated)
                }
            }
        }
        return  activation.await()
    }

    // Yields false, without registering anything, on a repeated device name or a device that is not cached.
    private var registerDevices = { activatedDeviceList:java.util.ArrayList<ActivatedDevice> ->
        var registered = false
        val wrapper = object: DeviceResultListener {
            // Both results are ignored; the listener only exists to be wrapped in ActivityHolder
            // and installed as the scan listener.
            override fun onLockResult(lock: ActivatedDeviceEncrypted) {}

            override fun onGatewayResult(gateway: ActivatedDevicePlain) {}

        }
        with(lastResult as LockTaskManager) {
            // With no application context nothing is registered and the lambda yields false.
            val context = SdkInstance.getInstance().application
            if (context != null) {
                val aliases = HashSet<String>()
                for (lock in activatedDeviceList) {
                    // Example: names ["A", "B", "A"] leave the loop at the third entry, before any
                    // cache lookup, so registered stays false.
                    if (aliases.contains(lock.deviceName)) return@with
                    aliases.add(lock.deviceName)
                }

                val devices = ArrayList<BasePacket>()
                val wrappers = ArrayList<BasePacket>()
                val oldDevices = ArrayList<KeyedRequest>()

                for (device in activatedDeviceList) {
                    // A single device missing from the cache aborts the whole batch, so setDevices
                    // receives either every cached device or is never called.
                    val candidate = LockManager.getInstance().getCachedLock(device)
                    if (candidate !== null) {
                        // A cached entry that is both a BasePacket and a KeyedRequest lands in
                        // both lists; one that is neither is skipped but does not abort the batch.
                        if (candidate is BasePacket) {
                            devices.add(candidate)
                        }
                        if (candidate is KeyedRequest) {
                            oldDevices.add(candidate)
                        }
                    } else {
                        return@with
                    }
                }

                DeviceManager.instance.setDevices(context, devices, wrappers, oldDevices)

                val activity = ActivityHolder(wrapper)
                synchronized(UartLockScanManager.dispatchLock) {
                    UartLockScanManager.scanListener = activity
                }

                // Set only after setDevices and the listener swap have both finished, which makes
                // it the lambda's result.
                registered = true
            }
        }
        registered
    }

    private suspend fun CoroutineScope.configFetchTask()  = async {
        OnindoInitializer.fetchInstance()
    }.await()

    private suspend fun CoroutineScope.serviceStartTask() = async {
        OnindoInitializer.fetchInstance()
    }.await()

    /**
     * Runs registerDevice on the IO dispatcher and copies its callback code and message into the
     * given refs; the value is registerDevice's Boolean.
     */
    private suspend fun registerDeviceDispatch(device: Ref.ObjectRef<ActivatedDevice>,
                                            type: DeviceType,
                                            code: Ref.ObjectRef<Int>,
                                            message: Ref.ObjectRef<String>) = withContext(Dispatchers.IO) {
                                                registerDevice(device.element, type) { resultCode, resultMessage ->
                                                    code.element = resultCode
                                                    message.element = resultMessage
                                                }
    }

    /**
     * Wraps runResetTask: invoke starts an async child of the given scope and awaits it, so the
     * caller suspends until the reset map returns from the IO dispatcher.
     */
    class ResetTaskAsync(private val device: ActivatedDevice) {
        suspend operator fun invoke(scope: CoroutineScope) = scope.async { ioDispatch() }.await()

        private suspend fun ioDispatch() = withContext(Dispatchers.IO) { ioCallWork() }

        private suspend fun ioCallWork() = runResetTask(device)
    }

    /**
     * Same async-and-await pattern around registerDeviceDispatch; the caller reads code and
     * message from the refs once invoke returns.
     */
    class RegisterDeviceAsync constructor(
        var device: Ref.ObjectRef<ActivatedDevice>,
        var type: DeviceType,
        var code: Ref.ObjectRef<Int>,
        var message: Ref.ObjectRef<String>,
    ) {

        suspend operator fun invoke(scope: CoroutineScope) = scope.async { invokeDispatch() }.await()

        private suspend fun invokeDispatch() = registerDeviceDispatch(device, type, code, message)
    }

    /**
     * Reads the verified lock list on the IO dispatcher; the cast of lastResult throws unless the
     * session has been set to a LockTaskManager.
     */
    class ListLocksAsync {
        suspend operator fun invoke(scope: CoroutineScope) = scope.async { invokeDispatch() }.await()

        private suspend fun invokeDispatch() = withContext(Dispatchers.IO) { invokeWork() }

        // The SDK instance has to be set before the lock list can be read
        private fun invokeWork() =
            (lastResult as LockTaskManager).let { LockManager.getInstance().findLockOfVerifiedClientVersion() }
    }

    /**
     * Calls fetchInstance in an async child and returns its value without storing it in
     * lastResult.
     */
    class RequestAsync {
        suspend operator fun invoke(scope: CoroutineScope) = scope.async { invokeWork() }.await()

        private suspend fun invokeWork() = OnindoInitializer.fetchInstance()
    }

    // Holds the SDK session once initialized, or an error code if initialization failed.
    var lastResult: Any? = null

    // Device currently being processed by activate; non-null means busy.
    private var activeDevice: DeviceRegistration? = null
    /**
     * Monitor guarding activeDevice only; lastResult is read and written without it.
     */
    private val lock = Any()

    /**
     * Returns {"code", "msg"} with no "success" key when initialization failed, otherwise
     * {"success", "result"}; "result" is present only when the job reported success.
     */
    private suspend fun runResetTask(device: ActivatedDevice): Map<String, *> {
        val result = Ref.ObjectRef<DeviceResultModel>()
        if (lastResult == null) {
            lastResult = coroutineScope {
                OnindoInitializer.fetchInstance()
            }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            // Clearing the error lets the next call retry initialization instead of reporting the
            // same code forever.
            lastResult = null
            return mapOf("code" to code, "msg" to ErrorMessages.statusMessages[code]!!)
        } else {
            val success = coroutineScope {
                ResetTaskJob(device, result).run(this)
            }
            // The connection reports its result through the callback; wait for it.
            while (result.element == null) {
                // Checks every 100 ms until the callback has set element, whether or not the job
                // itself succeeded.
                delay(100)
            }
            if (success) {
                return mapOf("success" to true, "result" to result.element)
            }
        }
        return mapOf("success" to false)
    }

    /**
     * Returns true only when registerDevices accepted the device; onResult is called exactly once,
     * with the initialization error code, 209 or 208, unless a cast throws first.
     */
    suspend fun registerDevice(device: Any?, type: DeviceType, onResult: (Int, String) -> Unit): Boolean {
        if (lastResult == null) {
            lastResult = coroutineScope { OnindoInitializer.fetchInstance() }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            lastResult = null
            onResult(code, ErrorMessages.statusMessages[code]!!)
            return false
        }

        val data: ArrayList<ActivatedDevice> = arrayListOf()
        when (type) {
            // Gateways are cast to ActivatedDevicePlain first; any other type must already be an
            // ActivatedDevice, otherwise the cast throws.
            DeviceType.GATEWAY -> data.add(device as ActivatedDevicePlain)
            else -> data.add(device as ActivatedDevice)
        }
        // The lambda reads the lock cache and hands devices to DeviceManager, so it runs on the IO
        // dispatcher.
        val success = withContext(Dispatchers.IO) {
            registerDevices(data)
        }
        if (!success) {
            // A duplicate name, an uncached device or a missing context all end here as 209.
            val code = 209;
            onResult(code, ErrorMessages.statusMessages[code]!!)
        } else {
            // 208 is reported only after setDevices and the listener swap have completed.
            val code = 208;
            onResult(code, ErrorMessages.statusMessages[code]!!)
        }

        return success
    }

    /**
     * Reports through onResult the names of unactivated devices and keeps the full registrations
     * in Device.unactivated for activate.
     */
    suspend fun scanDevices(onResult: (success: Boolean, code: Int, msg: String, data: ArrayList<String>) -> Unit): Boolean {
        // Cleared before the scan so activate cannot match devices from an earlier scan. On
        // failure the list stays empty.
        Device.unactivated.clear()
        val data: ArrayList<String> = arrayListOf()
        if (lastResult == null) {
            lastResult = coroutineScope { OnindoInitializer.fetchInstance() }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            lastResult = null
            onResult(false, code, ErrorMessages.statusMessages[code]!!, data)
            return false
        }

        // A null list means the lookup failed and is reported as 201; an empty list still counts
        // as success.
        val registrations: List<DeviceRegistration>? = coroutineScope { ListLocksAsync()(this) }
        return if (registrations !== null) {
            // Example: registrations named "L1" and "L2" give data ["L1", "L2"] and onResult(true,
            // 200, ...).
            Device.unactivated.addAll(registrations)
            for (i in registrations.indices) {
                data.add(registrations[i].deviceName)
            }
            onResult(true, 200, ErrorMessages.statusMessages[200]!!, data)
            true;
        } else {
            onResult(false, 201, ErrorMessages.statusMessages[201]!!, data)
            false;
        }
    }

    /**
     * Returns true only when the activation task, the device result check and registerDevice all
     * succeed; every failure reports a distinct code through onResult.
     */
    suspend fun activate(name: String, onResult: (Boolean, Int, String) -> Unit): Boolean {
        var device: DeviceRegistration? = null;
        // The first registration with a matching name wins if several share it.
        for (candidate in Device.unactivated) {
            if (candidate.deviceName == name) {
                device = candidate;
                break;
            }
        }

        if (device == null) {
            onResult(false, 203, ErrorMessages.statusMessages[203]!!);
            return false;
        }

        // The check and the claim happen under one lock, so a second concurrent call sees the slot
        // taken and gets 204; every normal return below sets activeDevice back to null.
        synchronized(lock) {
            if (activeDevice != null) {
                onResult(false, 204, ErrorMessages.statusMessages[204]!!);
                return false;
            }

            activeDevice = device
        }

        if (lastResult == null) {
            // Unlike the other entry points, fetchInstance is called directly here rather than
            // inside coroutineScope.
            lastResult = OnindoInitializer.fetchInstance()
        };

        if (lastResult is Int) {
            val errorCode = lastResult as Int;
            lastResult = null;
            synchronized(lock) { activeDevice = null; }
            onResult(false, errorCode, ErrorMessages.statusMessages[errorCode]!!);
            return false;
        }

        // The credentials are stored on the session as pending values only when both are
        // non-empty; clearPendingIfMatch is later called with the same username.
        val username = Onindo.config().username;
        val password = Onindo.config().password;
        (lastResult as LockTaskManager).let { session ->
            if (username != null && username != "" && password != null && password != "") {
                session.pendingToken = username;
                session.pendingSecret = password;
            }
        };

        val result = runActivateTask(device);
        if (!(result["success"] as Boolean)) {
            synchronized(lock) { activeDevice = null; }
            (lastResult as LockTaskManager).clearPendingIfMatch(Onindo.config().username)
            onResult(false, 205, ErrorMessages.statusMessages[205]!!);
            return false;
        }

        // A successful task whose callback result is null is reported as 206.
        val deviceResult = result["result"] as DeviceResultModel?
        if (deviceResult == null) {
            synchronized(lock) { activeDevice = null; }
            onResult(false, 206, ErrorMessages.statusMessages[206]!!);
            return false;
        }

        // A nonzero device result code is reported as 207 together with the device's own message.
        val check = checkResult(deviceResult, 207)
        if (!(check["success"] as Boolean)) {
            Log.e("Error", "171, $check, ${deviceResult.code}, ${deviceResult.detail} ${deviceResult.message}")
            synchronized(lock) { activeDevice = null; }
            onResult(false, check["code"] as Int, check["msg"] as String);
            return false;
        }

        // The device type comes from the runtime class here, while resetDevice derives it from the
        // "GW" code prefix.
        val type = if (deviceResult.activatedDevice is ActivatedDevicePlain) DeviceType.GATEWAY else DeviceType.LOCK
        // Filled by registerDevice's callback; the 207 fallbacks below apply only if they were
        // left null.
        var errorCode: Int? = null
        var errorMsg: String? = null
        val registered = registerDevice(deviceResult.activatedDevice as Any, type) { resultCode, msg ->
            errorCode = resultCode
            errorMsg = msg
        }

        (lastResult as LockTaskManager).clearPendingIfMatch(Onindo.config().username)
        // 202 marks a full activation, meaning the device was both activated and registered.
        if (registered) {
            synchronized(lock) { activeDevice = null; }
            onResult(true, 202, ErrorMessages.statusMessages[202]!!);
        } else {
            synchronized(lock) { activeDevice = null; }
            onResult(false, errorCode ?: 207, errorMsg ?: ErrorMessages.statusMessages[207]!!);
            Log.e("Error", "192")
        }

        return registered;
    }

    /**
     * Returns {"code", "msg"} when initialization failed, {"success": false} when the task was not
     * queued, and otherwise {"success": true, "result"} after waiting for the callback.
     */
    suspend fun runActivateTask(registration: DeviceRegistration): Map<String, *> {
        val result = Ref.ObjectRef<DeviceResultModel>();
        if (lastResult == null) {
            lastResult = OnindoInitializer.fetchInstance()
        }

        if (lastResult is Int) {
            val code = lastResult as Int;
            lastResult = null;
            return mapOf("code" to code, "msg" to ErrorMessages.statusMessages[code]!!);
        }

        val success = coroutineScope {
            activateTask(registration, result)
        }

        // A queued task reports its result through the callback; wait for it.
        while (success && result.element == null) {
            delay(100)
        }

        if (!success) {
            return mapOf("success" to false);
        }

        return mapOf("success" to true, "result" to result.element);
    }

    /**
     * Parses the device from model, registers it, runs the reset task and checks its result;
     * success reports 210, and each failing step reports its own code.
     */
    suspend fun resetDevice(model: DeviceModel, onResult: (Boolean, Int, String) -> Unit): Boolean {
        var activatedDevice: ActivatedDevice? = null
        // Throws when key.key is null. Only a parsed Lock or Gateway is accepted; anything
        // else is reported as 211.
        val parsed = ActivatedDevice.create(model.name, model.key.key!!)
        // Only an encrypted lock or a plain gateway is kept; a null or any other parsed type leads
        // to 211.
        if (parsed != null && (parsed is ActivatedDeviceEncrypted || parsed is ActivatedDevicePlain)) {
            activatedDevice = parsed
        }

        if (activatedDevice == null) {
            onResult(false, 211, ErrorMessages.statusMessages[211]!!)
            return false
        }

        if (lastResult == null) {
            lastResult = coroutineScope { OnindoInitializer.fetchInstance() }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            lastResult = null
            onResult(false, code, ErrorMessages.statusMessages[code]!!)
            return false
        }

        var errorCode: Int? = null
        var errorMsg: String? = null
        // Gateway codes start with "GW"; everything else is treated as a lock.
        val type = if (activatedDevice.code.startsWith("GW")) DeviceType.GATEWAY else DeviceType.LOCK
        // The device goes through registerDevice before runResetTask, and 212 is used when the
        // callback gives no code.
        val added = coroutineScope {
            registerDevice(activatedDevice, type) { resultCode, msg ->
                errorCode = resultCode
                errorMsg = msg
            }
        }

        if (!added) {
            onResult(false, errorCode ?: 212, errorMsg ?: ErrorMessages.statusMessages[212]!!)
            return false
        }

        // Reached only after registration succeeded, so the session in lastResult is already
        // initialized when the reset runs.
        val response = coroutineScope { runResetTask(activatedDevice!!) }
        if (!(response["success"] as Boolean)) {
            onResult(false, 205, ErrorMessages.statusMessages[205]!!)
            return false
        }

        val deviceResult = response["result"] as DeviceResultModel?
        if (deviceResult == null) {
            onResult(false, 206, ErrorMessages.statusMessages[206]!!)
            return false
        }

        // A nonzero device result code is reported as 212 with the device message appended.
        val check = checkResult(deviceResult, 212)
        if (!(check["success"] as Boolean)) {
            onResult(false, check["code"] as Int, check["msg"] as String)
            return false
        } else {
            onResult(true, 210, ErrorMessages.statusMessages[210]!!)
            return true
        }
    }

    /**
     * The code argument is the one reported on failure, not the device's own code. Example: code
     * 212 with message "busy" gives ErrorMessages.statusMessages[212] + "\nbusy".
     */
    fun checkResult(result: ResultModel, code: Int): Map<String, *> {
        // A missing result code counts as a failure.
        if ((result.code ?: -2) != 0) {
            // A null message is reported as "Unknown Error" in the combined text.
            val message = result.message ?: "Unknown Error"
            return mapOf("success" to false, "code" to code, "msg" to ErrorMessages.statusMessages[code]!! + "\n" + message)
        }
        // The success map carries no code or msg; callers read those keys only when success is
        // false.
        return mapOf("success" to true)
    }
}

/**
 * A function object that fits the (Int, String) -> Unit callback of registerDevice and stores both
 * values in the refs, so the caller can read them after the call returns.
 */
class CodeMessageCapture(private val codeRef: Ref.ObjectRef<Int>,
                                private val messageRef: Ref.ObjectRef<String>) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        codeRef.element = code
        messageRef.element = message
    }
}
