package app.lock

import app.entry.LockResultModel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** Runs the motorized-scan driver in an async child and awaits its result. */
internal suspend fun scanCoroutine(
    key: ActivatedDeviceEncrypted,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean = coroutineScope { async { scanIoCoroutine(key, holder) }.await() }
