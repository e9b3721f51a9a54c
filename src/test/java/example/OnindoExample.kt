package example

import com.tellevik.onindo.PluginHarness
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the Flutter host's part (see PluginHarness: the cloud stand-in, the bound
 * Bluetooth service, the plug-in attached to an engine binding), then sends the channel calls given
 * in the property example.calls (lines: a method name, then its arguments as JSON) and prints each
 * reply. Run it with ./start (README).
 */
@RunWith(RobolectricTestRunner::class)
class OnindoExample : PluginHarness() {
    @Test
    fun run() {
        // A missing or empty property gives no calls, so the run prints nothing; blank lines are
        // skipped.
        val words = System.getProperty("example.calls", "").lines().filter { it.isNotEmpty() }.toMutableList()
        while (words.isNotEmpty()) {
            val method = words.removeAt(0)
            // A line counts as arguments only if it starts with "{" after spaces; otherwise the
            // method gets an empty map and that line is read as the next method.
            val args = if (words.isNotEmpty() && words[0].trimStart().startsWith("{")) JSONObject(words.removeAt(0)) else JSONObject()
            val reply = call(method, *args.keys().asSequence().map { it to plain(args.get(it)) }.toList().toTypedArray())
            println(when {
                reply.success -> "$method -> ${reply.value}"
                reply.code == "notImplemented" -> "$method -> not implemented"
                else -> "$method -> error ${reply.code}: ${reply.message}"
            })
        }
    }

    /** JSON objects as the maps Flutter's codec hands over. */
    private fun plain(value: Any?): Any? =
        if (value is JSONObject) value.keys().asSequence().associateWith { plain(value.get(it)) } else value
}
