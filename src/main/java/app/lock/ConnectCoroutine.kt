package app.lock

import app.entry.LockResultModel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** Runs the manual-unlock driver in an async child and awaits its result. */
internal suspend fun connectCoroutine(
    key: ActivatedDeviceEncrypted,
    token: String,
    slot: Int,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean = coroutineScope { async { connectIoCoroutine(key, token, slot, holder) }.await() }
