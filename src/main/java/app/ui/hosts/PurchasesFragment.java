/*
 * Shows the purchases screen as a list of two menu rows: unlock the hosts limit, and premium
 * features. A tap on a row is routed through the RecyclerView touch listener to the click listener
 * stored in that row's KeyMenuItem. The hosts row starts the billing purchase flow directly, while
 * the premium row asks for confirmation first. The flow reports to an ItemPositionListener holding
 * the fragment and request code. onPurchaseResult shows a message for some response codes.
 */
package app.ui.hosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarex.adminhands.App;
import com.alsarex.adminhands.common.ProductID;

import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;
import app.util.ItemClickListener;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class PurchasesFragment extends Fragment {
    public static final String TAG = PurchasesFragment.class.getSimpleName();

    HeaderBar headerBar;
    RecyclerView recyclerView;
    KeyMenuAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Looks up the tapped row by adapter position and calls that row's own listener, so each row's
     * behaviour lives in its KeyMenuItem.
     */
    private ItemClickListener.OnItemClickListener itemClickListener = new ItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            adapter.items.get(position).listener.onClick(view);
        }
    };

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.alsarex.adminhands.R.layout.fragment_purchases, container, false);
        headerBar = (HeaderBar) rootView.findViewById(R.id.header);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        headerBar.setOnBackClickListener(new BackClickListener(this));
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new KeyMenuAdapter(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener(getActivity(), itemClickListener));

        // The listener fields declared below are set when the fragment is constructed, so they
        // already exist here. The order of these adds fixes the positions: 0 unlocks hosts, 1 is
        // premium.
        adapter.items.add(new KeyMenuItem(0, com.alsarex.adminhands.R.string.purchases_unlock_hosts_limit, unlockHostsListener));
        adapter.notifyDataSetChanged();
        adapter.items.add(new KeyMenuItem(0, com.alsarex.adminhands.R.string.purchases_unlock_premium_features, premiumListener));
        adapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * Starts the purchase of the unlock product with request code 1001.
     */
    View.OnClickListener unlockHostsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startPurchase(PurchasesFragment.this, "com.alsarex.adminhands.unlock", 1001);
        }
    };

    /**
     * Inside this subclass, this is the listener whose owner is the fragment, while getActivity
     * and getString come from the enclosing fragment. Buy goes to PremiumPurchaseListener, and no
     * only closes the dialog.
     */
    View.OnClickListener premiumListener = new PurchaseClickListener(this) {
        @Override
        public void onClick(View view) {
            DialogHelper.showQuestionDialog(
                    getActivity(),
                    getString(R.string.premium_purchase_confirmation),
                    getString(R.string.buy),
                    getString(R.string.no),
                    new PremiumPurchaseListener(this),
                    DismissOnlyListener.INSTANCE
            );
        }
    };

    /**
     * Does nothing when the fragment is detached. Otherwise the billing type for the SKU is looked
     * up in ProductID's product type table and passed to the purchase flow.
     */
    public static void startPurchase(final PurchasesFragment fragment,
                                     final String sku,
                                     int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            final String billingType = ProductID.INSTANCE.getProductType().get(sku);
            App.getApp().billingManager.launchPurchaseFlow(activity,
                    sku,
                    billingType,
                    new ItemPositionListener(fragment, requestCode));
        }
    }

    /**
     * Codes -3 and -1 both show purchases_error_2, 7 shows purchases_bought, and any other code
     * shows nothing.
     */
    public final void onPurchaseResult(int responseCode) {
        switch (responseCode) {
            case -3:
            case -1:
                SimpleDialog.showMessageResource(getActivity(), com.alsarex.adminhands.R.string.purchases_error_2);
                break;
            case 7:
                SimpleDialog.showMessageResource(getActivity(), com.alsarex.adminhands.R.string.purchases_bought);
                break;
        }
    }

    /**
     * A click on an item of this screen; owner is the screen that starts the purchase.
     */
    public abstract static class PurchaseClickListener implements View.OnClickListener {
        /**
         * Set once at construction, so code where this is the listener can still reach the
         * fragment.
         */
        public final PurchasesFragment owner;

        public PurchaseClickListener(PurchasesFragment owner) {
            this.owner = owner;
        }
    }
}
