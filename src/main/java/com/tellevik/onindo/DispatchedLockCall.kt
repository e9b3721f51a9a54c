package com.tellevik.onindo

import app.entry.DeviceModel
import app.lock.LockController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun dispatchLockCall(
    lock: DeviceModel,
    callback: (Boolean, Int, String) -> Unit
) {
    // Runs bindDevice off the main thread; the callback gets its three values unchanged.
    withContext(Dispatchers.Default) {
        LockController.bindDevice(lock) { isSuccess, errorCode, message ->
            callback(isSuccess, errorCode, message)
        }
    }
}
