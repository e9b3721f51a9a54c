/*
 * Builds a named DeviceModel from a key response, adds it to the shared Device.devices collection,
 * then calls onSuccess; failures reach onError with code 102.
 */
package app.callback

import app.api.ApiCallback
import app.entry.DeviceModel
import com.tellevik.onindo.Device
import com.tellevik.onindo.model.Key
import com.tellevik.onindo.model.ResponseBody
import retrofit2.Response

class KeyResponseCallback(
    val name: String,
    val onSuccess: (DeviceModel) -> Unit,
    val onError: (errorCode: Int, message: String) -> Unit
) : ApiCallback<Key> {
    override fun onResponse(response: Response<ResponseBody<Key>>) {
        // A null body throws here, so neither the add nor onSuccess runs.
        val deviceModel = DeviceModel(name, response.body()!!.data)
        Device.devices.add(
            deviceModel
        )
        onSuccess(deviceModel)
    }

    override fun onFailure(message: String) {
        onError(102, message)
    }
}
