/*
 * Wraps the caller's four-argument callback as a Function4 object, which Gateway.instructionStatus
 * passes to pollInstructionStatus.
 */
package com.tellevik.onindo

import com.tellevik.onindo.model.InstructionStatus

// Forwards instruction status results to the caller's callback.
internal class StatusCallbackAdapter(
    private val callback: (Boolean, Int, String, InstructionStatus?) -> Unit
) : Function4<Boolean, Int, String, InstructionStatus?, Unit> {
    override fun invoke(
        success: Boolean,
        status: Int,
        message: String,
        statusData: InstructionStatus?
    ) {
        // Forwards all four values unchanged and in the same order, including a null statusData.
        callback(success, status, message, statusData)
    }
}
