package app.lock

import android.util.Log
import app.entry.DeviceResultModel
import app.entry.LockListener
import app.init.ULockAPI
import app.init.WrapperResultListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import model.ActivatedDevice
import model.ActivatedDeviceEncrypted
import model.ActivatedDevicePlain
import model.DeviceRegistration
import unnamed.ActivityHolder
import unnamed.BasePacket
import unnamed.DeviceManager
import unnamed.KeyedRequest
import unnamed.LockManager
import unnamed.SdkInstance
import unnamed.UartLockScanManager
import unnamed.WrapperPacket

object LockController {
    private suspend fun CoroutineScope.lockResultTask(
        registration: DeviceRegistration,
        result: Ref.ObjectRef<DeviceResultModel>
    ): Boolean {
        val encKeyTask = async {
            withContext(Dispatchers.IO) {
                (lastResult as ULockAPI).addActivateTask(registration) { code: Int, encryptedStatus: Int, encryptedMessage: String, lock: ActivatedDevice?, gateway: DeviceRegistration? ->
                    Log.e("Response","$code, $encryptedStatus, $encryptedMessage, $registration")
                    // The callback hands its values back through the shared Ref; the caller reads
                    // result.element rather than the return value.
                    result.element = DeviceResultModel(code, encryptedStatus, encryptedMessage, lock, gateway)
                }
            }
        }
        return  encKeyTask.await()
    }

    // Yields false, without registering anything, on a repeated device name or a device that is not cached.
    private var discoverLocks = { activatedDeviceList:java.util.ArrayList<ActivatedDevice> ->
        var isDiscovered = false
        val wrapper = object: WrapperResultListener {
            override fun onWrapperResult(lock: ActivatedDeviceEncrypted) {}

            override fun onWrapperPlainResult(gateway: ActivatedDevicePlain) {}

        }
        with(lastResult as ULockAPI) {
            val context = SdkInstance.getInstance().application
            // Without an application context nothing is registered and the lambda yields false.
            if (context != null) {
                // A repeated deviceName is caught here, before any cache lookup, so a list with
                // duplicates never reaches DeviceManager and yields false.
                val aliases = HashSet<String>()
                for (lock in activatedDeviceList) {
                    if (aliases.contains(lock.deviceName)) return@with
                    aliases.add(lock.deviceName)
                }

                val devices = ArrayList<BasePacket>()
                val wrappers = ArrayList<WrapperPacket>()
                val oldDevices = ArrayList<KeyedRequest>()

                // Every device must be cached before setDevices runs, so DeviceManager only ever
                // receives the full list.
                for (device in activatedDeviceList) {
                    val candidate = LockManager.getInstance().getCachedLock(device)
                    if (candidate !== null) {
                        // A cached entry that is both a BasePacket and a KeyedRequest is added to
                        // both lists; one that is neither is left out without failing the call.
                        if (candidate is BasePacket) {
                            devices.add(candidate)
                        }
                        if (candidate is KeyedRequest) {
                            oldDevices.add(candidate)
                        }
                    } else {
                        return@with
                    }
                }

                DeviceManager.instance.setDevices(context, devices, wrappers, oldDevices)

                val activity = ActivityHolder(wrapper)
                // The listener is replaced while holding dispatchLock, so the swap is serialized
                // with other code that holds that monitor.
                synchronized(UartLockScanManager.dispatchLock) {
                    UartLockScanManager.scanListener = activity
                }

                // Set only after the devices are registered and the listener is installed.
                isDiscovered = true
            }
        }
        isDiscovered
    }

    private suspend fun CoroutineScope.configFetchTask()  = async {
        SdkInitializer.fetchInstance()
    }.await()

    private suspend fun CoroutineScope.serviceStartTask() = async {
        SdkInitializer.fetchInstance()
    }.await()

    private suspend fun lockInvokeDispatch(deviceArcs: Ref.ObjectRef<ActivatedDevice>,
                                            scanListener: LockListener,
                                            lastCode: Ref.ObjectRef<Int>,
                                            lastMsg: Ref.ObjectRef<String>) = withContext(Dispatchers.IO) {
                                                unlockDevice(deviceArcs.element, scanListener) { code, message ->
                                                    lastCode.element = code
                                                    lastMsg.element = message
                                                }
    }

}

class CodeMessageCapture(private val codeRef: Ref.ObjectRef<Int>,
                                private val messageRef: Ref.ObjectRef<String>) : (Int, String) -> Unit {
    /**
     * Each call overwrites both refs, so after several callbacks only the last code and message
     * remain.
     */
    override fun invoke(code: Int, message: String) {
        codeRef.element = code
        messageRef.element = message
    }
}
