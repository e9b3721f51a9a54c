/*
 * Creates nothing but cancels a lock PIN on the main dispatcher, waits for its callback by polling
 * every 200 ms, then answers the Flutter channel once with JSON or an error.
 */
package com.tellevik.onindo

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun cancelPin(name: String, id: Int, pin: String, result: MethodChannel.Result) {
    var success = false
    // -1 means no callback yet; the loop below keeps waiting while it holds.
    var code = -1
    var data = ""
    var message = ""

    withContext(Dispatchers.Main) {
        Onindo.device.lock.pin.cancel(name, id, pin) { cbSuccess, cbCode, cbMsg, cbInst ->
            code = cbCode
            success = cbSuccess
            message = cbMsg
            // A null cbInst is written into the text, e.g. {"id": null, "instruction_id": "null"}.
            data = "{\"id\": ${cbInst?.id}, \"instruction_id\": \"${cbInst?.instructionId}\"}"
        }

        // poll until the callback has reported a result code
        while(code == -1) {
            delay(200)
        }

        if (success) {
            result.success(data)
        } else {
            result.error("$code", message, null)
        }
    }
}
