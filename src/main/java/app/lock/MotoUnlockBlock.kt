/*
 * Queues a moto-unlock task on InstructionSyncer's task manager; holder receives the outcome.
 */
package app.lock

import app.entry.LockResultModel
import app.init.LockTaskManager
import kotlin.jvm.internal.Ref
import model.ActivatedDeviceEncrypted

/** Adapts the moto-unlock SDK call to a blocking [Boolean]. */
internal fun motoUnlockBlock(
    lock: ActivatedDeviceEncrypted,
    holder: Ref.ObjectRef<LockResultModel>
): Boolean {
    // Throws if initResult is null or not a LockTaskManager.
    val taskManager = InstructionSyncer.initResult as LockTaskManager
    // The Boolean comes from addMotoUnlockTask, while the callback fills holder.
    return taskManager.addMotoUnlockTask(lock) { code, detail, message, device ->
        holder.element = LockResultModel(code, detail, message, device)
    }
}
