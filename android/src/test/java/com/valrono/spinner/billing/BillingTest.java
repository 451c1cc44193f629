/*
 * Tests IabHelper's setup and purchase flow against UnpaidBillingService.Store instances bound
 * through Device.bindBilling, the coin credit made by BillingManager's purchase listener, and the
 * way AndroidLauncher routes activity results. Every IabHelper callback lands in the shared
 * results and purchases lists. Each test calls idle() after any step that should produce a
 * callback, and only then checks those lists.
 */
package com.valrono.spinner.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;
import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.valrono.spinner.AndroidLauncher;
import com.valrono.spinner.Device;
import com.valrono.spinner.SpinnerGame;
import com.valrono.spinner.util.IabHelper;
import com.valrono.spinner.util.IabResult;
import com.valrono.spinner.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** IabHelper against the billing stand-in, BillingManager's sku routing, AndroidLauncher's result order. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Intent action that the setup test declares unbindable, so that IabHelper cannot reach any
     * billing service.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Setup results and purchase results go into this one list in the order they arrive, so tests
     * remove the setup entry before checking purchases.
     */
    private final List<IabResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final IabHelper.OnIabPurchaseFinishedListener onPurchase = (r, p) -> {
        results.add(r);
        purchases.add(p);
    };

    /** A store that hands out a buy intent. */
    static class SellingStore extends UnpaidBillingService.Store {
        /**
         * Only getBuyIntent is overridden, so the purchase flow gets as far as starting an
         * activity and then waits for handleActivityResult; every other answer comes from the base
         * Store.
         */
        @Override
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            // The helper only needs a PendingIntent it can start; the "buy" intent itself is never
            // resolved or checked.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }

    /**
     * Runs the tasks already queued on the main looper without moving the clock, which delivers
     * callbacks that were posted rather than called directly.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IabHelper setUp() {
        // With this key and the signature "x" from purchaseData, verification fails, which is the
        // "Signature verification failed" result that
        // unverifiableSignatureFailsAndForeignCodesPass expects.
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(results::add);
        idle();
        return helper;
    }

    /**
     * Builds the extras handleActivityResult reads: response code 0, a signature, and purchase
     * JSON that carries the sku as productId plus a token.
     */
    private static Intent purchaseData(String sku) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "x")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}");
    }

    @Test
    public void setupFailsWithCode3WhenNothingBinds() {
        // With the bind refused, setup reports response 3, the same number the store uses for
        // RESULT_BILLING_UNAVAILABLE.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        setUp();
        assertEquals(1, results.size());
        assertTrue(results.get(0).toString(), results.get(0).toString().contains("(response 3)"));
    }

    @Test
    public void refusedPurchaseFailsAtOnce() {
        // The base Store answers getBuyIntent with code 1, so the listener fires at once with a
        // failure and a null Purchase, and no activity is started.
        Device.bindBilling(new UnpaidBillingService.Store());
        IabHelper helper = setUp();
        assertTrue(results.remove(0).isSuccess());
        helper.launchPurchaseFlow(Robolectric.setupActivity(Activity.class), "spinnercoins_baule1", 10001, onPurchase, "");
        idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).isFailure());
        assertNull(purchases.get(0));
    }

    @Test
    public void unverifiableSignatureFailsAndForeignCodesPass() {
        Device.bindBilling(new SellingStore());
        IabHelper helper = setUp();
        assertTrue(results.remove(0).isSuccess());
        helper.launchPurchaseFlow(Robolectric.setupActivity(Activity.class), "spinnercoins_baule1", 10001, onPurchase, "");
        idle();
        // No result yet, because the flow is waiting for its activity result.
        assertEquals(0, results.size());
        // 1992 is not the flow's request code, so the helper returns false and the flow stays
        // pending. Only 10001 is claimed on the next line.
        assertFalse(helper.handleActivityResult(1992, Activity.RESULT_OK, purchaseData("spinnercoins_baule1")));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, purchaseData("spinnercoins_baule1")));
        idle();
        assertEquals(1, results.size());
        assertEquals("Signature verification failed", results.get(0).getMessage());
        assertNull(purchases.get(0));
    }

    @Test
    public void verifiedPackSkuAddsThatPacksCoins() throws Exception {
        SpinnerGame game = new Device(line -> { }).game();
        // The listener is called directly here with an "ok" result, bypassing IabHelper and
        // signature checks, to test only the sku-to-coins mapping.
        int before = game.state.coins;
        ((BillingManager) game.billing).purchaseFinishedListener.onIabPurchaseFinished(
                new IabResult(0, "ok"), new Purchase("{\"productId\":\"spinnercoins_baule2\"}", "x"));
        idle();
        // spinnercoins_baule2 is expected to add 550 coins, both in memory and in the stored game
        // data.
        assertEquals(before + 550, game.state.coins);
        assertEquals(before + 550, game.gameData.getCoins());
    }

    @Test
    public void unknownSkuOrFailureAddsNothing() throws Exception {
        SpinnerGame game = new Device(line -> { }).game();
        int before = game.state.coins;
        IabHelper.OnIabPurchaseFinishedListener listener = ((BillingManager) game.billing).purchaseFinishedListener;
        // An unknown sku with a successful result, followed by a known sku with a failing result
        // (-1003). Neither may change the coin count.
        listener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase("{\"productId\":\"spinnercoins_baule9\"}", "x"));
        listener.onIabPurchaseFinished(new IabResult(-1003, "bad"), new Purchase("{\"productId\":\"spinnercoins_baule2\"}", "x"));
        idle();
        assertEquals(before, game.state.coins);
        assertEquals(before, game.gameData.getCoins());
    }

    @Test
    public void launcherGivesBillingFirstClaimOnResults() {
        Device.bindBilling(new SellingStore());
        AndroidLauncher launcher = Robolectric.setupActivity(AndroidLauncher.class);
        idle();
        List<Integer> passed = new ArrayList<>();
        // Registered after the launcher is set up, this listener records the request codes that
        // reach it.
        launcher.addAndroidEventListener((AndroidEventListener) (request, result, data) -> passed.add(request));
        ((SpinnerGame) launcher.getApplicationListener()).billing.purchaseBox(2);
        idle();
        // Request code 10001 belongs to the purchase started by purchaseBox(2), so billing takes
        // it and the listener never sees it. Code 7 passes through, leaving [7].
        shadowOf(launcher).callOnActivityResult(10001, Activity.RESULT_OK, purchaseData("spinnercoins_baule2"));
        shadowOf(launcher).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(List.of(7), passed);
    }
}
