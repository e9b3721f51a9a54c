/*
 * Queues a set-local-time task on InstructionSyncer's task manager; holder receives the outcome.
 */
package app.lock

import app.entry.LockResultModel
import app.init.LockTaskManager
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** Adapts the set-local-time SDK call to a blocking [Boolean]. */
internal fun setLocalTimeBlock(
    lock: ActivatedDeviceEncrypted,
    time: String,
    dayOfWeek: Int,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean {
    // Throws if initResult is null or not a LockTaskManager.
    val taskManager = InstructionSyncer.initResult as LockTaskManager
    // The callback wraps its four values in a LockResultModel stored in holder.
    return taskManager.addSetLocalTimeTask(lock, time, dayOfWeek) { code, detail, message, device ->
        holder.element = LockResultModel(code, detail, message, device)
    }
}
