package app.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.model.service.ServiceSettings;
import app.model2.Host;
import app.model2.ServiceEntry;

/**
 * One protocol section of the host editor. host is the edited host's service of this section's
 * type, or null. A section takes part in the saved host when the host had that service or the
 * section was shown.
 */
public abstract class ProtocolSettingsForm {
    public ServiceEntry host;
    public boolean used;

    public ProtocolSettingsForm(Host editContext) {
        if (editContext.services != null) {
            for (ServiceEntry service : editContext.services) {
                if (getSettingsClass().isInstance(service.settings)) {
                    host = service;
                }
            }
        }
        used = host != null;
    }

    public final void bind(ArrayAdapter adapter) {
        configureViews();
        populate(adapter);
    }

    public final void show() {
        used = true;
        getRoot().setVisibility(View.VISIBLE);
    }

    public final ViewGroup getContainer() {
        return getRoot();
    }

    public final ServiceEntry collect() {
        return used ? buildHost() : null;
    }

    public void configureViews() {
    }

    public abstract void populate(ArrayAdapter adapter);

    public abstract ViewGroup getRoot();

    public abstract Class<? extends ServiceSettings> getSettingsClass();

    public abstract ServiceEntry buildHost();
}
