/*
 * Checks how the app turns the billing store's purchase answers into a stored user type, and how
 * the subscription screen reacts to them, with no real store connection. Tests use reflection to
 * put a TestStore into the private billingClient field of BillingHelper or
 * RemoveAdBySubscriptionActivity. They fill its purchase list or acknowledgement code, call the
 * private query method or the public onPurchasesUpdated callback, and read the outcome back
 * through SharedPrefs and the screen's views. TestStore answers on the calling thread, so each
 * assertion can follow its call directly. setUp first writes NewUser, so a test can tell an
 * untouched value from one the code wrote as Free or Paid.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.*;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.BillingHelper;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.RemoveAdBySubscriptionActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.view.ShimmerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** User type from the store's answers, and the subscription screen. No store is reached. */
@RunWith(RobolectricTestRunner.class)
public class AdsSubscriptionTest {
    private static final int OK = BillingResponseCode.OK;
    /**
     * The two subscription product ids. purchase() derives both the product id and the purchase
     * token from them, so expected tokens can be written as "token-" plus the id.
     */
    private static final String MONTH = Const.Item_SKU_PerMonth_Product_SB, YEAR = Const.Item_SKU_PerYear_Product_SB;
    /**
     * Assertions read the user type through application-level preferences, so they see what the
     * code under test stored there.
     */
    private final SharedPrefs prefs = new SharedPrefs(RuntimeEnvironment.getApplication());
    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * purchase list, an OK acknowledgement code and no recorded token.
     */
    private final TestStore store = new TestStore();

    @Before
    public void setUp() {
        // Starting from NewUser lets a later assertion of NewUser prove that nothing was written,
        // as in the failed-acknowledgement and cancelled cases.
        prefs.setAppUserType(Const.NewUser);
    }

