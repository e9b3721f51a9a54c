package com.tellevik.onindo

import app.api.ApiRepository
import app.callback.KeyResponseCallback
import app.entry.DeviceModel
import app.messages.ErrorMessages
import app.lock.LockController
import model.DeviceRegistration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Device(private val instance:Any?, private val scope:CoroutineScope?)
{
    var lock:Lock
    var gateway:Gateway

    init{
        lock = Lock(instance,scope)
        gateway = Gateway(instance,scope)
    }

    fun activate(name:String,callback:(Boolean,Int,String)->Unit)
    {
        // A null instance fails at once with code 111, on the caller's thread, and launches
        // nothing.
        if(instance==null)
            return callback(false,111,ErrorMessages.statusMessages[111]!!)

        // The scope must be non-null whenever the instance is, or this throws.
        scope!!.launch {
            withContext(Dispatchers.Default){
                LockController.activate(name = name){success, code, message ->

                    return@activate callback(success,code,message)
                }
            }
        }
    }

    fun reset(name:String,callback:(Boolean,Int,String)->Unit)
    {
        if(instance==null)
            return callback(false,111,ErrorMessages.statusMessages[111]!!)

        val call = ApiRepository.api.getKey(name)
        val onSuccess:(DeviceModel)->Unit = { device ->
            scope!!.launch {
                dispatchReset(device,callback)
            }
        }
        val onFailure:(Int,String)->Unit = { code, message ->
            callback(false,code,message)
        }

        // Reuse the cached device while its key was fetched less than 120000 ago
        val cached = devices.firstOrNull { it.name == name }
        // A missing entry or key gives 0, so the age check always fails and a fetch follows;
        // cached!! is then reached only for a real entry.
        // The backend gives the fetch time in seconds; the clock reads milliseconds.
        val lastFetchedAt = (cached?.key?.lastFetchedAt ?: 0) * 1000L
        // A key fetched at 1,000 s is reused at 1,090,000 ms, since 90,000 < 120,000.
        if(System.currentTimeMillis() - lastFetchedAt < 120000L) {
            onSuccess(cached!!)
            return
        }
        // The stale entry is dropped before refetching, so lookups by this name never hit it
        // meanwhile.
        if(cached != null)
            devices.remove(cached)

        ApiRepository.execute(call!!, KeyResponseCallback(name, onSuccess, onFailure))
    }

    fun search(callback:(Boolean,Int,String,ArrayList<String>)->Unit)
    {
        if(instance==null)
            return callback(false,111,ErrorMessages.statusMessages[111]!!, arrayListOf())

        scope!!.launch {
            withContext(Dispatchers.Default){
                LockController.scanDevices{success,code,message,devices ->

                    return@scanDevices callback(success,code,message,devices)
                }
            }
        }
    }

    /**
     * Looks the id up among the devices this class already holds, the scanned ones first, and
     * answers at once with the device's name.
     */
    fun find(id:String,callback:(Boolean,Int,String,String?)->Unit)
    {
        if(instance==null)
            return callback(false,111,ErrorMessages.statusMessages[111]!!,null)

        val name = unactivated.firstOrNull { it.deviceName == id }?.deviceName
            ?: devices.firstOrNull { it.name == id }?.name
            ?: return callback(false,203,ErrorMessages.statusMessages[203]!!,null)
        callback(true,200,ErrorMessages.statusMessages[200]!!,name)
    }

    companion object {

        /**
         * These companion lists are shared by every Device instance.
         */
        var unactivated = arrayListOf<DeviceRegistration>()
        var devices = arrayListOf<DeviceModel>()
    }
}
