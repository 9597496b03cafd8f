package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.billing2.PurchaseRouter;
import app.ui.hosts.HostsFragment;
import app.util3.DialogHelper;

import com.alsarex.adminhands.ui.activities.PurchasesActivity;
import com.alsarex.adminhands.ui.activities.SubscriptionActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    @After
    public void endProcess() {
        AppRun.endProcess();
        BillingClient.setPurchasesForTest(Collections.emptyList());
    }

    private static HostsFragment hosts(Activity activity) {
        return (HostsFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String dialogText() {
        return screen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void subscriptionScreenOffersFourChoicesAndUnlocksNothingUnpaid() throws Exception {
        Activity hostsScreen = login("secret");
        String drawer = screen(hostsScreen.findViewById(R.id.listMenu));
        assertTrue(drawer, drawer.contains("Purchases"));
        PurchaseRouter.openPurchaseScreen(hostsScreen);
        Activity subscriptions = follow(hostsScreen);
        assertEquals(SubscriptionActivity.class, subscriptions.getClass());
        String shown = screen(subscriptions.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Monthly") && shown.contains("Six months") && shown.contains("Yearly") && shown.contains("Lifetime"));

        tap(subscriptions.findViewById(R.id.subscribeBuyButton));
        assertTrue(await(() -> dialogText().contains("The store can't be reached now")));
        assertFalse(PurchaseRouter.hasPremiumFeatures(subscriptions));
        assertFalse(PurchaseRouter.hasUnlockFeature(subscriptions));

        tap(subscriptions.findViewById(R.id.manageSubscriptionsButton));
        Intent store = shadowOf(subscriptions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/account/subscriptions"));
    }

    @Test
    public void olderBuyersGetTheProductsListAndBuyingUnlocksNothingUnpaid() throws Exception {
        Activity hostsScreen = login("secret");
        DialogHelper.putBooleanPreference(hostsScreen, "oldFeatureBought", true);
        PurchaseRouter.openPurchaseScreen(hostsScreen);
        Activity purchases = follow(hostsScreen);
        assertEquals(PurchasesActivity.class, purchases.getClass());
        String shown = screen(purchases.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Unlock the hosts limit") && shown.contains("Unlock the premium features"));

        tapRow(purchases.findViewById(R.id.list), 0);
        assertTrue(await(() -> dialogText().contains("The store can't be reached now")));
        assertFalse(PurchaseRouter.hasUnlockFeature(purchases));
    }

    @Test
    public void purchaseSetByTheStoreUnlocksTheHostLimitThroughApp() throws Exception {
        Activity hostsScreen = login("secret");
        assertFalse(PurchaseRouter.hasUnlockFeature(hostsScreen));
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productId\":\"com.alsarex.adminhands.unlock\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", "")));
        // The next start of the app restores the purchases.
        App.getApp().onCreate();
        assertTrue(await(() -> DialogHelper.getBooleanPreference(hostsScreen, "purchaseUnlockBought")));
        assertTrue(PurchaseRouter.hasUnlockFeature(hostsScreen));
        assertFalse(PurchaseRouter.hasPremiumFeatures(hostsScreen));
        assertTrue(hosts(hostsScreen).canAddMoreHosts());
    }
}
