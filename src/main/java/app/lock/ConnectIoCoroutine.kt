package app.lock

import app.entry.LockResultModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** IO-dispatched driver of manual unlock. */
internal suspend fun connectIoCoroutine(
    key: ActivatedDeviceEncrypted,
    token: String,
    slot: Int,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean = withContext(Dispatchers.IO) { connectIoBlock(key, token, slot, holder) }
