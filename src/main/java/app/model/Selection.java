package app.model;

import app.model2.Host;

/**
 * Pairs a Host with a mutable flag telling whether it is selected.
 */
public class Selection {
    public Host file;
    public boolean selected;

    public Selection(Host file, boolean selected) {
        this.file = file;
        this.selected = selected;
    }
}
