/*
 * Base for list entries describing an active connection. It holds the host view model and declares
 * the label parts that each subclass derives from its own connection object.
 */
package com.alsarex.adminhands.items;

import com.alsarex.adminhands.models.HostViewModel;

import me.syvavik.common.helpers.TabProtocol;

public abstract class ConnectionItem {

    /**
     * Maximum length that subclasses pass to StringUtils.cutSubstringWithDots for each line of the
     * action text.
     */
    protected static final int NUM_SYMBOLS_PROTOCOL = 16;

    public String protocol;
    public long id;

    private HostViewModel mHostViewModel;

    public void setHostViewModel(HostViewModel hostViewModel) {
        this.mHostViewModel = hostViewModel;
    }

    public HostViewModel getHostViewModel(){
        return mHostViewModel;
    }

    public abstract TabProtocol getProtocol();
    public abstract String getActionText();
    public abstract String getProtocolText();
    public abstract String getAddressText();
    public abstract String getHostnameText();
}
