package com.tellevik.onindo

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun activateDevice(name: String, result: MethodChannel.Result) {
    var success = false
    var code = -1
    var message: String
    message = ""
    withContext(Dispatchers.Main) {
        // The callback runs on another thread: it writes and the loop reads under one monitor, so
        // success and message are seen with the code.
        Onindo.device.activate(name) { _success, _code, m ->
            synchronized(result) {
                code = _code
                success = _success
                message = m
            }
        }
        // Polls every 200 ms until the callback replaces the -1 code; delay suspends without
        // blocking the main thread.
        while (synchronized(result) { code } == -1) {
            delay(200)
        }
        if (success) {
            // On success, the callback's message is the value returned to Flutter.
            result.success(message)
        } else {
            result.error(code.toString(), message, null)
        }
    }
}
