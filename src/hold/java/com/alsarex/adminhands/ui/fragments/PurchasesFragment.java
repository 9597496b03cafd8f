/*
 * Shows a two-row purchase menu and starts in-app purchases through the app's billing manager.
 * onCreateView binds the views, fills a KeyMenuAdapter with an unlock row and a premium row, and
 * routes each tap to that row's own listener. The unlock row buys at once, while the premium row
 * asks for confirmation first. Results come back through a PurchaseResultListener that carries
 * this fragment and a request code, and handleBillingResult turns a result code into a message.
 */
package com.alsarex.adminhands.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.app.main.ui.fragments.PurchaseResultListener;
import core.app.main.ui.fragments.PurchasesBackClickListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.App;
import com.alsarex.adminhands.R;
import com.alsarex.adminhands.common.ProductID;

import lib.common.base.AppPrefs;
import lib.common.base.RecyclerItemClickListener;
import lib.common.base.dialogs.DialogUtils;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import me.syvavik.common.widgets.HeaderBar;

public class PurchasesFragment extends Fragment {
    /**
     * Log tag, set in the static block to the class's simple name.
     */
    public static final String TAG;
    /**
     * Created in onCreateView; itemClickListener reads rows from it by position.
     */
    public KeyMenuAdapter adapter;
    /**
     * Dispatches a row tap to the click listener stored in that row's KeyMenuItem, so row order
     * follows the order items are added.
     */
    public RecyclerItemClickListener.OnItemClickListener itemClickListener = (view, i) -> {
        KeyMenuItem item = adapter.items.get(i);
        item.clickListener.onClick(view);
    };
    @BindView(R.id.header)
    public HeaderBar mHeaderBar;
    @BindView(R.id.list)
    public RecyclerView mList;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Only the positive button starts the premium purchase, and both buttons dismiss the dialog.
     */
    public View.OnClickListener premiumClickListener = v -> AppPrefs.showConfirmDialog(PurchasesFragment.this.getActivity(), getString(R.string.premium_purchase_confirmation), getString(R.string.buy),
            getString(R.string.no), (dialogInterface, i) -> {
                try {
                    // Request code 1003 goes to the PurchaseResultListener. Any exception from
                    // starting the purchase is only logged, so the dialog is still dismissed.
                    startPurchase(PurchasesFragment.this, "com.alsarex.adminhands.premium_features", 1003);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                dialogInterface.dismiss();
            }, (dialogInterface, i) -> dialogInterface.dismiss());
    /**
     * Starts the unlock purchase at once with request code 1001, with no confirmation step.
     */
    public View.OnClickListener unlockClickListener = v -> startPurchase(PurchasesFragment.this, "com.alsarex.adminhands.unlock", 1001);

    /**
     * Does nothing when the fragment has no activity attached. Otherwise the product type is
     * looked up in ProductID's product-type map using the product id.
     */
    public static void startPurchase(PurchasesFragment fragment, String id, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            App.getApp().billingManager.launchPurchase(activity, id, (String) ProductID.INSTANCE.getProductType().get(id),
                    new PurchaseResultListener(fragment, requestCode));
        }
    }

    static {
        TAG = PurchasesFragment.class.getSimpleName();
    }

    /**
     * Result 7 shows purchases_bought, and -1 or -3 show purchases_error_2. Any other code shows
     * nothing.
     */
    public final void handleBillingResult(int result) {
        if (result == 7) {
            DialogUtils.showMessage(getActivity(), R.string.purchases_bought);
        } else if (result == -1 || result == -3) {
            DialogUtils.showMessage(getActivity(), R.string.purchases_error_2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_purchases, viewGroup, false);
        // The views must be bound before mHeaderBar and mList are used below.
        ButterKnife.bind(this, inflate);
        mHeaderBar.setOnBackClickListener(new PurchasesBackClickListener(this));
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new KeyMenuAdapter(getActivity());
        mList.setHasFixedSize(true);
        mList.setLayoutManager(layoutManager);
        // The value 2 is View.OVER_SCROLL_NEVER, which turns off over-scroll effects for the list.
        mList.setOverScrollMode(2);
        mList.setAdapter(adapter);
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), itemClickListener));
        // The unlock row is added first, so it is position 0 for itemClickListener and the premium
        // row is position 1.
        adapter.items.add(new KeyMenuItem(0, R.string.purchases_unlock_hosts_limit, unlockClickListener));
        adapter.notifyDataSetChanged();
        adapter.items.add(new KeyMenuItem(0, R.string.purchases_unlock_premium_features, premiumClickListener));
        adapter.notifyDataSetChanged();
        return inflate;
    }
}
