/*
 * Resets the named device through Onindo.device.reset, suspends until its callback sets a code,
 * then answers the Flutter result with the message or an error.
 */
package com.tellevik.onindo

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun resetDevice(name: String, result: MethodChannel.Result) {
    var success = false
    var code = -1
    var message: String
    message = ""
    withContext(Dispatchers.Main) {
        Onindo.device.reset(name) { _success, _code, m ->
            code = _code
            success = _success
            message = m
        }
        // A code of -1 means no reply has arrived yet.
        while (code == -1) {
            delay(200)
        }
        if (success) {
            result.success(message)
        } else {
            // The error code is the numeric code as text, so 3 becomes "3".
            result.error(code.toString(), message, null)
        }
    }
}
