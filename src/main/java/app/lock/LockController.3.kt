package app.lock

import android.util.Log
import com.tellevik.onindo.Device
import com.tellevik.onindo.Onindo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import api.SessionHandle
import app.entry.DeviceModel
import app.entry.DeviceResultModel
import app.entry.DeviceType
import app.entry.ResultModel
import app.callback.ErrorMessages
import model.ActivatedDevice
import model.DeviceRegistration
import model.Gateway
import model.Lock

object LockController {
    // Holds the SDK session once initialized, or an error code if initialization failed.
    private var lastResult: Any? = null

    // Device currently being processed by unlockByCode; non-null means busy.
    private var activeDevice: DeviceRegistration? = null
    private val lock = Any()

    /**
     * Returns either {code, msg} when initialization failed, or {success} plus "result" when the
     * connect call succeeded.
     */
    private suspend fun connectDevice(device: ActivatedDevice): Map<String, *> {
        var result: DeviceResultModel? = null
        if (lastResult == null) {
            lastResult = coroutineScope {
                ApiInitializer.initialize()
            }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            lastResult = null
            // Clearing the stored error code means the next call tries initialization again
            // instead of failing on the old result.
            return mapOf("code" to code, "msg" to ErrorMessages.map[code]!!)
        } else {
            val success = coroutineScope {
                (lastResult as SessionHandle).connect(device) { tmp ->
                    result = tmp
                }
            }
            // The connection reports its result through the callback; wait for it.
            while (result == null) {
                // Polls every 100 ms until the connect callback has stored a result, so the call
                // does not return before the device reports back.
                delay(100)
            }
            if (success) {
                return mapOf("success" to true, "result" to result)
            }
        }
        return mapOf("success" to false)
    }

    suspend fun unlockDevice(device: Any?, type: DeviceType, onResult: (Int, String) -> Unit): Boolean {
        if (lastResult == null) {
            lastResult = coroutineScope { ApiInitializer.initialize() }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            lastResult = null
            onResult(code, ErrorMessages.map[code]!!)
            return false
        }

        val data: ArrayList<ActivatedDevice> = arrayListOf()
        when (type) {
            // Gateways are cast to Gateway first; any other type must already be an
            // ActivatedDevice, otherwise the cast throws.
            DeviceType.GATEWAY -> data.add(device as Gateway)
            else -> data.add(device as ActivatedDevice)
        }
        // The unlock call runs on the IO dispatcher. The callback reports 208 on success and 209
        // on failure.
        val success = withContext(Dispatchers.IO) {
            (lastResult as SessionHandle).unlock(data)
        }
        if (!success) {
            val code = 209;
            onResult(code, ErrorMessages.map[code]!!)
        } else {
            val code = 208;
            onResult(code, ErrorMessages.map[code]!!)
        }

        return success
    }

    suspend fun scanDevices(onResult: (success: Boolean, code: Int, msg: String, data: ArrayList<String>) -> Unit): Boolean {
        // Cleared before the scan so unlockByCode cannot match devices from an earlier scan. On
        // failure the list stays empty.
        Device.unactivated.clear()
        val data: ArrayList<String> = arrayListOf()
        if (lastResult == null) {
            lastResult = coroutineScope { ApiInitializer.initialize() }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            lastResult = null
            onResult(false, code, ErrorMessages.map[code]!!, data)
            return false
        }

        val tmp: List<DeviceRegistration>? = coroutineScope { (lastResult as SessionHandle).scan() }
        return if (tmp !== null) {
            Device.unactivated.addAll(tmp)
            for (i in tmp.indices) {
                data.add(tmp[i].deviceName)
            }
            // Reports only the device names; the full registrations are kept in
            // Device.unactivated.
            onResult(true, 200, ErrorMessages.map[200]!!, data)
            true;
        } else {
            onResult(false, 201, ErrorMessages.map[201]!!, data)
            false;
        }
    }

