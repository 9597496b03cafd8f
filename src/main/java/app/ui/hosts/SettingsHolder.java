/*
 * Immutable holder that carries a reference to one ActionsFragment.
 */
package app.ui.hosts;

public final class SettingsHolder {
    public final ActionsFragment settings;

    public SettingsHolder(ActionsFragment settings) {
        this.settings = settings;
    }
}
