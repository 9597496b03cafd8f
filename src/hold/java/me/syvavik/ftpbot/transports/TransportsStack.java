/*
 * Keeps a process-wide list of Transport objects and the static counter that numbers them.
 * Transports are found or removed by matching getUniqueId against an id, with a linear scan from
 * the start of the list.
 */
package me.syvavik.ftpbot.transports;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stacks Transports objects
 */
public enum  TransportsStack {
    INSTANCE;

    private static AtomicLong idCounter = new AtomicLong();
    private List<Transport> transports = new ArrayList<>();
    public synchronized static void setID(long number) {
        idCounter.set(number);
    }
    /**
     * Increments and then reads, so a counter at 0 hands out 1 first. Because these static methods
     * are synchronized, the two steps run as one.
     */
    public synchronized static long createID() {
        idCounter.getAndIncrement();
        return idCounter.get();
    }
    public synchronized static long getId(){
        return idCounter.get();
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the stack.
     */
    public List<Transport> getTransports() {
        if (transports == null) {
            transports = new ArrayList<Transport>();
        }
        return transports;
    }

    public void put(Transport trp) {
        if (transports == null) {
            transports = new ArrayList<Transport>();
        }
        transports.add(trp);
    }

    /**
     * Returns the first transport carrying the id, or null when none matches.
     */
    public Transport getTransportById(long id) {
        if (transports == null) {
            transports = new ArrayList<Transport>();
        }
        int ind = -1;
        for (int i = 0; i < transports.size(); i++) {
            if (transports.get(i).getUniqueId() == id) {
                ind = i;
                break;
            }
        }
        if (ind >= 0) return transports.get(ind);
        return null;
    }

    public void removeTransportById(long id) {
        if (transports == null) {
            transports = new ArrayList<Transport>();
        }
        int ind = -1;
        for (int i = 0; i < transports.size(); i++) {
            if (transports.get(i).getUniqueId() == id) {
                ind = i;
                break;
            }
        }
        // Only the first match is removed; a duplicate id left by a counter reset through setID
        // would remain in the list.
        if (ind >= 0) transports.remove(ind);
    }

}
