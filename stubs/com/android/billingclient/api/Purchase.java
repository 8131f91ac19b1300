// Stand-in for the Play Billing Library 1.x Purchase: an owned SKU and its token.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;
    private final String mPurchaseToken;

    Purchase(String sku) {
        mSku = sku;
        // This token is built from the SKU; the library's token comes from Google Play's purchase
        // data.
        mPurchaseToken = "test-token-" + sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    @Override
    public String toString() {
        return "{\"productId\":\"" + mSku + "\",\"purchaseToken\":\"" + mPurchaseToken + "\"}";
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchaseList;

        PurchasesResult(@BillingClient.BillingResponse int responseCode, List<Purchase> purchaseList) {
            mResponseCode = responseCode;
            mPurchaseList = purchaseList;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
