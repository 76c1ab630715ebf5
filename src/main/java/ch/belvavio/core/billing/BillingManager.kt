/*
 * Wraps a Play Billing client that starts connecting as soon as the object is built, and reports
 * setup and owned in-app purchases to a BillingUpdatesListener. When the connection reports OK,
 * purchasedQueryRunnable notifies setup and queries existing purchases. Those purchases, and the
 * results of later purchase flows, pass through onPurchasesUpdated into purchasedList. Purchase
 * requests go through executeRequest, which connects first when the client is not ready.
 * hasPremiumPurchased only reads purchasedList, so it returns false until a successful update has
 * filled it.
 */
package ch.belvavio.core.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

class BillingManager(private val appContext: Context, private val billingUpdatesListener: BillingUpdatesListener) : PurchasesUpdatedListener {
    private val TAG: String = javaClass.simpleName

    interface BillingUpdatesListener {
        fun onPurchasesUpdated(purchases: ArrayList<Purchase>)
        fun onSetupFinished()
    }

    /**
     * This object is registered as the client's listener, so the results of every purchase flow
     * arrive in onPurchasesUpdated below.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build()
    /**
     * Holds the SKU strings of purchases that were in PURCHASED state in the latest update, and is
     * rebuilt on each update.
     */
    private val purchasedList = ArrayList<String>()

    /**
     * Runs only after a setup that returned OK. The listener hears onSetupFinished before the
     * synchronous queryPurchases call, and an OK query result is fed into onPurchasesUpdated just
     * as a purchase update would be.
     */
    private val purchasedQueryRunnable = Runnable {
        billingUpdatesListener.onSetupFinished()

        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchasesResult.responseCode == BillingClient.BillingResponseCode.OK) {
            onPurchasesUpdated(purchasesResult.billingResult, purchasesResult.purchasesList)
        }
    }

    /**
     * The connection starts inside the constructor, so listener callbacks can arrive at any time
     * after construction.
     */
    init {
        startServiceConnection(purchasedQueryRunnable)
    }


    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                val responseCode = billingResult?.responseCode
                // Only four error codes produce a toast text. DEVELOPER_ERROR logs instead, and OK
                // or any other code maps to an empty string, so no toast is shown for them.
                val billingResponse =
                        when (responseCode) {
                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
                            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
                            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                                Log.e(TAG, "onBillingSetupFinished: DEVELOPER_ERROR")
                                ""
                            }
                            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
                            else -> ""
                        }
                if (!TextUtils.isEmpty(billingResponse)) {
                    Toast.makeText(appContext, billingResponse, Toast.LENGTH_SHORT).show()
                }

                // The pending action runs only on OK. For any other code, or a null result, it is
                // not run.
                if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    executeOnSuccess?.run()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun closeConnection() {
        // endConnection is called only while the client reports ready, so calling this twice, or
        // before setup, does nothing.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        // The list is cleared before the result is checked. A failed or null update therefore also
        // empties it, and hasPremiumPurchased returns false until the next OK update.
        purchasedList.clear()
        if (billingResult != null &&
                billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                purchases != null) {
            for (purchase in purchases) {
                // Purchases in any other state, such as pending, add no SKUs but are still
                // included in the list handed to the listener.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    purchasedList.addAll(purchase.skus)
                }
            }
            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList<Purchase>)
        }
    }

    private fun initiatePurchaseFlow(activity: Activity, skuId: String, billingType:String) {
        executeRequest(object : Runnable {
            override fun run() {
                val skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(listOf(premiumSku))
                        .setType(BillingClient.SkuType.INAPP)
                        .build()
                // The query is asynchronous, so the billing flow launches later, from its
                // callback, with the first returned SkuDetails. If the query fails or returns
                // nothing, no flow starts.
                billingClient.querySkuDetailsAsync(skuDetailsParams) { result, skuDetailsList ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
                        billingClient.launchBillingFlow(activity, flowParams)
                    }
                }
            }
        })
    }

    fun hasPremiumPurchased() : Boolean {
        return purchasedList.contains(premiumSku)
    }

    /**
     * When the client is not ready, the request becomes the success action of a new connection, so
     * it runs only once that setup returns OK.
     */
    private fun executeRequest(executor: Runnable) {
        if (billingClient.isReady) {
            executor.run()
        } else {
            startServiceConnection(executor)
        }
    }

    /**
     * A null activity makes this a no-op.
     */
    fun initiatePremiumPurchase(activity: Activity?) {
        if (activity != null) {
            initiatePurchaseFlow(activity, premiumSku, BillingClient.SkuType.INAPP)
        }
    }

    companion object {
        val trialPeriod = 86400000L
        val premiumSku = "liquid_premium"
        private const val testSku = "android.test.purchased"
    }
}
