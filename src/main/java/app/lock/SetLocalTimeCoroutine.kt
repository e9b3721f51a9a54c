package app.lock

import app.entry.LockResultModel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** Runs the set-local-time driver in an async child and awaits its result. */
internal suspend fun setLocalTimeCoroutine(
    lock: ActivatedDeviceEncrypted,
    time: String,
    dayOfWeek: Int,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean = coroutineScope { async { setLocalTimeIoCoroutine(lock, time, dayOfWeek, holder) }.await() }
