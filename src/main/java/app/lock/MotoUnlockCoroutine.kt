package app.lock

import app.entry.LockResultModel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** Runs the moto-unlock driver in an async child and awaits its result. */
internal suspend fun motoUnlockCoroutine(
    lock: ActivatedDeviceEncrypted,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean = coroutineScope { async { motoUnlockIoCoroutine(lock, holder) }.await() }
