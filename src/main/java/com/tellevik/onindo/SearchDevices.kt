package com.tellevik.onindo

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun searchDevices(result: MethodChannel.Result) {
    var success = false
    var code = -1
    var message: String
    message = ""
    var data = arrayListOf<String>()

    withContext(Dispatchers.Main) {
        // The callback runs on another thread: it writes and the loop reads under one monitor.
        Onindo.device.search { _success, _code, m, d ->
            synchronized(result) {
                code = _code
                success = _success
                message = m
                data = d
            }
        }

        // Wait for async result
        while (synchronized(result) { code } == -1) {
            delay(200)
        }

        if (success) {
            // Names are joined with commas: ["a","b"] becomes "a,b", and an empty list becomes "".
            result.success(data.joinToString(","))
        } else {
            result.error(code.toString(), message, null)
        }
    }
}
