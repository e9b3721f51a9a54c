/*
 * Looks up a device by id through Onindo.device.find on the main dispatcher, then answers the
 * Flutter result with the found data or an error built from the code and message.
 */
package com.tellevik.onindo

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun lookupDevice(id: String, result: MethodChannel.Result) {
    var success = false
    var code = -1
    var message: String
    message = ""
    var data: String
    data = ""
    withContext(Dispatchers.Main) {
        Onindo.device.find(id) { _success, _code, _message, _data ->
            code = _code
            success = _success
            message = _message
            // A null payload is sent to Flutter as an empty string.
            data = _data ?: ""
        }

        if (success) {
            result.success(data)
        } else {
            result.error(code.toString(), message, null)
        }
    }
}
