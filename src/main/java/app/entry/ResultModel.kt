package app.entry

/**
 * Code and message shared by the device, gateway and lock lookup results.
 */
interface ResultModel {
    /**
     * Both are nullable, so a result may carry neither a code nor a message.
     */
    val code: Int?
    val message: String?
}
