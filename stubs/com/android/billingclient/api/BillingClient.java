// Stand-in for the Play Billing Library 1.x BillingClient: owns nothing and every purchase ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static List<Purchase> sTestPurchases = new ArrayList<>();

    /**
     * Test-only: makes the given SKUs owned (no SKUs clears them). Nothing else grants a purchase.
     */
    public static void setTestPurchases(String... skus) {
        sTestPurchases = new ArrayList<>();
        for (String sku : skus) {
            sTestPurchases.add(new Purchase(sku));
        }
    }

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK on the main looper without binding to Google Play, unlike the library;
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        // Nothing is held open.
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sTestPurchases));
    }

    /**
     * A SKU a test made owned answers ITEM_ALREADY_OWNED (it reaches the app through
     * queryPurchases); any other purchase is cancelled, unpaid.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : sTestPurchases) {
            if (purchase.getSku().equals(params.getSku())) {
                post(() -> mListener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null));
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        // No purchase screen opens, unlike the library; an unowned SKU always ends USER_CANCELED
        // with null purchases.
        post(() -> mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
