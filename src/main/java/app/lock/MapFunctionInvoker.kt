package app.lock

class MapFunctionInvoker {

    companion object {

        /**
         * Throws NullPointerException when the key is absent or maps to null, before the function
         * is called. The returned value is always result as passed in, unaffected
         * by the call.
         */
        @JvmStatic
        fun invokeWithMapValue(
            key: Int,
            map: Map<Int, String>, // Map of message values
            function: (Boolean, Int, String) -> Unit, // Function that takes three parameters
            success: Boolean,
            code: Int,
            result: Boolean
        ): Boolean {
            // Get the value for the given key
            val value = map[key]!! // Non-null assertion

            // Invoke the function with the required parameters
            function(success, code, value)

            // Return the boolean state
            return result
        }
    }


}
