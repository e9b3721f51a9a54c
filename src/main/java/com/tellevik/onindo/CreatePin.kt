/*
 * Creates a lock PIN on the main dispatcher and turns its callback into one Flutter channel reply:
 * the callback fills the local variables, a 200 ms poll waits for the code, then success or error
 * is sent.
 */
package com.tellevik.onindo

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun createPin(name: String, pin: String, oneTime: Boolean, startTime: String, endTime: String, result: MethodChannel.Result) {
    var success = false
    // Stays -1 until the callback runs, which ends the wait loop.
    var code = -1
    var data = ""
    var message = ""

    withContext(Dispatchers.Main) {
        Onindo.device.lock.pin.create(name, pin, oneTime, startTime, endTime) { cbSuccess, cbCode, cbMsg, cbInst ->
            code = cbCode
            success = cbSuccess
            message = cbMsg
            data = "{\"id\": ${cbInst?.id}, \"instruction_id\": \"${cbInst?.instructionId}\"}"
        }

        // poll until the callback has reported a result code
        while(code == -1) {
            delay(200)
        }

        if (success) {
            result.success(data)
        } else {
            // The channel error code is the callback's integer as text, e.g. 3 becomes "3", and no
            // details are passed.
            result.error("$code", message, null)
        }
    }
}
