// Stand-in for the Play Billing Library client. It answers unpaid: setup is OK, every asked sku
// has details, there are no purchases and a billing flow ends user-cancelled (1).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    // Number of launchBillingFlow calls, for tests.
    public static int flows;

    private static final List<Purchase> purchases = new ArrayList<>();

    private PurchasesUpdatedListener listener;

    // Test hook: later queryPurchases calls return a purchase of this sku.
    public static void recordPurchaseForTest(String sku) {
        purchases.add(new Purchase(sku));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(0));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        listener.onSkuDetailsResponse(new BillingResult(0), details);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flows++;
        listener.onPurchasesUpdated(new BillingResult(1), null);
        return new BillingResult(0);
    }
}
