/*
 * Describes one host: its id, address, name, status-polling options and list of service entries.
 * getValidServices and findService filter the entries down to those whose settings report
 * isEnabled, and both return nothing when the address is null or empty. copy builds a duplicate
 * with a fresh id from HostsRepository and its own cloned settings objects.
 */
package app.model2;

import app.common.HostsRepository;
import app.model.service.ServiceSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.logger.Logger;

public final class Host implements Serializable {
    /**
     * -1 marks a host without an id; GroupList.serialize replaces any negative id with the current
     * time in milliseconds.
     */
    public long id = -1;
    public String address;
    public String hostName;
    public boolean local = false;
    /**
     * This stays null unless it is set, whereas GroupList.parseHost always sets a list.
     */
    public List<ServiceEntry> services;
    public boolean selected;
    public boolean checked;
    public boolean statusUpdateTelnet;
    public String telnetPort;
    public int index;

    public List<ServiceEntry> getValidServices() {
        List<ServiceEntry> res = new ArrayList<>();
        // Both early returns give an empty list, never null.
        if (services == null || services.size() <= 0) {
            return res;
        }
        if (address == null || address.isEmpty()) {
            return res;
        }
        for (ServiceEntry service : services) {
            if (service.settings != null && service.settings.isEnabled()) {
                res.add(service);
            }
        }
        return res;
    }

    public static Host copy(Host host) {
        Host newCopy = new Host();
        List<ServiceEntry> newServices = new ArrayList<>();
        // The copy gets a fresh id from HostsRepository.nextId instead of the source's id.
        newCopy.id = HostsRepository.nextId();
        newCopy.hostName = host.hostName;
        newCopy.address = host.address;
        newCopy.selected = host.selected;
        newCopy.checked = host.checked;
        newCopy.statusUpdateTelnet = host.statusUpdateTelnet;
        newCopy.telnetPort = host.telnetPort;
        if (host.services != null) {
            for (ServiceEntry service : host.services) {
                ServiceEntry clone = new ServiceEntry();
                clone.selectedServiceName = service.selectedServiceName;
                clone.port = service.port;
                try {
                    if (service.settings != null) {
                        // Each service entry is rebuilt and its settings are cloned, so
                        // reassigning fields on the copy's settings leaves the source untouched.
                        clone.settings = service.settings.cloneSettings();
                    }
                } catch (CloneNotSupportedException e) {
                    // On failure the entry is still added, with null settings.
                    Logger.error("Cloning exception: " + e);
                }
                newServices.add(clone);
            }
        }
        newCopy.local = host.local;
        newCopy.services = newServices;
        return newCopy;
    }

    /**
     * Finds the first enabled service of the given type; null if there is none or the host has no address.
     */
    public ServiceEntry findService(Class<? extends ServiceSettings> type) {
        if (services == null) {
            return null;
        }
        for (ServiceEntry service : services) {
            // Entries are checked in list order, so when two services match, the first one wins;
            // isInstance also matches subclasses of type.
            if (service.settings != null && service.settings.isEnabled() && type.isInstance(service.settings) &&
                    address != null && !address.isEmpty()) {
                return service;
            }
        }
        return null;
    }
}
