/*
 * Contract for sinks that receive log events, with or without an attached throwable.
 */
package me.syvavik.common.logger.appender;

import me.syvavik.common.logger.LogEvent;

public interface LogAppender {
    public void append(LogEvent logEvent);
    public void append(LogEvent logEvent, Throwable t);
}
