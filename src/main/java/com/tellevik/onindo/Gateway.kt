package com.tellevik.onindo

import app.api.ApiRepository
import app.callback.KeyResponseCallback
import app.entry.DeviceModel
import app.lock.InstructionStatusFlow
import app.lock.InstructionSyncer
import app.messages.ErrorMessages
import com.tellevik.onindo.model.InstructionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Gateway (val instance: Any?, val scope: CoroutineScope?){
    fun configNetwork(
        name: String,
        ssid: String,
        password: String,
        callback: (Boolean, Int, String) -> Unit
    ) {
        // Without an instance, the callback gets failure code 111 and no fetch or cache lookup
        // happens.
        if (instance == null) {
            // 111 is the error code reported when no instance was given
            callback(
                false, 111,
                ErrorMessages.statusMessages[111]!!
            )
            return
        }
        val keyCall = ApiRepository.api.getKey(name)
        val onKey: (DeviceModel) -> Unit = { device ->
            scope!!.launch {
                InstructionSyncer.configureDevice(device, ssid, password, callback)
            }
        }
        val onError = ErrorCallbackAdapter(callback)
        val cachedDevice = Device.devices.find { it.name == name }
        // A missing cache entry or key counts as fetched at time 0, so it is always stale; a key
        // fetched 119,999 ms ago is still fresh, and one fetched 120,000 ms ago is not. The fetch
        // time comes in seconds.
        val isStale = System.currentTimeMillis() -
                (cachedDevice?.key?.lastFetchedAt ?: 0) * 1000L >= 120_000
        // Not stale implies cachedDevice is non-null, which is what makes the !! below hold.
        if (!isStale) {
            // Fresh cached envelope — can proceed inline without a
            // blocking fetch.
            onKey(cachedDevice!!)
            return
        }
        // Either no cache, or cached envelope's lastFetchedAt
        // exceeds the 120s freshness window. Evict and fetch.
        if (cachedDevice != null) Device.devices.remove(cachedDevice)
        // The fetched device reaches onKey through KeyResponseCallback, so both paths
        // configure on the scope.
        ApiRepository.execute(
            keyCall!!,
            KeyResponseCallback(name, onKey, onError)
        )
    }

    fun instructionStatus(
        id: String,
        callback: (Boolean, Int, String, InstructionStatus?) -> Unit
    ) {
        if (instance == null) {
            callback(
                false,
                111,
                ErrorMessages.statusMessages[111]!!,
                null
            )
            return
        }

        // Polling runs on Dispatchers.Default, off the caller's thread, and the method returns
        // before any status arrives.
        scope!!.launch {
            withContext(Dispatchers.Default) {
                val statusCallback = StatusCallbackAdapter(callback)

                InstructionStatusFlow.pollInstructionStatus(
                    id,
                    statusCallback
                )
            }
        }

    }


}
