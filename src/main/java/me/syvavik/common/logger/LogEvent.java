/*
 * Immutable record of one log call: level, thread name, caller class, method, source line, tag and
 * message. Values are gathered on the mutable Builder, with loadInfo copying class, method and
 * line from a StackTraceElement. build() copies them into final fields, and any field never set
 * stays null or 0. Level holds int constants ordered by severity from DEBUG 0 to LEAK 4, with
 * DISABLED at 127.
 */
package me.syvavik.common.logger;

public final class LogEvent {

    private final int mLevel;
    private final String mThreadName;
    private final String mCallerName;
    private final String mMethodName;
    private final int mLineNumber;
    private final String mTag;
    private final String mMessage;

    /**
     * Private, so instances come only from Builder.build().
     */
    private LogEvent(Builder builder) {
        mLevel = builder.mLevel;
        mThreadName = builder.mThreadName;
        mCallerName = builder.mCallerName;
        mMethodName = builder.mMethodName;
        mLineNumber = builder.mLineNumber;
        mTag = builder.mTag;
        mMessage = builder.mMessage;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public String getCallerName() {
        return mCallerName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public int getLineNumber() {
        return mLineNumber;
    }

    public String getTag() {
        return mTag;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Plain compile-time int constants, which lets LogLevel use DEBUG as its annotation default
     * and lets levels be compared numerically.
     */
    public static class Level {
        public static final int DEBUG = 0;
        public static final int INFO = 1;
        public static final int WARN = 2;
        public static final int ERROR = 3;
        public static final int LEAK = 4;
        /**
         * Set far above LEAK rather than following it at 5.
         */
        public static final int DISABLED = 127;
    }

    public static class Builder {

        private int mLevel;
        private String mThreadName;
        private String mCallerName;
        private String mMethodName;
        private int mLineNumber;
        private String mTag;
        private String mMessage;

        public Builder setLevel(int level) {
            mLevel = level;

            return this;
        }

        public Builder setThreadName(String threadName) {
            mThreadName = threadName;

            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;

            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;

            return this;
        }

        /**
         * Class, method and line all come from the same frame; the line is negative when the frame
         * carries no line information.
         */
        public Builder loadInfo(StackTraceElement callerStackTraceElement) {
            mCallerName = callerStackTraceElement.getClassName();
            mMethodName = callerStackTraceElement.getMethodName();
            mLineNumber = callerStackTraceElement.getLineNumber();

            return this;
        }

        /**
         * Each call makes a new event from the Builder's current values, so one Builder can
         * produce several events.
         */
        public LogEvent build() {
            return new LogEvent(this);
        }
    }
}
