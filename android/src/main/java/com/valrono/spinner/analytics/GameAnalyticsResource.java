/*
 * Sends game events to Firebase Analytics: each method builds a fresh Bundle and logs exactly one
 * event through the instance set up in the constructor. The three screen methods share one custom
 * event and differ only by screen_name. Spinner and coin purchases share the
 * spend-virtual-currency event and differ by the operation parameter.
 */
package com.valrono.spinner.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrono.spinner.contract.GameAnalyticsInterface;

public class GameAnalyticsResource implements GameAnalyticsInterface {

    private Context context;
    FirebaseAnalytics firebaseAnalytics;

    public GameAnalyticsResource(Context context) {
        this.context = context;
        // The analytics instance is fetched once here and reused by every log method.
        firebaseAnalytics= FirebaseAnalytics.getInstance(this.context);
        // Collection is switched on explicitly each time this object is constructed.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public void noOp() {}

    @Override
    public void logAppOpen() {
        Bundle params=new Bundle();
        // Wall-clock milliseconds at logging time, added as a custom parameter alongside the
        // standard app-open event.
        params.putLong("time",System.currentTimeMillis());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN,params);
    }

    @Override
    public void logLevelUp(int level, long score, int spinnerCoins) {
        Bundle params = new Bundle();
        // The int level is widened to long because it is stored with putLong under the standard
        // LEVEL key.
        params.putLong(FirebaseAnalytics.Param.LEVEL,level);
        params.putLong("score",score);
        params.putInt("spinner_coins",spinnerCoins);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP,params);
    }

    @Override
    public void logViewItem(int spinnerId) {
        Bundle params= new Bundle();
        params.putInt("spinner_id",spinnerId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM,params);
    }

    @Override
    public void logCoinsScreen() {
        Bundle params= new Bundle();
        // Only this value tells the three "spinner_screen" events apart.
        params.putString("screen_name","coins");
        firebaseAnalytics.logEvent("spinner_screen",params);
    }

    @Override
    public void logSpinnersScreen() {
        Bundle params= new Bundle();
        params.putString("screen_name","spinners");
        firebaseAnalytics.logEvent("spinner_screen",params);
    }

    @Override
    public void logSettingsScreen() {
        Bundle params= new Bundle();
        params.putString("screen_name","settings");
        firebaseAnalytics.logEvent("spinner_screen",params);
    }

    @Override
    public void logBuySpinner(int spinnerId) {
        Bundle params= new Bundle();
        // This value is what separates a spinner purchase from a coin purchase logged under the
        // same event.
        params.putString("operation","buyspinner");
        params.putInt("spinner_id",spinnerId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY,params);
    }

    @Override
    public void logBuyCoins(int coinsBox) {
        Bundle params= new Bundle();
        params.putString("operation","buycoins");
        params.putInt("coins_box",coinsBox);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY,params);
    }

    @Override
    public void logAdShown() {
        Bundle params = new Bundle();
        params.putString("ad_event","ad_showed");
        firebaseAnalytics.logEvent("ad_viewed",params);
    }

}
