/*
 * Sells an ad-free premium subscription in monthly and yearly plans through the Play Billing
 * library, and shows whether the user already holds one. On each resume the activity either
 * connects the billing client (first time) or reuses it to query both products' details, fills in
 * the prices, and then queries owned subscriptions to set the premium labels and the stored user
 * type. The continue button launches the billing flow for whichever plan `isPerYearSelect` marks.
 * The outcome returns through `onPurchasesUpdated`, which acknowledges completed purchases and
 * then marks the user as paid. Billing callbacks may arrive off the main thread, so view updates
 * in them are posted with `runOnUiThread`.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.view.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the billing client's purchase listener, so the results of `launchBillingFlow` arrive in
 * `onPurchasesUpdated`. It also acts as the single click listener for every tappable view, each
 * told apart by id in `onClick`.
 */
public class RemoveAdBySubscriptionActivity extends BaseActivity implements PurchasesUpdatedListener, View.OnClickListener {

    LinearLayout perMonthSubscriptionLayout, perYearSubscriptionLayout, continueAsLayout;
    TextView continueSubTitle, upGradeToPremiumTv, subscriptionPricePerMonthTv, subscriptionPricePerYearTv,
    perMonthFreeTrial, perYearFreeTrial, alreadySubMonthly, alreadySubYearly, subscriptionMessageTv,
    autoRenewingMonthlyTv, autoRenewingYearlyTv;
    BillingClient billingClient;
    /**
     * `isBillingClientLoadSuccessfully` becomes true only after a successful setup, so `onResume`
     * keeps rebuilding the client until one connects. `isPerYearSelect` starts true, so the yearly
     * plan is highlighted and bought unless the monthly card is tapped.
     */
    boolean isBillingClientLoadSuccessfully = false, isRewarded = false, isPerYearSelect = true;
    SharedPrefs prefs;
    int rewaredAdFailedToLoadCounter = 0;
    /**
     * These placeholders show in the continue subtitle from `onCreate` until the product query
     * replaces them with real prices.
     */
    String pricePerMonth = "....", pricePerYear = "...";
    /**
     * Each is filled only when the query returns the matching product id, and the continue button
     * does nothing until both are non-null.
     */
    ProductDetails monthlySkuDetails, yearlySkuDetails;
    ShimmerLayout shimmerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `initView` must run after the layout is set and before `updateSelectedBackground`, which
        // writes to the views it binds.
        setContentView(R.layout.remove_ad_subscription_activity);
        initView();
        // `prefs` must exist before any billing callback runs, since those callbacks write the
        // user type into it.
        prefs = new SharedPrefs(RemoveAdBySubscriptionActivity.this);
        updateSelectedBackground();
    }

    /**
     * Binds every view field, starts the shimmer, and routes seven tappable views to `onClick`;
     * their ids must match the cases in that switch.
     */
    void initView() {
        perMonthSubscriptionLayout = findViewById(R.id.perMonthSubscriptionLayout);
        perYearSubscriptionLayout = findViewById(R.id.perYearSubscriptionLayout);
        continueSubTitle = findViewById(R.id.continueSubTitle);
        upGradeToPremiumTv = findViewById(R.id.upGradeToPremiumTv);
        subscriptionPricePerMonthTv = findViewById(R.id.subscriptionPricePerMonthTv);
        subscriptionPricePerYearTv = findViewById(R.id.subscriptionPricePerYearTv);
        perMonthFreeTrial = findViewById(R.id.perMonthFreeTrial);
        perYearFreeTrial = findViewById(R.id.perYearFreeTrial);
        alreadySubMonthly = findViewById(R.id.alreadySubMonthly);
        alreadySubYearly = findViewById(R.id.alreadySubYearly);
        subscriptionMessageTv = findViewById(R.id.subscriptionMessageTv);
        autoRenewingMonthlyTv = findViewById(R.id.autoRenewingMonthlyTv);
        autoRenewingYearlyTv = findViewById(R.id.autoRenewingYearlyTv);
        continueAsLayout = findViewById(R.id.continueAsLayout);

        shimmerText = findViewById(R.id.shimmer_layout_first);
        // The shimmer runs for the activity's whole life and is stopped only in `onDestroy`.
        shimmerText.startShimmerAnimation();

        perMonthSubscriptionLayout.setOnClickListener(this);
        perYearSubscriptionLayout.setOnClickListener(this);
        continueAsLayout.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.manageSubscriptionOnGooglePlayTv).setOnClickListener(this);
        findViewById(R.id.tryAgainLayout).setOnClickListener(this);
        findViewById(R.id.learnMoreAboutAboutRefundPolicyTv).setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        // A first resume, or any resume before setup has succeeded, builds and connects a client.
        // Later resumes reuse the connected client to reload prices and purchase status, so
        // returning from the Play subscriptions page refreshes the screen.
        if (!isBillingClientLoadSuccessfully)
            setupBillingClient();
        else
            loadSubscriptionBaseProductSKUsDetails();
        super.onResume();
    }

    /**
     * Each call builds a new client and replaces the field. Pending purchases must be enabled for
     * the builder to accept the client, and `setListener(this)` sends purchase results to
     * `onPurchasesUpdated`.
     */
    void setupBillingClient() {

        billingClient = BillingClient.newBuilder(RemoveAdBySubscriptionActivity.this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Only an OK setup sets the flag and loads products. Any other code logs the
                // reason and swaps the spinner for the try-again layout.
                if (responseCode == (BillingClient.BillingResponseCode.OK)) {
                    isBillingClientLoadSuccessfully = true;
                    loadSubscriptionBaseProductSKUsDetails();
                } else {
                    Utility.logCatMsg("onBillingSetupFinished with Error : Response " + billingResult.getResponseCode()
                            + " message " + billingResult.getDebugMessage());
                    showTryAgain();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Utility.logCatMsg("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Asks for both subscription ids in one request. The reply is handled on the UI thread because
     * it touches views, and a non-null reply always ends by refreshing the subtitle and then the
     * owned-purchase status.
     */
    void loadSubscriptionBaseProductSKUsDetails() {

        // When the client is not ready, nothing is queried and the spinner is left as it is.
        if (billingClient.isReady()) {

            ArrayList<QueryProductDetailsParams.Product> productArrayList = new ArrayList<>();
            productArrayList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(Const.Item_SKU_PerMonth_Product_SB)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
            productArrayList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(Const.Item_SKU_PerYear_Product_SB)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productArrayList)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (productDetailsList != null) {

                                // An OK code with an empty list counts as a failure, like any
                                // error code: a toast plus the try-again layout.
                                if (billingResult.getResponseCode() == (BillingClient.BillingResponseCode.OK) && !productDetailsList.isEmpty()) {

                                    for (ProductDetails productDetails : productDetailsList) {

                                        // Products are matched by id rather than by position, so
                                        // the order in which the store returns them does not
                                        // matter.
                                        if (productDetails.getProductId().equals(Const.Item_SKU_PerMonth_Product_SB)) {

                                            monthlySkuDetails = productDetails;

                                            // The displayed price is the first pricing phase of the last offer
                                            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                                            // Each pass overwrites the price. If the plan has no
                                            // offers, the loop never runs and the label keeps its
                                            // placeholder.
                                            for (int i = 0; i < offers.size(); i++) {
                                                ProductDetails.PricingPhases pricingPhases = offers.get(i).getPricingPhases();
                                                // A formatted price such as "$4.99" becomes "$4.99/
                                                // Month"; the same string later ends the continue
                                                // subtitle.
                                                pricePerMonth = pricingPhases.getPricingPhaseList().get(0).getFormattedPrice() + "/ Month";
                                            }
                                            subscriptionPricePerMonthTv.setText(pricePerMonth);
                                        } else if (productDetails.getProductId().equals(Const.Item_SKU_PerYear_Product_SB)) {
                                            yearlySkuDetails = productDetails;
                                            List<ProductDetails.SubscriptionOfferDetails> offers1 = productDetails.getSubscriptionOfferDetails();
                                            for (int i = 0; i < offers1.size(); i++) {
                                                ProductDetails.PricingPhases pricingPhases = offers1.get(i).getPricingPhases();
                                                // Same scheme as the monthly price, with "/ Year"
                                                // appended, for example "$29.99/ Year".
                                                pricePerYear = pricingPhases.getPricingPhaseList().get(0).getFormattedPrice() + "/ Year";
                                            }

                                            subscriptionPricePerYearTv.setText(pricePerYear);
                                        }

                                    }

                                    if (productDetailsList.size() > 0) {
                                        // The continue button is revealed only once product
                                        // details are stored, and the spinner is hidden at the
                                        // same time.
                                        continueAsLayout.setVisibility(View.VISIBLE);
                                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    }

                                } else {
                                    Utility.Toast(RemoveAdBySubscriptionActivity.this, "Failed to load data please try again later");
                                    showTryAgain();
                                }
                                // Re-renders the subtitle so it carries the just-loaded price of
                                // the currently selected plan instead of the placeholder.
                                updateSelectedBackground();
                                // Purchase status is queried only after a non-null product reply,
                                // so it is refreshed on each successful resume.
                                checkUserSubscription();
                            } else
                                Utility.Toast(RemoveAdBySubscriptionActivity.this, "Failed to load data please try again later");
                        }
                    });
                }
            });
        } else
            Utility.logCatMsg("Billing Client is not ready");
    }

    // The store could not be reached or offered no plan: the spinner gives way to try again.
    void showTryAgain() {
        // Posted to the UI thread because the billing setup callback calls it. When it is called
        // from the UI thread it still runs, just queued behind the current work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the store for every subscription the account owns and rebuilds the premium labels and
     * stored user type from scratch. An expired or revoked subscription therefore drops the user
     * back to free on the next check.
     */
    void checkUserSubscription() {

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List purchaseList) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.logCatMsg("onQueryPurchasesResponse.. " + purchaseList.size());
                                // Clears the markers left by an earlier check before drawing the
                                // current result, so a plan that is no longer owned does not keep
                                // its "already subscribed" label.
                                alreadySubMonthly.setVisibility(View.GONE);
                                alreadySubYearly.setVisibility(View.GONE);
                                autoRenewingMonthlyTv.setText("");
                                autoRenewingYearlyTv.setText("");

                                if (purchaseList.size() == 0) {
                                    upGradeToPremiumTv.setText("Upgrade To Premium");
                                    subscriptionMessageTv.setVisibility(View.GONE);
                                    prefs.setAppUserType(Const.FreeUser);
                                } else {

                                    // Only purchases in the PURCHASED state count. For example, a
                                    // list holding just one pending purchase leaves this false,
                                    // and the user stays free.
                                    boolean hasPurchasedSubscription = false;
                                    for (int i = 0; i < purchaseList.size(); i++) {
                                        Purchase purchase = (Purchase) purchaseList.get(i);
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            // Each completed purchase updates its own plan card,
                                            // so with both plans owned both cards show, and the
                                            // message text ends up naming the last one in the
                                            // list.
                                            getSubscriptionDetail(purchase.getOriginalJson());
                                            hasPurchasedSubscription = true;
                                        }
                                    }

                                    if (hasPurchasedSubscription) {
                                        upGradeToPremiumTv.setText("You Are A Premium Member");
                                        subscriptionMessageTv.setVisibility(View.VISIBLE);
                                    } else {
                                        upGradeToPremiumTv.setText("Upgrade To Premium");
                                        subscriptionMessageTv.setVisibility(View.GONE);
                                        prefs.setAppUserType(Const.FreeUser);
                                    }
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Called by the billing client when a purchase flow ends. Only an OK code with a non-null list
     * leads to acknowledgment. A cancel only logs, and "already owned" marks the user paid at once
     * without acknowledging anything.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        Utility.logCatMsg("onPurchasesUpdated... ");

        int responseCode = billingResult.getResponseCode();

        if (responseCode == (BillingClient.BillingResponseCode.OK) && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Play refunds subscriptions that stay unacknowledged for three days, so every
                    // completed purchase is acknowledged here. Pending ones wait until a later
                    // check sees them as purchased.
                    acknowledgePurchase(purchase.getPurchaseToken());
                } else {
                    Utility.logCatMsg("Purchase not completed, state " + purchase.getPurchaseState());
                }
            }
        } else if (responseCode == (BillingClient.BillingResponseCode.USER_CANCELED)) {
            Utility.logCatMsg("user cancel the purchase flow");
        } else if (responseCode == (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {
            Utility.Toast(RemoveAdBySubscriptionActivity.this,getResources().getString(R.string.youAlreadySubscribeToThisItem));
            // The store reports that the account already holds this subscription, so paid status
            // is stored directly.
            prefs.setAppUserType(Const.PaidUser);
        } else {
            Utility.logCatMsg("Error onPurchasesUpdated :  Response Code "
                    + billingResult.getResponseCode()
                    + " Debug Message "
                    + billingResult.getDebugMessage());
        }
    }

    // Acknowledges the purchase, then marks the user as paid and shows the confirmation dialog
    void acknowledgePurchase(String purchaseToken) {

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // The dialog and the paid flag follow only a successful acknowledgment. On
                // failure, only a log records that nothing changed locally.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onBecomePremiumMemberAlertDialog();
                    prefs.setAppUserType(Const.PaidUser);
                } else {
                    Utility.logCatMsg("Error onAcknowledgePurchaseResponse :  Response Code "
                            + billingResult.getResponseCode()
                            + " Debug Message "
                            + billingResult.getDebugMessage());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Pairs with the `startShimmerAnimation` call in `initView`.
        shimmerText.stopShimmerAnimation();
        super.onDestroy();
    }

    /**
     * Confirmation shown after a successful acknowledgment. Being non-cancelable, it can only be
     * closed through its two buttons, and both restart the main screen and close every activity in
     * this task.
     */
    private void onBecomePremiumMemberAlertDialog() {
        View view = getLayoutInflater().inflate(R.layout.on_become_premium_member_alert_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Button gotItBtn = view.findViewById(R.id.gotItBtn);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // `CLEAR_TOP` together with `finishAffinity` leaves a single main screen instead
                // of stacking it over this one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finishAffinity();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finishAffinity();
            }
        });

        // Makes the window background transparent so only the inflated layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

    }

    /**
     * Shows the refund-policy dialog. It is non-cancelable, so one of its two buttons must be
     * tapped, and both simply dismiss it.
     */
    private void subscriptionPolicyAlertDialog() {
        View view = getLayoutInflater().inflate(R.layout.subscription_policy_alert_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Button gotItBtn = view.findViewById(R.id.gotItBtn);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

    }

    /**
     * Swaps the card highlights and the trial-label colours between the two plans, and rebuilds
     * the subtitle from the selected plan's price string. For example, with yearly selected and
     * `pricePerYear` set to "$29.99/ Year", the subtitle ends with that price. It runs on create,
     * after prices load, and on each plan tap.
     */
    void updateSelectedBackground() {
        if (isPerYearSelect) {
            perYearSubscriptionLayout.setBackground(getResources().getDrawable(R.drawable.rounded_btn_premium_sb_select));
            perMonthSubscriptionLayout.setBackground(getResources().getDrawable(R.drawable.rounded_btn_premium_sb));
            continueSubTitle.setText("3 Days Free Trail, then " + pricePerYear);
            perYearFreeTrial.setTextColor(getResources().getColor(R.color.white));
            perMonthFreeTrial.setTextColor(getResources().getColor(R.color.darkBlue));
        } else {
            perMonthSubscriptionLayout.setBackground(getResources().getDrawable(R.drawable.rounded_btn_premium_sb_select));
            perYearSubscriptionLayout.setBackground(getResources().getDrawable(R.drawable.rounded_btn_premium_sb));
            continueSubTitle.setText("3 Days Free Trail, then " + pricePerMonth);
            perYearFreeTrial.setTextColor(getResources().getColor(R.color.darkBlue));
            perMonthFreeTrial.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // Every id that `initView` registers has a case here, and a tap on any unlisted view does
        // nothing.
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.perMonthSubscriptionLayout:
                isPerYearSelect = false;
                updateSelectedBackground();
                break;
            case R.id.perYearSubscriptionLayout:
                isPerYearSelect = true;
                updateSelectedBackground();
                break;
            case R.id.learnMoreAboutAboutRefundPolicyTv:
                subscriptionPolicyAlertDialog();
                break;
            case R.id.manageSubscriptionOnGooglePlayTv:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(intent);
                break;
            case R.id.tryAgainLayout:
                // Hides the retry layout and shows the spinner, then reruns the resume logic. That
                // reconnects if setup never succeeded and otherwise reloads the products.
                findViewById(R.id.tryAgainLayout).setVisibility(View.GONE);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                onResume();
                break;
            case R.id.continueAsLayout:

                // Both products must be loaded even though only one is bought. Until then the tap
                // is ignored.
                if (yearlySkuDetails != null && monthlySkuDetails != null) {

                    String offerToken;
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                    if (isPerYearSelect) {

                        // The token of the plan's first offer decides which offer the purchase
                        // screen presents.
                        offerToken = yearlySkuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(yearlySkuDetails).setOfferToken(offerToken)
                                .build());

                    } else {
                        offerToken = monthlySkuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(monthlySkuDetails)
                                .setOfferToken(offerToken)
                                .build());
                    }

                    BillingFlowParams billingFlowParams =
                            BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                    // Opens the Play purchase screen, and its result comes back through
                    // `onPurchasesUpdated`.
                    billingClient.launchBillingFlow(RemoveAdBySubscriptionActivity.this, billingFlowParams);
                }

                break;
        }
    }

    // Reads product id and renewal state from the purchase JSON and updates the UI
    void getSubscriptionDetail(String purchaseJson) {

        // `getString` and `getBoolean` throw if a key is missing or mistyped. The catch only logs,
        // so one malformed purchase does not stop the loop in `checkUserSubscription`.
        try {
            JSONObject jsonObject = new JSONObject(purchaseJson);

            String productId = jsonObject.getString("productId");

            Boolean autoRenewing = jsonObject.getBoolean("autoRenewing");

            // Each known product id marks the user paid and fills its own card. A product id
            // matching neither plan changes nothing here.
            if (productId.equals(Const.Item_SKU_PerMonth_Product_SB)) {
                prefs.setAppUserType(Const.PaidUser);
                alreadySubMonthly.setVisibility(View.VISIBLE);
                subscriptionMessageTv.setText("You subscribe as Monthly Subscription");
                if (autoRenewing) {
                    autoRenewingMonthlyTv.setText("Auto Renewing : ON");
                } else
                    autoRenewingMonthlyTv.setText("Auto Renewing : OFF");

            } else if (productId.equals(Const.Item_SKU_PerYear_Product_SB)) {
                subscriptionMessageTv.setText("You subscribe as Yearly Subscription");
                prefs.setAppUserType(Const.PaidUser);
                alreadySubYearly.setVisibility(View.VISIBLE);
                if (autoRenewing)
                    autoRenewingYearlyTv.setText("Auto Renewing : ON");
                else
                    autoRenewingYearlyTv.setText("Auto Renewing : OFF");
            }

        } catch (JSONException e) {
            Utility.logCatMsg("Error JSONException " + e.getMessage());
            e.printStackTrace();
        }
    }
}
