package app.lock

import app.api.ApiRepository
import app.entry.RequestResultModel
import com.tellevik.onindo.model.Instruction
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Suspending wrappers that turn a callback-based API call into a Boolean result, polling a shared
 * holder until a callback fills it.
 */
object InstructionRepository {

    /**
     *获取详细指令
     * */
    suspend fun createPin(
        name: String,
        pin: String,
        oneTime: Int,
        startTime: String,
        endTime: String,
        onResult: (Boolean, Int, String, Instruction?) -> Unit
    ): Boolean {
        val call = ApiRepository.api.requestCreatePin(name, pin, oneTime, startTime, endTime)
        // Stays null until CreatePinCallback stores a result, which is what ends the wait
        // below.
        val ret = Ref.ObjectRef<RequestResultModel<Instruction>>()
        ApiRepository.execute(call!!, CreatePinCallback(ret))
        // Poll until the callback has stored a result
        while (ret.element == null) {
            // No timeout: if neither callback ever runs, this loop suspends forever.
            delay(100)
        }
        // The Boolean returned here is false when the request failed (code 102).
        onResult(ret.element!!.success, ret.element!!.code!!, ret.element!!.message!!, ret.element?.data)
        return ret.element!!.success
    }

    /**
     * 获取简单指令
     * */
    suspend fun cancelPin(
        name: String,
        id: Int,
        pin: String,
        onResult: (Boolean, Int, String, Instruction?) -> Unit
    ): Boolean {
        val call = ApiRepository.api.requestCancelPin(name, id, pin)
        val ret = Ref.ObjectRef<RequestResultModel<Instruction>>()
        // Fills ret through CancelPinCallback; code 307 means a response arrived, 102 means
        // failure.
        ApiRepository.execute(call!!, CancelPinCallback(ret))
        // Poll until the callback has stored a result
        while (ret.element == null) {
            delay(100)
        }
        onResult(ret.element!!.success, ret.element!!.code!!, ret.element!!.message!!, ret.element?.data)
        return ret.element!!.success
    }
}
