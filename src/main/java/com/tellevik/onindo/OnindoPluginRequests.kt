/*
 * Bridges three lock operations to Flutter method-channel replies. Each function switches to the
 * main dispatcher and starts a callback-based lock call. It then polls every 200 ms until the
 * callback has replaced the -1 code, and answers the Flutter side with either success or an error.
 */
package com.tellevik.onindo

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun unlockRequest(name: String, result: MethodChannel.Result) = withContext(Dispatchers.Main) {
    // -1 means no reply has arrived yet, and the loop below waits on that value.
    var code = -1
    var success = false
    var message = ""
    Onindo.device.lock.unlock(name) { isSuccess, responseCode, msg ->
        code = responseCode
        success = isSuccess
        message = msg
    }
    // Poll until the lock callback has reported a response code
    while (code == -1) {
        // Delay suspends rather than blocks, so other main-thread work keeps running between
        // checks.
        delay(200)
    }
    if (success) {
        result.success(message)
    } else {
        // The error code is the numeric response code as text, so 3 becomes "3".
        result.error(code.toString(), message, null)
    }
}
suspend fun syncLocalTimeRequest(name: String, result: MethodChannel.Result) = withContext(Dispatchers.Main) {
    var code = -1
    var success = false
    var message = ""
    Onindo.device.lock.syncLocalTime(name) { isSuccess, responseCode, msg ->
        code = responseCode
        success = isSuccess
        message = msg
    }

    while (code == -1) {
        delay(200)
    }
    if (success) {
        result.success(message)
    } else {
        result.error(code.toString(), message, null)
    }
}
suspend fun remoteUnlockRequest(name: String, result: MethodChannel.Result) = withContext(Dispatchers.Main) {
    var code = -1
    var success = false
    var message = ""
    var data = ""
    Onindo.device.lock.remoteUnlock(name) { isSuccess, responseCode, msg, instruction ->
        code = responseCode
        success = isSuccess
        message = msg
        // With a null instruction both fields read null, giving {"id": null, "instruction_id":
        // "null"}.
        data = "{\"id\": ${instruction?.id}, \"instruction_id\": \"${instruction?.instructionId}\"}"
    }
    while (code == -1) {
        delay(200)
    }
    if (success) {
        // A successful remote unlock returns this JSON text, not the message.
        result.success(data)
    } else {
        result.error(code.toString(), message, null)
    }
}
