/*
 * Abstract view of one open connection tab: a shared target Host plus subclass-supplied title,
 * user and host text, and protocol.
 */
package app.hostinfo;

import app.model2.Host;
import me.syvavik.common.helpers.TabProtocol;

public abstract class ConnectionInfo {
    public Host target;

    public ConnectionInfo() {
        super();
    }

    public abstract String getTitle();

    public abstract String getUserHost();

    public abstract String getHost();

    public abstract TabProtocol getProtocol();

    public abstract String getProtocolName();
}
