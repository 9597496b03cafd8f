/*
 * Event carrying a log message together with the action number and position it is tagged with; all
 * three are set once and only read afterwards.
 */
package com.alsarex.adminhands.events;

//Message-based event "ActionLogEvent"
public class ActionLogEvent {

    private long mActionN;
    private int mPos;
    private String mMessage;

    public ActionLogEvent(long actionN, int pos, String message) {
        mActionN = actionN;
        mPos = pos;
        mMessage = message;
    }

    public long getActionN() {
        return mActionN;
    }

    public int getPos() {
        return mPos;
    }

    public String getMessage() {
        return mMessage;
    }
}
