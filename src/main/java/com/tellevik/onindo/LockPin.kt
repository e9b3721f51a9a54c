/*
 * Forwards PIN creation and cancellation to InstructionRepository, and refuses both with status
 * 111 when no instance is set. Each call launches on the stored scope, switches to
 * Dispatchers.Default and passes the repository's result to the caller's callback unchanged.
 */
package com.tellevik.onindo

import com.tellevik.onindo.model.Instruction
import app.messages.ErrorMessages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lock.InstructionRepository

open class LockPin(
    @JvmField var instance: Any?,
    @JvmField var mainScope: CoroutineScope?
) {
    fun create(
        name: String,
        pin: String,
        oneTime: Boolean,
        startTime: String,
        endTime: String,
        callback: (success: Boolean, code: Int, message: String, instruction: Instruction?) -> Unit
    ) {
        // The 111 refusal reaches the callback synchronously on the caller's thread, before any
        // coroutine starts.
        if (instance == null) {
            callback(
                false, 111,
                ErrorMessages.statusMessages[111]!!, null
            )
            return
        }
        // Requires mainScope to be set whenever instance is non-null, or the non-null assertion
        // throws here.
        mainScope!!.launch {
            withContext(Dispatchers.Default) {
                // The repository takes the one-time flag as an integer, so true becomes 1 and
                // false becomes 0.
                val oneTimeFlag = if (oneTime) 1 else 0
                InstructionRepository.createPin(
                    name,
                    pin,
                    oneTimeFlag,
                    startTime,
                    endTime
                ) { success, code, message, instruction ->
                    callback(success, code, message, instruction)
                }
            }
        }
    }

    fun cancel(
        name: String,
        id: Int,
        pin: String,
        callback: (success: Boolean, code: Int, message: String, instruction: Instruction?) -> Unit
    ) {
        if (instance == null) {
            callback(
                false, 111,
                ErrorMessages.statusMessages[111]!!, null
            )
            return
        }
        // Same path as create but with no flag conversion: the id and pin go straight through.
        mainScope!!.launch {
            withContext(Dispatchers.Default) {
                InstructionRepository.cancelPin(
                    name,
                    id,
                    pin
                ) { success, code, message, instruction ->
                    callback(success, code, message, instruction)
                }
            }
        }

    }

}
