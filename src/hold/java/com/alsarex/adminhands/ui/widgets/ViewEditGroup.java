package com.alsarex.adminhands.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alsarex.adminhands.identities.Identity;
import com.alsarex.adminhands.models.HostViewModel;
import com.alsarex.adminhands.models.ServiceViewModel;
import com.alsarex.adminhands.models.services.SelectedServiceObject;

import java.util.List;

/**
 * Base for a block of edit fields bound to one kind of service of a host; subclasses pick the kind
 * through getObjectClass().
 */
public abstract class ViewEditGroup {

    private HostViewModel mModel;
    private ServiceViewModel mServiceViewModel;

    /**
     * getObjectClass() is called from this constructor, so subclass overrides run before the
     * subclass's own fields are initialised and must not depend on them.
     */
    public ViewEditGroup(HostViewModel model) {
        mModel = model;
        List<ServiceViewModel> services = model.getServices();
        if (services != null && services.size() > 0) {
            // The loop does not stop at the first match, so when several services match, the last
            // one wins; with none, mServiceViewModel stays null.
            for(ServiceViewModel serviceViewModel : services) {
                if (getObjectClass().isInstance(serviceViewModel.getSelectedServiceObject())) {
                    mServiceViewModel = serviceViewModel;
                }
            }
        }
    }

    /**
     *
     * @return service of the host whose selected object matches the object class
     */
    public ServiceViewModel getServiceViewModel() {
        return mServiceViewModel;
    }

    public HostViewModel getModel() {
        return mModel;
    }

    public void show() {
        // getGroupRoot() must return a non-null view before show() or hide() is called.
        getGroupRoot().setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also removes the group from layout, unlike INVISIBLE.
        getGroupRoot().setVisibility(View.GONE);
    }

    /**
     *
     * @return object class, that will be used for comparison with selected object in Service object.
     *      Service object always contain a object class, that only can be set in selected object
     *      in Service Object
     */
    protected abstract Class<? extends SelectedServiceObject> getObjectClass();

    /**
     *
     * @param identity to fill fields by this 'identity'
     */
    public abstract void fillFields(Identity identity);

    /**
     * Fill with data service model
     */
    public abstract void fillWithData(ArrayAdapter cursorAdapter);


    /**
     * Create service view model with data from fields
     * @return filled service
     */
    public abstract ServiceViewModel getFilledService();

    /**
     * get view group
     * @return view group that contains all fields
     */
    protected abstract ViewGroup getGroupRoot();

}
