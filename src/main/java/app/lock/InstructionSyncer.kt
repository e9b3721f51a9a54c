package app.lock

import app.api.ApiCallback
import app.api.ApiRepository
import app.entry.DeviceModel
import app.entry.OperationType
import app.entry.RequestResultModel
import app.entry.ResultModel
import app.messages.ErrorMessages
import com.tellevik.onindo.model.Instruction
import com.tellevik.onindo.model.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import model.ActivatedDevice
import model.ActivatedDeviceEncrypted
import retrofit2.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Runs the lock and status flows against a single device and reports every outcome through a
 * (success, code, message) callback, using codes looked up in ErrorMessages.
 */
object InstructionSyncer {
    // Outcome of the one-time service initialisation; an Int here is an error code.
    @JvmField
    var initResult: Any? = null

    // Device currently being locked, guarded by [lock].
    @JvmField
    var activeDevice: ActivatedDevice? = null

    /**
     * Monitor for reads and writes of activeDevice, which callers on different threads can touch.
     */
    @JvmField
    val lock = Any()

    /**
     * Returns one of three map shapes: "code"/"msg" when initialisation failed, "success" false
     * when the request was not sent, or "success" true with "result".
     */
    private suspend fun submitWithTime(device: ActivatedDeviceEncrypted?, time: String, day: Int): Map<String, Any?> {
        var result: ResultModel? = null
        // Initialisation runs lazily on the first call and is kept for later calls once it yields
        // a non-Int value.
        if (initResult == null) {
            initResult = coroutineScope { async { ServiceInitializer.initialize() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            // Clearing the stored error makes the next call run initialisation again instead of
            // failing with the same code.
            initResult = null
            return mapOf(
                "code" to code,
                "msg" to ErrorMessages.messages[code]!!
            )
        }
        val sent = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    LockController.requestLock(device, time, day) { result = it }
                }
            }.await()
        }
        // The result arrives through the callback, so poll until it is set.
        while (result == null) {
            // There is no time limit here; if the callback never fires, this suspends until the
            // coroutine is cancelled.
            delay(100L)
        }
        return if (sent) {
            mapOf(
                "success" to true,
                "result" to result
            )
        } else {
            mapOf(
                "success" to false
            )
        }
    }

    /**
     * Same flow as submitWithTime, but it asks for the device status instead of sending a timed
     * lock request.
     */
    private suspend fun submitOnce(device: ActivatedDeviceEncrypted?): Map<String, Any?> {
        var result: ResultModel? = null
        if (initResult == null) {
            initResult = coroutineScope { async { ServiceInitializer.initialize() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            initResult = null
            return mapOf(
                "code" to code,
                "msg" to ErrorMessages.messages[code]!!
            )
        }
        val sent = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    LockController.requestStatus(device) { result = it }
                }
            }.await()
        }
        // The result arrives through the callback, so poll until it is set.
        while (result == null) {
            delay(100L)
        }
        return if (sent) {
            mapOf(
                "success" to true,
                "result" to result
            )
        } else {
            mapOf(
                "success" to false
            )
        }
    }

    suspend fun fetchInstruction(
        token: String,
        callback: (success: Boolean, code: Int, message: String, data: Instruction?) -> Unit
    ): Boolean {
        // The call is unwrapped with !! below, so a null call throws before any callback is
        // reached.
        val call = ApiRepository.api.getInstruction(token)
        var result: RequestResultModel<Instruction>? = null
        ApiRepository.execute(
            call!!,
            object : ApiCallback<Instruction> {
                override fun onResponse(response: Response<ResponseBody<Instruction>>) {
                    val body = response.body()
                    // Every HTTP response is reported as success with code 305, even without a
                    // body, in which case data is null.
                    result = RequestResultModel(true, 305, body?.data, ErrorMessages.messages[305]!!)
                }

                override fun onFailure(message: String) {
                    // A transport failure also reports success as true; only the code 102 and the
                    // message tell it apart.
                    result = RequestResultModel(true, 102, null, message)
                }
            }
        )
        while (result == null) {
            delay(100L)
        }
        callback(
            result!!.success,
            result!!.code!!,
            result!!.message!!,
            result?.data
        )
        return result!!.success
    }

    suspend fun runWithLock(device: DeviceModel, callback: (success: Boolean, code: Int, message: String) -> Unit): Boolean {
        var target: ActivatedDeviceEncrypted? = null
        // A missing credential key throws here instead of producing code 211.
        val activated = ActivatedDevice.create(device.name, device.credential.key!!)
        // Only the encrypted variant can be sent; any other result of create ends with code 211.
        if (activated is ActivatedDeviceEncrypted) {
            target = activated
        }
        if (target == null) {
            callback(false, 211, ErrorMessages.messages[211]!!)
            return false
        }
        if (initResult == null) {
            initResult = coroutineScope { async { ServiceInitializer.initialize() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            initResult = null
            callback(false, code, ErrorMessages.messages[code]!!)
            return false
        }
        var errorCode: Int? = null
        var errorMessage: String? = null
        val verified = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    LockController.verify(target, OperationType.LOCK) { code, m1 ->
                        errorCode = code
                        errorMessage = m1
                    }
                }
            }.await()
        }
        if (!verified) {
            callback(
                false,
                errorCode ?: 303,
                errorMessage ?: ErrorMessages.messages[303]!!
            )
            return false
        }
        // activeDevice is set on every path through this block and is cleared again after the
        // submit finishes.
        synchronized(lock) {
            // Another lock operation is still running.
            if (activeDevice != null) {
                callback(false, 304, ErrorMessages.messages[304]!!)
            }
            activeDevice = target
        }
        // With Locale.ROOT the output is always 14 ASCII digits, whatever the device locale is.
        val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
        val date = Date(System.currentTimeMillis())
        val timeString = format.format(date)
        // The calendar uses the same instant as the time string, so the weekday and the timestamp
        // always match.
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Day of week counted from 0 (Sunday).
        val day = calendar.get(Calendar.DAY_OF_WEEK) - 1
        val response = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    submitWithTime(target, timeString, day)
                }
            }.await()
        }
        // This runs before any result is checked, so activeDevice is released whether the request
        // succeeded or not.
        synchronized(lock) {
            activeDevice = null
        }
        if (!(response["success"] as Boolean)) {
            callback(false, 205, ErrorMessages.messages[205]!!)
            return false
        }
        // A sent request whose callback produced no ResultModel is reported as 206, not 205.
        val result = response["result"] as ResultModel?
        if (result == null) {
            callback(false, 206, ErrorMessages.messages[206]!!)
            return false
        }
        // 303 is passed as the fallback code, which keeps lock failures apart from status failures
        // (301).
        val outcome = LockController.toResultMap(result, 303)
        return if (!(outcome["success"] as Boolean)) {
            callback(
                false,
                outcome["code"] as Int,
                outcome["msg"] as String
            )
            false
        } else {
            // 302 signals a completed lock, and 300 signals a completed status check.
            callback(true, 302, ErrorMessages.messages[302]!!)
            true
        }
    }

    suspend fun checkInstruction(device: DeviceModel, callback: (success: Boolean, code: Int, message: String) -> Unit): Boolean {
        var target: ActivatedDeviceEncrypted? = null
        val activated = ActivatedDevice.create(device.name, device.credential.key!!)
        if (activated is ActivatedDeviceEncrypted) {
            target = activated
        }
        if (target == null) {
            callback(false, 211, ErrorMessages.messages[211]!!)
            return false
        }
        if (initResult == null) {
            initResult = coroutineScope { async { ServiceInitializer.initialize() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            initResult = null
            callback(false, code, ErrorMessages.messages[code]!!)
            return false
        }
        var errorCode: Int? = null
        var errorMessage: String? = null
        val verified = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    LockController.verify(target, OperationType.LOCK) { code, m1 ->
                        errorCode = code
                        errorMessage = m1
                    }
                }
            }.await()
        }
        if (!verified) {
            callback(
                false,
                errorCode ?: 301,
                errorMessage ?: ErrorMessages.messages[301]!!
            )
            return false
        }
        val response = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    submitOnce(target)
                }
            }.await()
        }
        if (!(response["success"] as Boolean)) {
            callback(false, 205, ErrorMessages.messages[205]!!)
            return false
        }
        val result = response["result"] as ResultModel?
        if (result == null) {
            callback(false, 206, ErrorMessages.messages[206]!!)
            return false
        }
        // 301 serves as the fallback code for status results, matching the verify default above.
        val outcome = LockController.toResultMap(result, 301)
        return if (!(outcome["success"] as Boolean)) {
            callback(
                false,
                outcome["code"] as Int,
                outcome["msg"] as String
            )
            false
        } else {
            callback(true, 300, ErrorMessages.messages[300]!!)
            true
        }
    }
}
