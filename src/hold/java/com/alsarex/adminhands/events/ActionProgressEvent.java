/*
 * Event carrying an action number and position for a progress update, both fixed at construction.
 */
package com.alsarex.adminhands.events;

//Object-free event "ActionProgressEvent"
public class ActionProgressEvent {

    private long mActionN;
    private int mPos;

    public ActionProgressEvent(long actionN, int pos) {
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
