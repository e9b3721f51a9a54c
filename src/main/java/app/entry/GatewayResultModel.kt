/*
 * ResultModel result carrying a detail number and nullable plain gateway.
 */
package app.entry

import model.ActivatedDevicePlain

data class GatewayResultModel(
    override val code: Int?,
    val detail: Int?,
    override val message: String?,
    val gateway: ActivatedDevicePlain?
) :
    ResultModel
