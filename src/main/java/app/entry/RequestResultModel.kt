/*
 * Generic request outcome that the pin callbacks fill, with success false on failure.
 */
package app.entry

data class RequestResultModel<T>(
    val success: Boolean,
    val code: Int?,
    val data: T?,
    val message: String?
)
