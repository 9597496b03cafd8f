/*
 * Event pairing an action number and position with an Action.Status value; all three are set in
 * the constructor and exposed only through getters, so receivers see a fixed snapshot.
 */
package com.alsarex.adminhands.events;

import com.alsarex.adminhands.actions.Action;

//Object-based Event "ActionStatusEvent"
public class ActionStatusEvent {

    private long mActionN;
    private int mPos;
    private Action.Status mStatus;

    public ActionStatusEvent(long actionN, int pos, Action.Status status) {
        mActionN = actionN;
        mPos = pos;
        mStatus = status;
    }

    public long getActionN() {
        return mActionN;
    }

    public int getPos() {
        return mPos;
    }

    public Action.Status getStatus() {
        return mStatus;
    }
}
