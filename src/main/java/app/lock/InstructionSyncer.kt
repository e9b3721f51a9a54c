/*
 * Runs commands on locks and gateways and reports each outcome through a callback with a success
 * flag, a numeric status code and a message from ErrorMessages.statusMessages. Each public
 * operation follows the same chain: build an activated device from the model's name and key, make
 * sure the shared initialisation in initResult succeeded, register the device with LockController,
 * then submit the command and wait for its result by polling every 100 ms. Time sync and network
 * configuration also claim activeDevice under lock, so only one of them runs at a time; unlock
 * does not. LockController.checkResult turns the final reply into the reported code.
 */
package app.lock

import app.api.ApiCallback
import app.api.ApiRepository
import app.entry.DeviceModel
import app.entry.DeviceType
import app.entry.GatewayResultModel
import app.entry.LockResultModel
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
import model.ActivatedDevicePlain
import retrofit2.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * All state lives at object level, so initResult and activeDevice are shared by every caller in
 * the process.
 */
object InstructionSyncer {
    // Outcome of the one-time service initialisation; an Int here is an error code.
    @JvmField
    var initResult: Any? = null

    // Device currently being locked, guarded by [lock].
    @JvmField
    var activeDevice: ActivatedDevice? = null

    /**
     * Monitor for every read and write of activeDevice; the check and the assignment happen in one
     * synchronized block, so two callers cannot both see the slot as free.
     */
    @JvmField
    val lock = Any()

