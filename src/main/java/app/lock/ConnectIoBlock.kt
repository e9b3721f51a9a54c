package app.lock

import app.entry.LockResultModel
import app.init.LockTaskManager
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** Adapts the manual-unlock SDK call to a blocking [Boolean]. */
internal fun connectIoBlock(
    key: ActivatedDeviceEncrypted,
    token: String,
    slot: Int,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean {
    // The cast throws ClassCastException if the api is not a LockTaskManager. The callback writes
    // its result into holder, so callers read holder after the Boolean returns.
    val api = InstructionSyncer.initResult as LockTaskManager
    return api.addManualUnlockTask(key, token, slot) { code, detail, message, device ->
        holder.element = LockResultModel(code, detail, message, device)
    }
}
