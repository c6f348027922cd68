/*
 * Logging wrapper that tags each message with the calling class, method and line, prefixed with
 * "x_log". logLevel gates every level: errors print above 1, warnings above 2, info above 3 and
 * debug above 4, so the default 6 prints all and 0 prints none. Info and debug split long messages
 * into pieces of at most 3072 characters.
 */
package com.renvafen.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * <pre>
 *     desc   : 日志工具类
 * </pre>
 */

public class LogUtils {

    public static int logLevel = 6;          //日志等级，0为不打印，6为打印
    private static final String x_log = "x_log";
    /**
     * Messages longer than this are split; 7000 characters go out as 3072, 3072 and 856.
     */
    private static final int LIMIT_LENGTH = 3 * 1024;

    /**
     * 获取调用栈中的信息
     */
    private static String getCallerTag() {
        // Index 2 skips this method and the public log method, so it must be called directly from
        // a log method for the tag to name the real caller.
        StackTraceElement stackTrace = new Throwable().getStackTrace()[2];
        String tag = stackTrace.getClassName();
        tag = tag.substring(tag.lastIndexOf(".") + 1);
        // With the prefix added below, a tag reads like "x_log:MainActivity.onCreate(L:42)".
        tag = String.format("%s.%s(L:%d)", tag,
                stackTrace.getMethodName(),
                stackTrace.getLineNumber());

        if (!TextUtils.isEmpty(x_log)) {
            tag = x_log + ":" + tag;
        }

        return tag;
    }

    /**
     * <pre>
     *     type ERROR
     * </pre>
     */
    public static void logError(String msg) {
        // The stack walk runs even when the level suppresses output.
        String tag = getCallerTag();
        if (logLevel > 1) {
            Log.e(tag, msg);
        }
    }

    /**
     * <pre>
     *     type WARN
     * </pre>
     */
    public static void logWarn(String msg) {
        String tag = getCallerTag();
        if (logLevel > 2) {
            Log.w(tag, msg);
        }
    }

    /**
     * <pre>
     *     type INFO
     * </pre>
     */
    public static void logInfo(String msg) {

        String tag = getCallerTag();
        if (logLevel > 3) {
            if (msg.length() > LIMIT_LENGTH) {
                while (msg.length() > LIMIT_LENGTH) {
                    String substring = msg.substring(0, LIMIT_LENGTH);
                    msg = msg.substring(LIMIT_LENGTH);
                    Log.i(tag, substring);
                }
                Log.i(tag, msg);
            } else {
                Log.i(tag, msg);
            }

        }
    }

    /**
     * <pre>
     *     type DEBUG
     * </pre>
     */
    public static void logDebug(String msg) {
        String tag = getCallerTag();
        if (logLevel > 4) {
            if (msg.length() > LIMIT_LENGTH) {
                while (msg.length() > LIMIT_LENGTH) {
                    String substring = msg.substring(0, LIMIT_LENGTH);
                    msg = msg.substring(LIMIT_LENGTH);
                    Log.d(tag, substring);
                }
                Log.d(tag, msg);
            } else {
                Log.d(tag, msg);
            }

        }
    }
}
