package com.tellevik.onindo

import app.messages.ErrorMessages
import app.api.ApiRepository
import app.callback.KeyResponseCallback
import app.entry.DeviceModel
import app.lock.InstructionSyncer
import com.tellevik.onindo.model.Instruction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lock contains public all functions for doing activities of permanent lock system
 * @param instance any initial data that you want to be shared across this library
 * @param mainScope is coroutine scope
 */
class Lock(instance : Any?, mainScope : CoroutineScope?) {
    /**
     * pin contains the pin system of the lock
     */
    var pin : LockPin = LockPin(instance, mainScope)

    private var instance : Any? = instance
    private var scope : CoroutineScope? = mainScope
    /**
     * remoteUnlock is a function for doing remote automatic unlock using fetched instructions
     * @param name is name of the lock
     * @param callback is a function that will be called after this function success or fail to do its job
     */
    fun remoteUnlock(name : String, callback: (success: Boolean, errorCode: Int, errorMessage: String, instruction: Instruction?) -> Unit) {
        // With no instance, the callback runs at once on the caller's thread with error 111 and no
        // instruction.
        if(instance == null) callback(
            false,
            111,
            ErrorMessages.statusMessages[111]!!, null
        )
        else scope!!.launch {
            // The fetch and the callback that forwards its result run on the Default dispatcher,
            // not the caller's thread.
            withContext(Dispatchers.Default){
                InstructionSyncer.fetchInstruction(name){success: Boolean, errorCode: Int, errorMessage: String, instruction: Instruction? ->
                    callback(success, errorCode, errorMessage, instruction)
                }
            }
        }
    }

    /**
     * syncLocalTime is a function for syncing local clock
     * @param name is name of the lock
     * @param callback is a function that will be called after this function success or fail to do its job
     */
    fun syncLocalTime(name: String, callback : (success : Boolean, errorCode: Int, errorMessage : String)->Unit){
        if(instance == null) callback(
            false,
            111,
            ErrorMessages.statusMessages[111]!!
        )
        else{
            // The request is built before the cache check but is sent only when the cached key is
            // too old.
            val keyCall = ApiRepository.api.getKey(name)
            val onKey : (DeviceModel) -> Unit = {
                scope!!.launch {
                    // Whether the key came from the cache or a fetch, the rest of the work runs in
                    // the scope.
                    InstructionSyncer.syncLocalTime(it, callback)
                }
            }
            // Fetch errors pass straight to the caller with success set to false.
            val onFailure : (Int, String)->Unit = {errorCode, errorMessage ->
                callback(false, errorCode, errorMessage)
            }
            val device : DeviceModel? = Device.devices.firstOrNull { it.name == name }
            // a key fetched less than two minutes ago is reused (the fetch time is in seconds)
            if(System.currentTimeMillis() - (device?.key?.lastFetchedAt?:0) * 1000L < (2 * 60 * 1000)) onKey.invoke(device!!)
            else {
                // The stale entry for this name is dropped before the fresh key is requested.
                if(device != null) Device.devices.remove(device)
                ApiRepository.execute(keyCall!!, KeyResponseCallback(name, onKey, onFailure))
            }
        }
    }

    /**
     * unlock is a function for unlocking the lock
     * @param name is name of the lock
     * @param callback is a function that will be called after this function success or fail to do its job
     */
    fun unlock(name : String, callback : (success : Boolean, errorCode: Int, errorMessage: String)->Unit) {
        if(instance == null) callback(
            false,
            111,
            ErrorMessages.statusMessages[111]!!
        )
        else{
            val keyCall = ApiRepository.api.getKey(name)
            val onKey : (DeviceModel) -> Unit = {
                scope!!.launch {
                    // Unlocking differs from syncLocalTime only in the job launched here.
                    InstructionSyncer.unlock(it, callback)
                }
            }
            val onFailure : (Int, String)->Unit = {errorCode, errorMessage ->
                callback(false, errorCode, errorMessage)
            }
            val device : DeviceModel? = Device.devices.firstOrNull { it.name == name }
            // a key fetched less than two minutes ago is reused (the fetch time is in seconds)
            if(System.currentTimeMillis() - (device?.key?.lastFetchedAt?:0) * 1000L < (2 * 60 * 1000)) onKey.invoke(device!!)
            else {
                if(device != null) Device.devices.remove(device)
                ApiRepository.execute(keyCall!!, KeyResponseCallback(name, onKey, onFailure))
            }
        }
    }

}