    /**
     * Matches by device name against the list filled by scanDevices, so a scan must run first. The
     * activeDevice slot allows only one unlock at a time, and every exit after it is claimed
     * clears it again.
     */
    suspend fun unlockByCode(code: String, onResult: (Boolean, Int, String) -> Unit): Boolean {
        var device: DeviceRegistration? = null;
        for (candidate in Device.unactivated) {
            if (candidate.deviceName == code) {
                device = candidate;
                break;
            }
        }

        if (device == null) {
            onResult(false, 203, ErrorMessages.map[203]!!);
            synchronized(lock) { activeDevice = null; }
            return false;
        }

        // Checking and claiming happen in one synchronized block, so two callers cannot both find
        // the slot free.
        synchronized(lock) {
            if (activeDevice != null) {
                onResult(false, 204, ErrorMessages.map[204]!!);
                // Returns without clearing activeDevice, because the slot belongs to the call
                // already running.
                return false;
            }

            activeDevice = device
        }

        if (lastResult == null) {
            lastResult = ApiInitializer.initialize()
        };

        if (lastResult is Int) {
            val errorCode = lastResult as Int;
            lastResult = null;
            synchronized(lock) { activeDevice = null; }
            onResult(false, errorCode, ErrorMessages.map[errorCode]!!);
            return false;
        }

        // Credentials are copied onto the session only when both are non-null and non-empty;
        // otherwise the session keeps whatever it already had.
        val username = Onindo.config().username;
        val password = Onindo.config().password;
        (lastResult as SessionHandle).let { session ->
            if (username != null && username != "" && password != null && password != "") {
                session.username = username;
                session.password = password;
            }
        };

        // The session logs out on this path and after the unlock attempt, but not on the other
        // error exits.
        val result = openWithKey(device);
        if (!(result["success"] as Boolean)) {
            synchronized(lock) { activeDevice = null; }
            (lastResult as SessionHandle).logout(Onindo.config().username)
            onResult(false, 205, ErrorMessages.map[205]!!);
            return false;
        }

        val deviceResult = result["result"] as DeviceResultModel?
        if (deviceResult == null) {
            synchronized(lock) { activeDevice = null; }
            onResult(false, 206, ErrorMessages.map[206]!!);
            return false;
        }

        val check = checkResult(deviceResult, 207)
        if (!(check["success"] as Boolean)) {
            Log.e("Error", "171, $check, ${deviceResult.id}, ${deviceResult.status} ${deviceResult.info}")
            synchronized(lock) { activeDevice = null; }
            onResult(false, check["code"] as Int, check["msg"] as String);
            return false;
        }

        // The device type comes from the runtime class here, while bindDevice derives it from the
        // "GW" code prefix.
        val type = if (deviceResult.device is Gateway) DeviceType.GATEWAY else DeviceType.LOCK
        var errorCode: Int? = null
        var errorMsg: String? = null
        val unlocked = unlockDevice(deviceResult.device as Any, type) { resultCode, msg ->
            errorCode = resultCode
            errorMsg = msg
        }

        (lastResult as SessionHandle).logout(Onindo.config().username)
        if (unlocked) {
            synchronized(lock) { activeDevice = null; }
            onResult(true, 202, ErrorMessages.map[202]!!);
        } else {
            synchronized(lock) { activeDevice = null; }
            // Falls back to 207 when the unlock callback never set a code or message.
            onResult(false, errorCode ?: 207, errorMsg ?: ErrorMessages.map[207]!!);
            Log.e("Error", "192")
        }

        return unlocked;
    }

    suspend fun openWithKey(activeDevice: DeviceRegistration): Map<String, *> {
        var result: DeviceResultModel? = null;
        if (lastResult == null) {
            ApiInitializer.initialize()
        }

        if (lastResult is Int) {
            val code = lastResult as Int;
            lastResult = null;
            return mapOf("code" to code, "msg" to ErrorMessages.map[code]!!);
        }

        val success = coroutineScope {
            (lastResult as SessionHandle).connect(activeDevice) { result_ ->
                result = result_;
            }
        }

        // The connection reports its result through the callback; wait for it.
        while (result == null) {
            delay(100)
        }

        if (!success) {
            return mapOf("success" to false);
        }

        return mapOf("success" to true, "result" to result);
    }

    suspend fun bindDevice(model: DeviceModel, onResult: (Boolean, Int, String) -> Unit): Boolean {
        var activatedDevice: ActivatedDevice? = null
        // Throws when keyInfo.key is null. Only a parsed Lock or Gateway is accepted; anything
        // else is reported as 211.
        val parsed = ActivatedDevice.create(model.data, model.keyInfo.key!!)
        if (parsed != null && (parsed is Lock || parsed is Gateway)) {
            activatedDevice = parsed
        }

        if (activatedDevice == null) {
            onResult(false, 211, ErrorMessages.map[211]!!)
            return false
        }

        if (lastResult == null) {
            lastResult = coroutineScope { ApiInitializer.initialize() }
        }

        if (lastResult is Int) {
            val code = lastResult as Int
            lastResult = null
            onResult(false, code, ErrorMessages.map[code]!!)
            return false
        }

        var errorCode: Int? = null
        var errorMsg: String? = null
        // Gateway codes start with "GW"; everything else is treated as a lock.
        val type = if (activatedDevice.code.startsWith("GW")) DeviceType.GATEWAY else DeviceType.LOCK
        // The device goes through unlockDevice before connectDevice, and 212 is used when the
        // callback gives no code.
        val added = coroutineScope {
            unlockDevice(activatedDevice, type) { resultCode, msg ->
                errorCode = resultCode
                errorMsg = msg
            }
        }

        if (!added) {
            onResult(false, errorCode ?: 212, errorMsg ?: ErrorMessages.map[212]!!)
            return false
        }

        val response = coroutineScope { connectDevice(activatedDevice!!) }
        if (!(response["success"] as Boolean)) {
            onResult(false, 205, ErrorMessages.map[205]!!)
            return false
        }

        val deviceResult = response["result"] as DeviceResultModel?
        if (deviceResult == null) {
            onResult(false, 206, ErrorMessages.map[206]!!)
            return false
        }

        // A non-zero device result is reported under the bind failure code 212, together with the
        // device's own message.
        val check = checkResult(deviceResult, 212)
        if (!(check["success"] as Boolean)) {
            onResult(false, check["code"] as Int, check["msg"] as String)
            return false
        } else {
            onResult(true, 210, ErrorMessages.map[210]!!)
            return true
        }
    }

    /**
     * The code argument is the one reported on failure, not the device's own code. Example: code
     * 212 with message "busy" gives ErrorMessages.map[212] + "\nbusy".
     */
    fun checkResult(tmp: ResultModel, code: Int): Map<String, *> {
        // A missing result code counts as a failure.
        if ((tmp.code ?: -2) != 0) {
            // "Unknown Error" is used when the device sent a failure code without a message.
            val message = tmp.message ?: "Unknown Error"
            return mapOf("success" to false, "code" to code, "msg" to ErrorMessages.map[code]!! + "\n" + message)
        }
        return mapOf("success" to true)
    }
}
