package app.lock

import app.entry.LockListener
import com.ufun.ulocksdk.ULockAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import model.ActivatedDevice
import unnamed.LockManager

/**
 * Wrappers that run a lock operation as a child of the caller's scope and suspend until it
 * finishes, so cancelling the scope cancels the work.
 */
object LockController {
    class LockAsync(private val device: ActivatedDevice) {
        suspend operator fun invoke(scope: CoroutineScope) = scope.async { ioDispatch() }.await()

        /**
         * The device connection blocks, so it is moved off the caller's dispatcher onto the IO
         * pool.
         */
        private suspend fun ioDispatch() = withContext(Dispatchers.IO) { ioCallWork() }

        private suspend fun ioCallWork() = connectDevice(device)
    }

    class ConnectLockAsync constructor(
        var device: ActivatedDevice,
        var listener: LockListener,
        var rssi: Int?,
        var data: String?,
    ) {

        suspend operator fun invoke(scope: CoroutineScope) = scope.async { invokeDispatch() }.await()

        /**
         * Runs on the caller's dispatcher; any switch to a background thread is left to the
         * dispatch object.
         */
        private suspend fun invokeDispatch() = LockInvokeDispatch(device, listener, rssi, data).invoke()
    }

    class ListLocksAsync {
        suspend operator fun invoke(scope: CoroutineScope) = scope.async { invokeDispatch() }.await()

        /**
         * Reading the lock list blocks, so it runs on the IO pool.
         */
        private suspend fun invokeDispatch() = withContext(Dispatchers.IO) { invokeWork() }

        // The SDK instance has to be set before the lock list can be read
        private fun invokeWork() =
            (lockApi as ULockAPI).let { LockManager.getInstance().findLockOfVerifiedClientVersion() }
    }

    class RequestAsync {
        suspend operator fun invoke(scope: CoroutineScope) = scope.async { invokeWork() }.await()

        private suspend fun invokeWork() = Heartbeat.beat()
    }
}