    @Test
    public void userTypeAtStartFollowsTheStoresPurchases() throws Exception {
        // The helper's client is replaced before any query, and TestStore.startConnection throws,
        // so this test only passes if the query needs no connection step.
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication());
        set(helper, "billingClient", store);
        // A single purchased monthly subscription gives Paid.
        store.purchases = Collections.singletonList(purchase(MONTH, 1));
        call(helper, "queryForSubscriptions");
        assertEquals(Const.PaidUser, prefs.getAppUserType());
        store.purchases = Collections.singletonList(purchase(YEAR, 4)); // pending: not paid
        call(helper, "queryForSubscriptions");
        // The pending yearly purchase gives Free and not NewUser, so a query answer always writes
        // a user type, even when nothing qualifies.
        assertEquals(Const.FreeUser, prefs.getAppUserType());
        // An unrelated product comes first and the yearly purchase second, so the check must look
        // past the first entry to reach Paid.
        store.purchases = Arrays.asList(purchase("other", 1), purchase(YEAR, 1));
        call(helper, "queryForSubscriptions");
        assertEquals(Const.PaidUser, prefs.getAppUserType());
        // An empty list turns a Paid user back to Free, so each answer rewrites the value instead
        // of only raising it.
        store.purchases = new ArrayList<>();
        call(helper, "queryForSubscriptions");
        assertEquals(Const.FreeUser, prefs.getAppUserType());
    }

    @Test
    public void screenOpensWithShimmerAndYearlyPlanSelected() {
        ActivityController<RemoveAdBySubscriptionActivity> controller = open();
        Activity screen = controller.get();
        ShimmerLayout shimmer = screen.findViewById(R.id.shimmer_layout_first);
        // The shimmer is already running once open() returns, and yearly is the plan selected by
        // default.
        assertTrue(shimmer.isShimmerStarted());
        assertPlan(screen, true);
        screen.findViewById(R.id.perMonthSubscriptionLayout).performClick();
        assertPlan(screen, false);
        screen.findViewById(R.id.perYearSubscriptionLayout).performClick();
        assertPlan(screen, true);

        // The same shimmer view is checked after destroy, so tearing the screen down must stop its
        // animation.
        controller.pause().stop().destroy();
        assertFalse(shimmer.isShimmerStarted());
    }

    @Test
    public void refundPolicyManageLinkAndTryAgain() throws Exception {
        RemoveAdBySubscriptionActivity screen = open().get();
        screen.findViewById(R.id.learnMoreAboutAboutRefundPolicyTv).performClick();
        // The click on the refund-policy text opens this dialog, and its gotItBtn must close it.
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.gotItBtn).performClick();
        assertFalse(policy.isShowing());

        // The manage link must start an ACTION_VIEW intent for the store's subscription page, not
        // an in-app screen.
        screen.findViewById(R.id.manageSubscriptionOnGooglePlayTv).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", link.getDataString());

        // No store answers here (billing unavailable): the spinner gives way to try again.
        View tryAgain = screen.findViewById(R.id.tryAgainLayout);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // The client is read before the click, so the identity check below can show that try again
        // built a new one.
        Object firstClient = field(screen, "billingClient").get(screen);
        tryAgain.performClick();
        // Idling the main looper lets any work queued by the click run before the field is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("try again connects anew", firstClient, field(screen, "billingClient").get(screen));
        // The new connection fails the same way, so the try-again layout stays visible and the
        // user type is still the untouched NewUser.
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(Const.NewUser, prefs.getAppUserType());
    }

    @Test
    public void screensPurchaseQuerySetsFreeOrPaid() throws Exception {
        RemoveAdBySubscriptionActivity screen = open().get();
        set(screen, "billingClient", store);
        store.purchases = Collections.singletonList(purchase(YEAR, 1));
        // checkUserSubscription queries the swapped-in store. A purchased yearly item marks the
        // user Paid, shows the yearly badge, and shows auto renewal as ON because purchase() sets
        // autoRenewing to true.
        call(screen, "checkUserSubscription");
        assertEquals(Const.PaidUser, prefs.getAppUserType());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alreadySubYearly).getVisibility());
        assertEquals("Auto Renewing : ON", text(screen, R.id.autoRenewingYearlyTv));
        assertEquals("You Are A Premium Member", text(screen, R.id.upGradeToPremiumTv));

        // An empty answer reverses every effect: Free, yearly badge hidden, and the heading back
        // to the upgrade prompt.
        store.purchases = new ArrayList<>();
        call(screen, "checkUserSubscription");
        assertEquals(Const.FreeUser, prefs.getAppUserType());
        assertEquals(View.GONE, screen.findViewById(R.id.alreadySubYearly).getVisibility());
        assertEquals("Upgrade To Premium", text(screen, R.id.upGradeToPremiumTv));
    }

    @Test
    public void purchasedUpdateIsAcknowledgedThenPaid() throws Exception {
        RemoveAdBySubscriptionActivity screen = open().get();
        set(screen, "billingClient", store);
        // The acknowledgement is made to fail first, to show that the paid status waits for a
        // successful acknowledgement and not just for the purchase.
        store.ackCode = BillingResponseCode.ERROR;
        // The monthly token is sent for acknowledgement, but the ERROR answer leaves the user type
        // at NewUser.
        screen.onPurchasesUpdated(result(OK), Collections.singletonList(purchase(MONTH, 1)));
        assertEquals("token-" + MONTH, store.acknowledged);
        assertEquals("not acknowledged: still not paid", Const.NewUser, prefs.getAppUserType());

        // Clearing the record means the assertNull below proves that the pending purchase led to
        // no acknowledgement call at all.
        store.acknowledged = null;
        screen.onPurchasesUpdated(result(OK), Collections.singletonList(purchase(MONTH, 4)));
        assertNull("a pending purchase is not acknowledged", store.acknowledged);

        // With acknowledgement succeeding, the yearly purchase is acknowledged, Paid is stored,
        // and a welcome dialog opens whose button starts MainActivity.
        store.ackCode = BillingResponseCode.OK;
        screen.onPurchasesUpdated(result(OK), Collections.singletonList(purchase(YEAR, 1)));
        assertEquals("token-" + YEAR, store.acknowledged);
        assertEquals(Const.PaidUser, prefs.getAppUserType());
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        welcome.findViewById(R.id.gotItBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemAlreadyOwnedMakesPaid() {
        RemoveAdBySubscriptionActivity screen = open().get();
        // No store is swapped in here, so the callback must handle both codes without a purchase
        // list. A cancel writes nothing, while an already-owned item alone is enough to make the
        // user Paid.
        screen.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(Const.NewUser, prefs.getAppUserType());
        screen.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(Const.PaidUser, prefs.getAppUserType());
    }

    private static ActivityController<RemoveAdBySubscriptionActivity> open() {
        // setup() takes the activity through create, start and resume, and the looper idle then
        // runs UI work queued during those steps, before any test reads views.
        ActivityController<RemoveAdBySubscriptionActivity> c = Robolectric.buildActivity(RemoveAdBySubscriptionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The chosen plan's tile has the selected background and white trial text; the other does not. */
    private static void assertPlan(Activity a, boolean yearly) {
        // Row 0 pairs the yearly tile with its trial text, and row 1 pairs the monthly tile with
        // its trial text.
        int[][] tiles = {{R.id.perYearSubscriptionLayout, R.id.perYearFreeTrial}, {R.id.perMonthSubscriptionLayout, R.id.perMonthFreeTrial}};
        for (int i = 0; i < 2; i++) {
            // The chosen row is row 0 when yearly and row 1 otherwise. For example, with yearly
            // false and i 0, (true) == false gives false, so the yearly tile must show the
            // unselected style.
            boolean chosen = (i == 0) == yearly;
            assertEquals(chosen ? R.drawable.rounded_btn_premium_sb_select : R.drawable.rounded_btn_premium_sb,
                    shadowOf(a.findViewById(tiles[i][0]).getBackground()).getCreatedFromResId());
            assertEquals(a.getResources().getColor(chosen ? R.color.white : R.color.darkBlue),
                    ((TextView) a.findViewById(tiles[i][1])).getCurrentTextColor());
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A purchase as the store hands it over: purchaseState 4 is pending, anything else purchased. */
    static Purchase purchase(String productId, int state) throws Exception {
        // The token is "token-" plus the product id, so tests can predict which token gets
        // acknowledged. The acknowledged flag is false, so the code under test still has to
        // acknowledge the purchase itself.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"app\",\"productId\":\"" + productId
                + "\",\"productIds\":[\"" + productId + "\"],\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + productId + "\",\"autoRenewing\":true,\"acknowledged\":false}", "signature");
    }

    /**
     * The result carries only a response code, which is all the code under test is given to branch
     * on here.
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so an inherited field would
     * not be found. setAccessible opens private fields to the test.
     */
    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    /**
     * The method is invoked with no arguments, and an exception thrown inside it reaches the test
     * wrapped in InvocationTargetException.
     */
    private static void call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    /** Stands where the store would be: answers the app's calls with what the test set. */
    static class TestStore extends BillingClient {
        /**
         * The list returned by every params-based purchase query, replaced wholesale by tests
         * between calls.
         */
        List<Purchase> purchases = new ArrayList<>();
        /**
         * The response code passed back for every acknowledgement.
         */
        int ackCode = OK;
        /**
         * The token of the most recent acknowledgement request, or null if none has been made
         * since the last reset.
         */
        String acknowledged;

        /**
         * Reporting ready lets code that checks readiness go straight to its query instead of
         * connecting.
         */
        @Override public boolean isReady() { return true; }
        /**
         * Each method that throws AssertionError marks a call these tests never expect, so any use
         * of it fails the test at the call site.
         */
        @Override public int getConnectionState() { throw new AssertionError(); }
        @Override public void startConnection(BillingClientStateListener l) { throw new AssertionError(); }
        /**
         * Left empty so that finishing or destroying the screen can end the connection without
         * failing.
         */
        @Override public void endConnection() { }
        /**
         * The token is recorded before the listener runs, so it is set even when the listener's
         * handling fails. The answer arrives on the calling thread, before acknowledgePurchase
         * returns.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            acknowledged = p.getPurchaseToken();
            l.onAcknowledgePurchaseResponse(result(ackCode));
        }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {
            // The params are ignored, and the same purchase list comes back for every product type
            // asked about.
            l.onQueryPurchasesResponse(result(OK), purchases);
        }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { throw new AssertionError(); }
        @Override public BillingResult isFeatureSupported(String f) { throw new AssertionError(); }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { throw new AssertionError(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new AssertionError(); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { throw new AssertionError(); }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { throw new AssertionError(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new AssertionError(); }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { throw new AssertionError(); }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { throw new AssertionError(); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw new AssertionError(); }
    }
}
