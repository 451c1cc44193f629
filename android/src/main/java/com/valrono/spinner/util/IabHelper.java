/*
 * Wraps the billing service's AIDL interface for "inapp" products. startSetup binds the service
 * and checks that billing is supported; after that, queries, purchases and consumes call the
 * service synchronously on the caller's thread through call(), which turns RemoteException and
 * JSONException into failing IabResults. Each result goes back through deliver(), which posts the
 * listener call to the main looper and drops it if dispose() has run first. A purchase spans two
 * calls: launchPurchaseFlow stores the request code and listener, and handleActivityResult matches
 * them against the activity result, checks the signature and completes the flow.
 */
package com.valrono.spinner.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Client of the Play in-app billing service (API version 3) for "inapp" products. Service calls
 * run on the caller's thread; every result reaches its listener on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API = 3;
    private static final String INAPP = "inapp";

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private interface Call { IabResult run() throws RemoteException, JSONException; }

    private final Context context;
    private final String publicKey;
    /**
     * bound records whether bindService succeeded, so dispose() unbinds only a connection that was
     * really bound. disposed turns every public entry point, and every delivery still pending,
     * into a no-op.
     */
    private boolean debug, bound, disposed;
    private ServiceConnection connection;
    /**
     * Set by onServiceConnected and cleared on disconnect or dispose. It is read through
     * service(), so a missing connection surfaces as a RemoteException.
     */
    private IInAppBillingService service;
    /**
     * Pending purchase state shared by launchPurchaseFlow and handleActivityResult. The listener
     * is non-null only while a flow waits for its activity result.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx;
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { debug = enable; }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup runs at most once: a second call, or a call after dispose(), returns without ever
        // reaching the listener.
        if (disposed || connection != null) return;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The connection can arrive after dispose(); this check keeps a disposed helper
                // from taking the binder.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult r = call(() -> {
                    int response = service().isBillingSupported(API, context.getPackageName(), INAPP);
                    // A response of 0 means the service supports API 3 for in-app products; any
                    // other code is passed through as the failure.
                    return new IabResult(response, response == 0 ? "Setup successful" : "Billing v3 not supported");
                });
                log("Setup finished: " + r);
                deliver(() -> listener.onIabSetupFinished(r));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { service = null; }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        try {
            // bindService returns false when nothing answers the intent. A SecurityException is
            // logged and treated the same way, so bound stays false.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            log("Cannot bind billing service: " + e);
        }
        // On a failed bind the listener still hears exactly once, with code 3, because
        // onServiceConnected will not run.
        if (!bound) deliver(() -> listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        if (disposed) return;
        Inventory inv = new Inventory();
        // The whole query, including every page and batch, finishes before this line returns; inv
        // is filled in place.
        IabResult r = call(() -> queryInventory(querySkuDetails, moreSkus, inv));
        log("Inventory query finished: " + r);
        // A failed query hands the listener a null inventory, even when some pages were already
        // added to inv.
        deliver(() -> listener.onQueryInventoryFinished(r, r.isSuccess() ? inv : null));
    }

    private IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inv)
            throws RemoteException, JSONException {
        String continuation = null;
        // Purchases arrive in pages. Each response may carry a continuation token, which the next
        // getPurchases call passes back; the loop ends when the token is null or empty.
        do {
            Bundle b = service().getPurchases(API, context.getPackageName(), INAPP, continuation);
            int response = responseCode(b);
            if (response != 0) return new IabResult(response, "Error getting purchases");
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel, with signature i belonging to purchase i. A missing list
            // or a size mismatch therefore fails the whole query with -1002.
            if (data == null || sigs == null || data.size() != sigs.size()) return new IabResult(-1002, "Bad purchase list");
            for (int i = 0; i < data.size(); i++) {
                Purchase p = new Purchase(data.get(i), sigs.get(i));
                // A purchase that fails verification is left out of the inventory; it does not
                // fail the query.
                if (verify(p)) inv.addPurchase(p);
                else log("Ignoring purchase with bad signature: " + p);
            }
            continuation = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        if (querySkuDetails) {
            // Owned SKUs come first, then moreSkus, with duplicates dropped in first-seen order.
            // For example, owned [a] with moreSkus [b, a] gives [a, b].
            LinkedHashSet<String> set = new LinkedHashSet<>(inv.ownedSkus());
            if (moreSkus != null) set.addAll(moreSkus);
            List<String> skus = new ArrayList<>(set);
            for (int i = 0; i < skus.size(); i += 20) { // the service takes at most 20 SKUs per request
                Bundle query = new Bundle();
                // Example: 45 SKUs go out in three batches, 0-19, 20-39 and 40-44, the last one
                // cut short by Math.min.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
                Bundle b = service().getSkuDetails(API, context.getPackageName(), INAPP, query);
                int response = responseCode(b);
                if (response != 0) return new IabResult(response, "Error getting SKU details");
                ArrayList<String> list = b.getStringArrayList("DETAILS_LIST");
                if (list == null) return new IabResult(-1002, "No SKU details list");
                // Inventory keys details by SKU, so if a SKU is repeated, its last entry wins.
                for (String json : list) inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(0, "Inventory refreshed");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (disposed) return;
        IabResult r = call(() -> {
            Bundle b = service().getBuyIntent(API, context.getPackageName(), sku, INAPP, extraData);
            int response = responseCode(b);
            if (response != 0) return new IabResult(response, "Unable to buy item");
            PendingIntent pi = b.getParcelable("BUY_INTENT");
            if (pi == null) return new IabResult(-1002, "No buy intent");
            // The request code and listener are stored before the intent is sent, so a result that
            // comes back for this request finds them. A send failure clears the listener again.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            try {
                act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // null tells the code after call() that the flow started. The listener then hears
                // from handleActivityResult, not from here.
                return null;
            } catch (IntentSender.SendIntentException e) {
                purchaseListener = null;
                return new IabResult(-1004, "Failed to send buy intent");
            }
        });
        log("Purchase flow for " + sku + ": " + (r == null ? "started" : r));
        // Failures to start the flow reach the listener at once, with a null purchase.
        if (r != null) deliver(() -> listener.onIabPurchaseFinished(r, null));
    }

    /** Returns true when the result belongs to the pending purchase flow, which it then completes. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false, leaving the result to the caller, when the helper is disposed, when no
        // flow is pending, or when the request code belongs to another activity call.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (disposed || listener == null || requestCode != purchaseRequestCode) return false;
        // The listener is cleared before anything else, so each flow completes once; a repeated
        // result with the same code then returns false.
        purchaseListener = null;
        Purchase purchase = null;
        IabResult r;
        // A bundle without RESPONSE_CODE counts as 0. Missing extras count as -1002, through
        // responseCode(null).
        int response = data == null ? 0 : responseCode(data.getExtras());
        if (data == null) {
            r = new IabResult(-1002, "Null data in purchase result");
        } else if (resultCode == Activity.RESULT_OK && response == 0) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                // A purchase is reported only when its data parses and its signature verifies.
                // Otherwise the listener gets -1002 or -1003 with a null purchase.
                Purchase p = new Purchase(json == null ? "" : json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (verify(p)) {
                    purchase = p;
                    r = new IabResult(0, "Purchase successful");
                } else {
                    r = new IabResult(-1003, "Signature verification failed");
                }
            } catch (JSONException e) {
                r = new IabResult(-1002, "Bad purchase data");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            r = new IabResult(response, "Purchase failed");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            r = new IabResult(-1005, "User cancelled");
        } else {
            r = new IabResult(-1006, "Unknown purchase result code " + resultCode);
        }
        log("Purchase finished: " + r);
        // Copies into effectively final locals so the posted lambda can capture them.
        IabResult result = r;
        Purchase p = purchase;
        deliver(() -> listener.onIabPurchaseFinished(result, p));
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (disposed) return;
        IabResult r = call(() -> {
            // The token comes from Purchase, which reads it from "token" or falls back to
            // "purchaseToken".
            int response = service().consumePurchase(API, context.getPackageName(), purchase.getToken());
            return new IabResult(response, (response == 0 ? "Consumed " : "Error consuming ") + purchase.getSku());
        });
        log("Consume finished: " + r);
        // The listener gets the same purchase back whether the consume succeeded or failed.
        deliver(() -> listener.onConsumeFinished(purchase, r));
    }

    /** Unbinds from the billing service; the helper does nothing more afterwards. */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        // Everything is reset here, so later calls and already-posted deliveries do nothing.
        if (bound) context.unbindService(connection);
        bound = false;
        connection = null;
        service = null;
        purchaseListener = null;
    }

    private IInAppBillingService service() throws RemoteException {
        // Turning a missing connection into a RemoteException lets call() report it as -1001, the
        // same as a failed IPC.
        if (service == null) throw new RemoteException("Billing service not connected");
        return service;
    }

    /**
     * Runs the operation on the current thread and maps RemoteException to -1001 and JSONException
     * to -1002. Other exceptions propagate to the caller.
     */
    private IabResult call(Call c) {
        try {
            return c.run();
        } catch (RemoteException e) {
            return new IabResult(-1001, "Remote exception: " + e.getMessage());
        } catch (JSONException e) {
            return new IabResult(-1002, "Bad response: " + e.getMessage());
        }
    }

    private void deliver(Runnable r) {
        // Each result is posted, even from the main thread, so listeners always run after the
        // method that produced the result has returned. disposed is checked when the post runs,
        // not when it is made.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!disposed) r.run();
        });
    }

    /** A missing code means OK; the service sends it as an Integer or a Long. */
    private static int code(Object o) {
        // Example: a Long 0L gives 0, an Integer 7 gives 7, and a String gives -1002.
        return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : -1002;
    }

    private static int responseCode(Bundle b) {
        // A missing bundle counts as -1002, not as success.
        return b == null ? -1002 : code(b.get("RESPONSE_CODE"));
    }

    /** True only when the purchase's signature verifies against the app's public key. */
    private boolean verify(Purchase p) {
        // A null or empty signature is rejected before any key work is done.
        if (TextUtils.isEmpty(p.getSignature())) return false;
        try {
            // The key is decoded from Base64 as an X.509 public key, and SHA1withRSA is checked
            // over the UTF-8 bytes of the purchase JSON exactly as received. Any Base64, key or
            // signature error falls to the catch and counts as not verified.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            s.update(p.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.decode(p.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            log("Signature not verified: " + e);
            return false;
        }
    }

    private void log(String msg) {
        // Messages are dropped unless enableDebugLogging(true) was called.
        if (debug) Log.d(TAG, msg);
    }
}
