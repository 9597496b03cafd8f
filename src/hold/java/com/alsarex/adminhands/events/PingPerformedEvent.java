/*
 * Event carrying a HostViewModel and a success flag, both set in the constructor and only read
 * back through getters.
 */
package com.alsarex.adminhands.events;

import com.alsarex.adminhands.models.HostViewModel;

public class PingPerformedEvent {

    private HostViewModel mHostViewModel;
    private boolean mIsSuccess;

    public PingPerformedEvent(HostViewModel hostViewModel, boolean isSuccess) {
        mHostViewModel = hostViewModel;
        mIsSuccess = isSuccess;
    }

    public HostViewModel getHostViewModel() {
        return mHostViewModel;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
