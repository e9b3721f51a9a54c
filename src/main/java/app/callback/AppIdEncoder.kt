package app.callback

import java.util.Base64

/**
 * Encodes the app id sent with the whitelist check: Base64 of its UTF-8 bytes.
 */
object AppIdEncoder {
    /**
     * Standard Base64 alphabet with padding, e.g. "ab" becomes "YWI=".
     */
    fun encode(appId: String): String =
        Base64.getEncoder().encodeToString(appId.toByteArray(Charsets.UTF_8))
}
