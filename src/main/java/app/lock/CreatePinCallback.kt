package app.lock

import app.api.ApiCallback
import app.entry.RequestResultModel
import app.messages.ErrorMessages
import com.tellevik.onindo.model.Instruction
import com.tellevik.onindo.model.ResponseBody
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Stores the result of a detailed instruction fetch into the holder polled by
 * createPin.
 */
class CreatePinCallback(private val ref:Ref.ObjectRef<RequestResultModel<Instruction>>) : ApiCallback<Instruction> {
    /**
     * Any 2xx reply counts as a success with code 306, even when the body reports failure or has
     * no data.
     */
    override fun onResponse(response: Response<ResponseBody<Instruction>>) {
        val code = 306
        // ErrorMessages must contain 306, or this assignment throws and the poller never resumes.
        ref.element = RequestResultModel(
            true,
            code,
            response.body()?.data,
            ErrorMessages.statusMessages[code]!!
        )
    }

    override fun onFailure(errorMessage: String) {
        // Code 102 with null data signals failure.
        ref.element = RequestResultModel(
            false,
            102,
            null,
            errorMessage
        )
    }
}
