/*
 * A named group of hosts with display flags. setHosts copies the given list, so later changes to
 * the caller's list leave the group unchanged.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class HostGroup implements Serializable {
    public String name;
    public String information;
    public boolean selected;
    public boolean expanded;
    public boolean isDefault;
    public ArrayList<Host> hosts = new ArrayList<>();

    public void setHosts(List<Host> hosts) {
        this.hosts = new ArrayList<>(hosts);
    }
}
