package app.lock

import app.entry.LockResultModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** IO-dispatched driver of set local time. */
internal suspend fun setLocalTimeIoCoroutine(
    lock: ActivatedDeviceEncrypted,
    time: String,
    dayOfWeek: Int,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean = withContext(Dispatchers.IO) { setLocalTimeBlock(lock, time, dayOfWeek, holder) }
