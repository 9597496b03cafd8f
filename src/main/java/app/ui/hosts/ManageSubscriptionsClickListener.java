/*
 * Opens the store's subscription management page through an ACTION_VIEW intent built from a URL.
 */
package app.ui.hosts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util2.Helpers;

final class ManageSubscriptionsClickListener implements View.OnClickListener {
    private final SubscriptionsFragment fragment;

    ManageSubscriptionsClickListener(SubscriptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionsFragment fragment = this.fragment;
        Context context = fragment.getContext();
        String pkg;
        if (context == null) {
            pkg = null;
        } else {
            pkg = context.getPackageName();
        }

        String url;
        // A missing context or package name becomes an empty string, which selects the generic
        // page below.
        if (pkg == null) url = "";
        else url = pkg;

        // The link with sku and package is used only when both the purchased SKU and the package
        // name are non-empty. Example: SKU s and package p give the base URL followed by s,
        // &package= and p. purchasedSku itself must not be null.
        if (fragment.purchasedSku.length() > 0 && url.length() > 0) {
            url = Helpers.appendThree(Helpers.newBuilderString("https://play.google.com/store/account/subscriptions?sku="),
                    fragment.purchasedSku, "&package=", url);
        } else {
            url = "https://play.google.com/store/account/subscriptions";
        }

        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }
}
