/*
 * Writes log events to Android logcat. The priority comes from the event's numeric level, and
 * makeTag builds the tag from the event's tag, caller class, method and line.
 */
package me.syvavik.common.logger.appender;

import android.util.Log;

import me.syvavik.common.logger.LogEvent;

public class LogCatAppender implements LogAppender {
    @Override
    public void append(LogEvent logEvent) {
        // Level mapping: 1 gives info, 2 warn, 3 and 4 error, and any other value, such as 0 or 5,
        // gives debug.
        switch (logEvent.getLevel()) {
            case 1: {
                Log.i(makeTag(logEvent), logEvent.getMessage());
                break;
            }
            case 2: {
                Log.w(makeTag(logEvent), logEvent.getMessage());
                break;
            }
            case 3:
            case 4: {
                Log.e(makeTag(logEvent), logEvent.getMessage());
                break;
            }
            default: {
                Log.d(makeTag(logEvent), logEvent.getMessage());
                break;
            }
        }
    }

    @Override
    public void append(LogEvent logEvent, Throwable t) {
        // Only the stack trace is logged here, not the message, and only for levels 2 to 4; any
        // other level writes nothing.
        switch (logEvent.getLevel()) {
            case 2: {
                Log.w(makeTag(logEvent), Log.getStackTraceString(t));
                break;
            }
            case 3:
            case 4: {
                Log.e(makeTag(logEvent), Log.getStackTraceString(t));
                break;
            }
        }
    }

    /**
     * Builds "[tag] SimpleClass:method:line". For example, caller "me.syvavik.net.Client", tag "net",
     * method "run" and line 42 give "[net] Client:run:42".
     */
    protected String makeTag(LogEvent logEvent) {
        String callerName = logEvent.getCallerName();
        // Without a dot, lastIndexOf returns -1, so pos + 1 is 0 and the whole caller name is
        // kept.
        int pos = callerName.lastIndexOf('.');
        return "[" + logEvent.getTag() + "] " + callerName.substring(pos + 1, callerName.length()) + ":"
        + logEvent.getMethodName() + ":" + logEvent.getLineNumber();
    }
}
