/*
 * Wraps android.util.Log so that verbose, debug and info output appear only while the static
 * debugEnabled flag is set, whereas errors and logWarnArgs always log. The Args variants first
 * join their strings into one message. logInfo splits long text into pieces of 3000 characters.
 */
package unnamed;

import android.util.Log;

public final class LogUtil {

    /**
     * Starts false; other classes read it directly so they can skip building log strings.
     */
    public static boolean debugEnabled;

    /**
     * 作用类似于Android标准日志类中的{@code Log.v()}, 但只能在调试模式下作日志输出.
     *
     * @param tag 对实体进行跟踪的标签
     * @param message 需要输出的内容
     */
    public static void logVerbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, message);
        }
    }

    /**
     * 作用类似于Android标准日志类中的{@code Log.d()}, 但只能在调试模式下作日志输出.
     *
     * @param tag 对实体进行跟踪的标签
     * @param message 需要输出的内容
     */
    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * 作用类似于Android标准日志类中的{@code Log.i()}, 只在调试模式下输出, 超过3000个字符的内容分段输出.
     *
     * @param tag 对实体进行跟踪的标签
     * @param message 需要输出的内容
     */
    public static void logInfo(String tag, String message) {
        if (debugEnabled) {
            // For example, a 7,000-character message goes out as pieces 0 to 3000, 3000 to 6000
            // and 6000 to 7000, and the loop stops when start reaches the end.
            int maxLength = 3000;
            if (message.length() > maxLength) {
                int startIndex = 0;
                int endIndex = maxLength;
                if (endIndex > message.length()) {
                    endIndex = message.length();
                }
                while (true) {
                    if (startIndex == endIndex) {
                        break;
                    }
                    Log.i(tag, message.substring(startIndex, endIndex));
                    startIndex = endIndex;
                    endIndex += maxLength;
                    if (endIndex > message.length()) {
                        endIndex = message.length();
                    }
                }
            } else {
                Log.i(tag, message);
            }
        }
    }

    /**
     * 作用类似于Android标准日志类中的{@code Log.e()}.
     *
     * @param tag 对实体进行跟踪的标签
     * @param message 详细的错误信息
     */
    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logVerboseArgs(String tag, String... args) {
        if (!debugEnabled) {
            return;
        }
        StringBuilder builder = new StringBuilder(64);
        // Strings are joined with no separator, and a null argument appends the text "null".
        for (String arg : args) {
            builder.append(arg);
        }
        logVerbose(tag, builder.toString());
    }

    public static void logInfoArgs(String tag, String... args) {
        if (!debugEnabled) {
            return;
        }
        StringBuilder builder = new StringBuilder(64);
        for (String arg : args) {
            builder.append(arg);
        }
        LogUtil.logInfo(tag, builder.toString());
    }

    public static void logWarnArgs(String... args) {
        StringBuilder builder = new StringBuilder(64);
        // Joins exactly the first five arguments under tag "y1". Fewer than five throws
        // ArrayIndexOutOfBoundsException, and any beyond five are ignored.
        for (int i = 0; i < 5; ++i) {
            builder.append(args[i]);
        }
        Log.w("y1", builder.toString());
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
