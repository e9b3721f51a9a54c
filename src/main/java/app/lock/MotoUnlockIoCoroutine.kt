package app.lock

import app.entry.LockResultModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** IO-dispatched driver of the moto unlock. */
internal suspend fun motoUnlockIoCoroutine(
    lock: ActivatedDeviceEncrypted,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean = withContext(Dispatchers.IO) { motoUnlockBlock(lock, holder) }
