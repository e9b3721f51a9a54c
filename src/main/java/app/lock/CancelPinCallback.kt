package app.lock

import app.api.ApiCallback
import app.entry.RequestResultModel
import app.messages.ErrorMessages
import com.tellevik.onindo.model.Instruction
import com.tellevik.onindo.model.ResponseBody
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Stores the result of a simple instruction fetch into the shared holder that cancelPin
 * polls.
 */
class CancelPinCallback(private val ref:Ref.ObjectRef<RequestResultModel<Instruction>>) : ApiCallback<Instruction> {
    /**
     * Every 2xx reply is stored as a success with code 307, whatever the body's own success field
     * says.
     */
    override fun onResponse(response: Response<ResponseBody<Instruction>>) {
        val code = 307
        // Assigned even when the body or its data is null; the message must exist in ErrorMessages
        // for 307.
        ref.element = RequestResultModel(
            true,
            code,
            response.body()?.data,
            ErrorMessages.statusMessages[code]!!
        )
    }

    override fun onFailure(errorMessage: String) {
        // Success is false here, and code 102 marks the failure.
        ref.element = RequestResultModel(
            false,
            102,
            null,
            errorMessage
        )
    }
}
