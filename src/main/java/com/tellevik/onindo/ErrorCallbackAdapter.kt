package com.tellevik.onindo

// Reports a failed key fetch to the configNetwork callback.
internal class ErrorCallbackAdapter(
    private val callback: (Boolean, Int, String) -> Unit
) : Function2<Int, String, Unit> {
    /**
     * Any fetch error becomes a failure, keeping the fetcher's status and message.
     */
    override fun invoke(status: Int, message: String) {
        callback(false, status, message)
    }
}
