/*
 * Works out whether the app user is on a paid subscription and stores that as the app user type in
 * SharedPrefs. checkAndUpdateAppUserType builds a fresh BillingClient and connects it. Only after
 * a successful setup does it call queryForSubscriptions, which reads the owned subscriptions,
 * writes free or paid, and then ends the connection. All calls share the billingClient field, so
 * each query or consume needs a client built and connected by checkAndUpdateAppUserType first.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.Utilities;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

    Context mContext;
    /**
     * Replaced on every checkAndUpdateAppUserType call, and closed again by queryForSubscriptions
     * once its result arrives.
     */
    BillingClient billingClient;
    SharedPrefs mPrefs;

    public BillingHelper(Context context)
    {
        mContext=context;
        mPrefs=new SharedPrefs(mContext);
    }

    /**
     * The purchases-updated listener only logs, so the user type changes solely through the query
     * path started here.
     */
    public void checkAndUpdateAppUserType() {
        billingClient = BillingClient
                .newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                                   List<Purchase> purchases) {
                        Utility.logCatMsg("onPurchasesUpdated...");
                    }
                }).build();

        // Connecting is asynchronous. If setup returns any code other than OK, nothing is queried
        // and the stored user type keeps its previous value.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready, so purchases can be queried.
                    Utility.logCatMsg("checkIsFreeOrPaidUser");
                    queryForSubscriptions();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Utility.logCatMsg("onBillingServiceDisconnected");
            }
        });
    }

    void queryForSubscriptions() {
        // Only the SUBS product type is queried, so one-time in-app products never affect the
        // stored user type.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        Utility.logCatMsg("onQueryPurchasesResponse...");
                        // A null list skips every write, leaving the stored type unchanged, but
                        // the connection is still ended below.
                        if (list != null) {
                            if(list.size() == 0)
                            {
                                Utility.logCatMsg("queryForSubscriptions list size is 0 set user type to free");
                                mPrefs.setAppUserType(Const.FreeUser);
                            }
                            else {
                                // Free unless the loop finds a purchased monthly or yearly plan.
                                mPrefs.setAppUserType(Const.FreeUser);
                                // Paid is never reset inside the loop, so one qualifying entry
                                // anywhere wins. For example, a PURCHASED monthly plan followed by
                                // an unrelated subscription still ends as PaidUser.
                                for (int i = 0; i < list.size(); i++) {
                                    try {
                                        Purchase purchase = (Purchase) list.get(i);
                                        JSONObject obj = new JSONObject(purchase.getOriginalJson());
                                        // The product id comes from the purchase's original JSON
                                        // "productId" field and is compared with the monthly and
                                        // yearly ids in Const.
                                        String sku = obj.getString("productId");
                                        // A purchase in a pending or other non-PURCHASED state
                                        // does not count, so the user stays FreeUser until payment
                                        // completes.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                                && (sku.equals(Const.Item_SKU_PerMonth_Product_SB)
                                                || sku.equals(Const.Item_SKU_PerYear_Product_SB))) {
                                            mPrefs.setAppUserType(Const.PaidUser);
                                            Utility.logCatMsg("already purchase item... paid user");
                                        }
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        }
                        // Runs for every response, including null or empty lists, so later calls
                        // need a new connection from checkAndUpdateAppUserType.
                        billingClient.endConnection();
                    }
                }
        );
    }

    /**
     * Consumes the purchase by its token on the shared billingClient and, on an OK response, marks
     * the user FreeUser. Any other response only logs the code and debug message and leaves the
     * stored type unchanged.
     */
    private void consumeProduct(Purchase purchase) {
        Utility.logCatMsg("purchase " + purchase.getPurchaseToken());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Handle the result of the consume operation.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Utility.logCatMsg(" history  cleared, set to free user ");
                    mPrefs.setAppUserType(Const.FreeUser);

                } else {
                    Utility.logCatMsg(" else onConsumeResponse : Response Code : " + billingResult.getResponseCode() + " : string " + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }
}
