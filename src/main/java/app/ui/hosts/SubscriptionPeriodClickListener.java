/*
 * Shared click handler for the purchase-period radio buttons. The clicked view's id chooses the
 * product id stored on the fragment, and whether that id is recurring decides how the buy button
 * and the period note look. Recurring options show the note and a subscribe label; the lifetime
 * option hides the note and shows a one-time purchase label.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.alsarex.adminhands.R;

public final class SubscriptionPeriodClickListener implements View.OnClickListener {
    public final SubscriptionsFragment owner;

    @Override
    public final void onClick(View view) {
        SubscriptionsFragment subscriptionsFragment = this.owner;
        // Radio buttons that stand for a recurring subscription rather than a one-time purchase
        List<Integer> subscriptionIds = Arrays.asList(R.id.monthRadioButton, R.id.semiAnnualRadioButton, R.id.annualRadioButton);
        // Any id not listed resets selectedSku and also takes the one-time branch below, because
        // it is not in subscriptionIds.
        switch (view.getId()) {
            case R.id.annualRadioButton:
                subscriptionsFragment.selectedSku = "com.alsarex.adminhands_annual";
                break;
            case com.alsarex.adminhands.R.id.foreverRadioButton:
                subscriptionsFragment.selectedSku = "com.alsarex.adminhands.lifetime";
                break;
            case R.id.monthRadioButton:
                subscriptionsFragment.selectedSku = "com.alsarex.adminhands_monthly";
                break;
            case R.id.semiAnnualRadioButton:
                subscriptionsFragment.selectedSku = "com.alsarex.adminhands_semi_annual";
                break;
            default:
                subscriptionsFragment.selectedSku = "";
                break;
        }
        // For example, the annual button sets the annual product and shows the note, while the
        // lifetime button sets the lifetime product and hides it.
        if (subscriptionIds.contains(view.getId())) {
            TextView textView = subscriptionsFragment.paymentPeriodInfo;
            // 0 is View.VISIBLE.
            textView.setVisibility(0);
            Button button = subscriptionsFragment.buyButton;
            button.setText(subscriptionsFragment.getString(com.alsarex.adminhands.R.string.subscribe_button_text));
        } else {
            TextView textView = subscriptionsFragment.paymentPeriodInfo;
            // 4 is View.INVISIBLE, so the note keeps its space and the layout does not shift.
            textView.setVisibility(4);
            Button button = subscriptionsFragment.buyButton;
            button.setText(subscriptionsFragment.getString(com.alsarex.adminhands.R.string.inapp_button_text));
        }
    }

    public SubscriptionPeriodClickListener(SubscriptionsFragment subscriptionsFragment) {
        this.owner = subscriptionsFragment;
    }
}
