package com.tellevik.onindo

import app.entry.DeviceModel
import app.lock.LockController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun dispatchReset(
    device: DeviceModel,
    callback: (Boolean, Int, String) -> Unit
) {
    // Runs resetDevice off the main thread; the callback gets its three values unchanged.
    withContext(Dispatchers.Default) {
        // The callback is passed straight through and runs on whatever thread resetDevice calls it
        // from.
        LockController.resetDevice(device) { isSuccess, errorCode, message ->
            callback(isSuccess, errorCode, message)
        }
    }
}
