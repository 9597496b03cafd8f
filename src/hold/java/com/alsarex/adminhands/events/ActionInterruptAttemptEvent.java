/*
 * Event carrying an action number and a position, both fixed at construction, with no setters.
 */
package com.alsarex.adminhands.events;

public class ActionInterruptAttemptEvent {

    private long mActionN;
    private int mPos;

    public ActionInterruptAttemptEvent(long actionN) {
        mActionN = actionN;
        // -1 marks that no position was supplied.
        mPos = -1;
    }

    public ActionInterruptAttemptEvent(long actionN, int pos) {
        mActionN = actionN;
        mPos = pos;
    }

    public long getActionN() {
        return mActionN;
    }

    public int getPos() {
        return mPos;
    }
}
