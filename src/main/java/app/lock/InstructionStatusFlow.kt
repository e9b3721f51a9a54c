package app.lock

import app.api.ApiCallback
import app.api.ApiRepository
import app.entry.RequestResultModel
import app.messages.ErrorMessages
import com.tellevik.onindo.model.InstructionStatus
import com.tellevik.onindo.model.ResponseBody
import kotlinx.coroutines.delay
import retrofit2.Response

/**
 * Asks the backend for an instruction's status and reports it through a
 * (success, code, message, status) callback, like InstructionSyncer.fetchInstruction.
 */
object InstructionStatusFlow {
    suspend fun pollInstructionStatus(
        id: String,
        callback: (success: Boolean, code: Int, message: String, data: InstructionStatus?) -> Unit
    ): Boolean {
        val call = ApiRepository.api.getInstructionStatus(id)
        var result: RequestResultModel<InstructionStatus>? = null
        ApiRepository.execute(
            call!!,
            object : ApiCallback<InstructionStatus> {
                override fun onResponse(response: Response<ResponseBody<InstructionStatus>>) {
                    // 403 is a key into statusMessages, not the HTTP status; the body's own
                    // success flag is not checked.
                    result = RequestResultModel(true, 403, response.body()?.data, ErrorMessages.statusMessages[403]!!)
                }

                override fun onFailure(message: String) {
                    result = RequestResultModel(false, 102, null, message)
                }
            }
        )
        // Waits in 100 ms steps with no upper bound; if the call never reports back, this
        // coroutine stays suspended until it is cancelled.
        while (result == null) {
            delay(100L)
        }
        callback(
            result!!.success,
            result!!.code!!,
            result!!.message!!,
            result?.data
        )
        // Returns the same flag the callback received.
        return result!!.success
    }
}