    /**
     * Sends the local time and weekday to a lock and waits for the reply. Returns a map with
     * success and result, or with code and msg when initialisation fails; callers here run the
     * initialisation check first, so they read only success and result.
     */
    private suspend fun submitWithTime(device: ActivatedDeviceEncrypted, time: String, day: Int): Map<String, Any?> {
        val result = Ref.ObjectRef<LockResultModel>()
        if (initResult == null) {
            // Initialisation runs lazily on the first call that finds initResult null, and a
            // non-Int value stays cached for later calls.
            initResult = coroutineScope { async { OnindoInitializer.fetchInstance() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            // Clearing an error code lets the next call retry initialisation instead of failing
            // with the same code again and again.
            initResult = null
            return mapOf(
                "code" to code,
                "msg" to ErrorMessages.statusMessages[code]!!
            )
        }
        // The send runs on the IO dispatcher; its return value decides the success flag of the
        // returned map, while the reply object is written into result by the block.
        val sent = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    setLocalTimeBlock(device, time, day, result)
                }
            }.await()
        }
        // The result arrives through the callback, so poll until it is set.
        while (result.element == null) {
            delay(100L)
        }
        // The map carries result only when the send returned true; otherwise it holds just success
        // set to false.
        return if (sent) {
            mapOf(
                "success" to true,
                "result" to result.element
            )
        } else {
            mapOf(
                "success" to false
            )
        }
    }

    /**
     * Mirror of submitWithTime for the unlock command, handing device and result to
     * motoUnlockBlock instead of setLocalTimeBlock.
     */
    private suspend fun submitUnlock(device: ActivatedDeviceEncrypted): Map<String, Any?> {
        val result = Ref.ObjectRef<LockResultModel>()
        if (initResult == null) {
            initResult = coroutineScope { async { OnindoInitializer.fetchInstance() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            initResult = null
            return mapOf(
                "code" to code,
                "msg" to ErrorMessages.statusMessages[code]!!
            )
        }
        val sent = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    motoUnlockBlock(device, result)
                }
            }.await()
        }
        // The result arrives through the callback, so poll until it is set.
        while (result.element == null) {
            delay(100L)
        }
        return if (sent) {
            mapOf(
                "success" to true,
                "result" to result.element
            )
        } else {
            mapOf(
                "success" to false
            )
        }
    }

    /**
     * Asks the remote API for an unlock instruction for the given name, suspends until the network
     * callback fires, then forwards the outcome to callback and returns its success flag.
     */
    suspend fun fetchInstruction(
        name: String,
        callback: (success: Boolean, code: Int, message: String, data: Instruction?) -> Unit
    ): Boolean {
        val call = ApiRepository.api.requestRemoteUnlock(name)
        var result: RequestResultModel<Instruction>? = null
        // execute reports through the callback object, so result is filled in asynchronously and
        // read by the polling loop below.
        ApiRepository.execute(
            call!!,
            object : ApiCallback<Instruction> {
                override fun onResponse(response: Response<ResponseBody<Instruction>>) {
                    val body = response.body()
                    // Any response counts as success with code 305, whatever its HTTP status; data
                    // is null when the body is missing.
                    result = RequestResultModel(true, 305, body?.data, ErrorMessages.statusMessages[305]!!)
                }

                override fun onFailure(message: String) {
                    // A transport failure reports success as false, with code 102 and the message.
                    result = RequestResultModel(false, 102, null, message)
                }
            }
        )
        // Polls every 100 ms; the loop ends only once one of the two callbacks has assigned
        // result.
        while (result == null) {
            delay(100L)
        }
        // Both callbacks set a code and a message, so the non-null assertions hold once the loop
        // has ended.
        callback(
            result!!.success,
            result!!.code!!,
            result!!.message!!,
            result?.data
        )
        return result!!.success
    }

    /**
     * Pushes the phone's current clock to an encrypted lock. Failure codes: 211 when the key does
     * not yield an encrypted device, the initialisation error code, the registration code or 303,
     * 304 when busy, 205 when the send fails, 206 with no result, otherwise whatever checkResult
     * returns; 302 on success.
     */
    suspend fun syncLocalTime(device: DeviceModel, callback: (success: Boolean, code: Int, message: String) -> Unit): Boolean {
        var target: ActivatedDeviceEncrypted? = null
        // A missing key throws here instead of producing code 211.
        val activated = ActivatedDevice.create(device.name, device.key.key!!)
        // Any other variant returned by create leaves target null and ends with code 211.
        if (activated is ActivatedDeviceEncrypted) {
            target = activated
        }
        if (target == null) {
            callback(false, 211, ErrorMessages.statusMessages[211]!!)
            return false
        }
        if (initResult == null) {
            initResult = coroutineScope { async { OnindoInitializer.fetchInstance() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            initResult = null
            callback(false, code, ErrorMessages.statusMessages[code]!!)
            return false
        }
        var errorCode: Int? = null
        var errorMessage: String? = null
        // registerDevice reports its error through the lambda, which may fill errorCode and
        // errorMessage; when it returns false without them, the 303 defaults below apply.
        val registered = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    LockController.registerDevice(target, DeviceType.LOCK) { code, message ->
                        errorCode = code
                        errorMessage = message
                    }
                }
            }.await()
        }
        if (!registered) {
            callback(
                false,
                errorCode ?: 303,
                errorMessage ?: ErrorMessages.statusMessages[303]!!
            )
            return false
        }
        // activeDevice is set when this block finds it free and is cleared again after the
        // submit finishes.
        synchronized(lock) {
            // Another lock operation is still running.
            if (activeDevice != null) {
                callback(false, 304, ErrorMessages.statusMessages[304]!!)
                return false
            }
            activeDevice = target
        }
        // Locale.ROOT keeps ASCII digits whatever the device locale, so for four-digit years the
        // string has 14 digits: year, month, day, 24-hour hour, minute, second.
        val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
        val date = Date(System.currentTimeMillis())
        val timeString = format.format(date)
        // Calendar uses the default time zone, as the formatter does, so time and day describe the
        // same local moment; on a Saturday DAY_OF_WEEK is 7, so day becomes 6, and on a Sunday it
        // is 1, giving 0.
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Day of week counted from 0 (Sunday).
        val day = calendar.get(Calendar.DAY_OF_WEEK) - 1
        val response = try {
            coroutineScope {
                async {
                    withContext(Dispatchers.IO) {
                        submitWithTime(target, timeString, day)
                    }
                }.await()
            }
        } finally {
            // This runs before any result is checked, so activeDevice is released whether the
            // request succeeded, failed, threw or was cancelled.
            synchronized(lock) {
                activeDevice = null
            }
        }
        // A false success flag maps to 205 without inspecting any reply.
        if (!(response["success"] as Boolean)) {
            callback(false, 205, ErrorMessages.statusMessages[205]!!)
            return false
        }
        val result = response["result"] as ResultModel?
        if (result == null) {
            callback(false, 206, ErrorMessages.statusMessages[206]!!)
            return false
        }
        // checkResult turns the reply into a map with success, code and msg; 303 is passed as this
        // operation's code, the same one used as the registration fallback.
        val outcome = LockController.checkResult(result, 303)
        return if (!(outcome["success"] as Boolean)) {
            callback(
                false,
                outcome["code"] as Int,
                outcome["msg"] as String
            )
            false
        } else {
            // 302 is reported only after the lock's reply has passed checkResult.
            callback(true, 302, ErrorMessages.statusMessages[302]!!)
            true
        }
    }

    /**
     * Unlocks an encrypted lock with the same steps as syncLocalTime but with codes 301 and 300,
     * and without claiming activeDevice, so it can run while a time sync or network configuration
     * holds that slot.
     */
    suspend fun unlock(device: DeviceModel, callback: (success: Boolean, code: Int, message: String) -> Unit): Boolean {
        var target: ActivatedDeviceEncrypted? = null
        val activated = ActivatedDevice.create(device.name, device.key.key!!)
        if (activated is ActivatedDeviceEncrypted) {
            target = activated
        }
        if (target == null) {
            callback(false, 211, ErrorMessages.statusMessages[211]!!)
            return false
        }
        if (initResult == null) {
            initResult = coroutineScope { async { OnindoInitializer.fetchInstance() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            initResult = null
            callback(false, code, ErrorMessages.statusMessages[code]!!)
            return false
        }
        var errorCode: Int? = null
        var errorMessage: String? = null
        val registered = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    LockController.registerDevice(target, DeviceType.LOCK) { code, message ->
                        errorCode = code
                        errorMessage = message
                    }
                }
            }.await()
        }
        if (!registered) {
            callback(
                false,
                errorCode ?: 301,
                errorMessage ?: ErrorMessages.statusMessages[301]!!
            )
            return false
        }
        // No finally block follows because nothing was claimed before this submit.
        val response = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    submitUnlock(target)
                }
            }.await()
        }
        if (!(response["success"] as Boolean)) {
            callback(false, 205, ErrorMessages.statusMessages[205]!!)
            return false
        }
        val result = response["result"] as ResultModel?
        if (result == null) {
            callback(false, 206, ErrorMessages.statusMessages[206]!!)
            return false
        }
        // 301 plays the same role here that 303 plays for time sync.
        val outcome = LockController.checkResult(result, 301)
        return if (!(outcome["success"] as Boolean)) {
            callback(
                false,
                outcome["code"] as Int,
                outcome["msg"] as String
            )
            false
        } else {
            callback(true, 300, ErrorMessages.statusMessages[300]!!)
            true
        }
    }

    /**
     * Same flow as syncLocalTime, for a gateway: sends it the Wi-Fi settings through ConfigNetworkJob.
     */
    suspend fun configureDevice(device: DeviceModel, ssid: String, password: String, callback: (success: Boolean, code: Int, message: String) -> Unit): Boolean {
        var target: ActivatedDevicePlain? = null
        val activated = ActivatedDevice.create(device.name, device.key.key!!)
        // Only the plain variant is a gateway; any other result of create ends with code 211.
        if (activated is ActivatedDevicePlain) {
            target = activated
        }
        if (target == null) {
            callback(false, 211, ErrorMessages.statusMessages[211]!!)
            return false
        }
        if (initResult == null) {
            // Shares initResult with the lock operations, so a successful initialisation from any
            // of them is reused here.
            initResult = coroutineScope { async { OnindoInitializer.fetchInstance() }.await() }
        }
        if (initResult is Int) {
            val code = initResult as Int
            initResult = null
            callback(false, code, ErrorMessages.statusMessages[code]!!)
            return false
        }
        var errorCode: Int? = null
        var errorMessage: String? = null
        val registered = coroutineScope {
            async {
                withContext(Dispatchers.IO) {
                    LockController.registerDevice(target, DeviceType.GATEWAY) { code, message ->
                        errorCode = code
                        errorMessage = message
                    }
                }
            }.await()
        }
        if (!registered) {
            callback(
                false,
                errorCode ?: 401,
                errorMessage ?: ErrorMessages.statusMessages[401]!!
            )
            return false
        }
        // Gateway configuration competes for the same activeDevice slot as time sync, so either
        // one blocks the other with its busy code, 402 here and 304 there.
        synchronized(lock) {
            // Another operation is still running.
            if (activeDevice != null) {
                callback(false, 402, ErrorMessages.statusMessages[402]!!)
                return false
            }
            activeDevice = target
        }
        val result = Ref.ObjectRef<GatewayResultModel>()
        var sent = false
        try {
            // run receives this coroutine scope; its Boolean says whether the settings were sent,
            // and only then does the loop wait for result.
            sent = coroutineScope { ConfigNetworkJob(target, ssid, password, result).run(this) }
            // The result arrives through the callback, so poll until it is set.
            while (sent && result.element == null) {
                delay(100L)
            }
        } finally {
            // Released also when the job throws or the coroutine is cancelled.
            synchronized(lock) {
                activeDevice = null
            }
        }
        // When nothing was sent, the polling was skipped and no result was awaited, so this is
        // reported as 205.
        if (!sent) {
            callback(false, 205, ErrorMessages.statusMessages[205]!!)
            return false
        }
        if (result.element == null) {
            callback(false, 206, ErrorMessages.statusMessages[206]!!)
            return false
        }
        // 401 is both the registration fallback and the code passed to checkResult for a gateway
        // reply; 400 marks success.
        val outcome = LockController.checkResult(result.element, 401)
        return if (!(outcome["success"] as Boolean)) {
            callback(
                false,
                outcome["code"] as Int,
                outcome["msg"] as String
            )
            false
        } else {
            callback(true, 400, ErrorMessages.statusMessages[400]!!)
            true
        }
    }
}
