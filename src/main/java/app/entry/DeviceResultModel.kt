/*
 * ResultModel result with a detail number and nullable activated or unactivated device records.
 */
package app.entry

import model.ActivatedDevice
import model.DeviceRegistration

data class DeviceResultModel(
    override val code: Int?,
    val detail: Int?,
    override val message: String?,
    val activatedDevice: ActivatedDevice?,
    val unactivatedDevice: DeviceRegistration?
) :
    ResultModel
