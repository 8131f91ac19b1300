/*
 * Owns one BillingClient per Activity and forwards its results to a single BillingUpdatesListener.
 * The manager registers itself as the client's purchases listener, so the startup query and later
 * purchases reach the listener through the same onPurchasesUpdated callback. Failed setups and
 * non-OK purchase results are dropped without telling the listener. destroy ends the connection
 * that the constructor opens.
 */
package com.alvilix.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Connects the billing client. Once set up, the listener hears onBillingClientSetupFinished and
 * then gets the owned in-app purchases; purchases completed later also go to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        mActivity = activity;
        mListener = listener;
        // Registering this object as the listener routes completed purchases to onPurchasesUpdated
        // below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // On any other code the listener hears nothing, not even that setup finished.
                if (responseCode == BillingResponse.OK) {
                    mListener.onBillingClientSetupFinished();
                    // Queries the owned in-app purchases, so the listener gets them right after
                    // the setup call.
                    mListener.onPurchasesUpdated(mBillingClient.queryPurchases(SkuType.INAPP).getPurchasesList());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void initiatePurchaseFlow(String skuId, @SkuType String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancelled or failed purchases are dropped; only an OK result reaches the listener.
        if (responseCode == BillingResponse.OK) {
            mListener.onPurchasesUpdated(purchases);
        }
    }

    public void destroy() {
        mBillingClient.endConnection();
    }
}
