/*
 * ResultModel result with a detail number and nullable encrypted activated lock.
 */
package app.entry

import model.ActivatedDeviceEncrypted

data class LockResultModel(
    override val code: Int?,
    val detail: Int?,
    override val message: String?,
    val activatedLock: ActivatedDeviceEncrypted?
) :
    ResultModel
