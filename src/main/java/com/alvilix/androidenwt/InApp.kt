/*
 * Activity that starts an in-app purchase once billing is ready. onCreate builds a BillingManager
 * around an inner listener, and onDestroy releases it. The listener calls purchase() from
 * onBillingClientSetupFinished, so the flow never starts before setup. When an updated purchase
 * matches the product ID, the listener publishes an RxBus event and relaunches into WordsTrain.
 */
package com.alvilix.androidenwt

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import com.alvilix.billing.BillingManager
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent

class InApp : BaseActivity() {
    private lateinit var mBillingManager: BillingManager
    private lateinit var mUpdateListener: UpdateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app)

        mUpdateListener = UpdateListener()
        mBillingManager = BillingManager(this, mUpdateListener)
    }

    fun purchase() {
        mBillingManager.initiatePurchaseFlow("com.alvilix.androidenwt.producta", SkuType.INAPP)
    }

    override fun onDestroy() {
        // The manager is released before super.onDestroy so the billing connection does not
        // outlive the activity.
        mBillingManager.destroy()
        super.onDestroy()
    }

    private inner class UpdateListener : BillingManager.BillingUpdatesListener {
        private val TAG = "BillingManager"
        override fun onBillingClientSetupFinished() {
            purchase()
        }

        override fun onConsumeFinished(token: String, @BillingResponse result: Int) {
            Log.e(TAG, "Consumption finished. Purchase token: $token, result: $result")
            // Only the OK response is logged as a purchase; any other result only produces the
            // preceding log line.
            if (result == BillingResponse.OK) {
                Log.e("App", "Purchased")
            }
        }

        override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
            for (purchase in purchaseList) {
                if (purchase.sku == "com.alvilix.androidenwt.producta") {
                    // The event carries the Purchase's toString text, not a parsed object.
                    val gson = purchase.toString()
                    RxBus.publish(RxEvent.AppPurchaseEvent(gson))
                    // NEW_TASK together with CLEAR_TASK discards this activity and its back stack,
                    // so Back does not return to the purchase screen.
                    startActivity(Intent(applicationContext, WordsTrain::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    val toast = Toast.makeText(this@InApp, "Congrats You have Successfully Purchased this App. Enjoy Now ads free full version of this App.", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

        }

    }
}
