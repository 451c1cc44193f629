/*
 * Android activity that hosts the libGDX game. onCreate builds the data, analytics and billing
 * objects, passes them with itself into SpinnerGame, and places the game view inside a
 * CoordinatorLayout. It also owns an AdMob interstitial, which is loaded up front and reloaded
 * after each close, and a Play Games client that connects in onStart and disconnects in onStop.
 * The game calls back through signIn, submitScore and showInterstitial, which posts its work to
 * the main thread. onActivityResult lets billing claim a result first, and reconnects the games
 * client when request 1992 returns OK.
 */
package com.valrono.spinner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.FirebaseApp;
import com.valrono.spinner.analytics.GameAnalyticsResource;
import com.valrono.spinner.billing.BillingManager;
import com.valrono.spinner.contract.BillingInteraface;
import com.valrono.spinner.contract.GameAnalyticsInterface;
import com.valrono.spinner.contract.GameDataInterface;
import com.valrono.spinner.contract.GameServicesContract;
import com.valrono.spinner.data.GameDataResource;

import io.fabric.sdk.android.Fabric;

public class AndroidLauncher extends AndroidApplication
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GameServicesContract
{
    private static final String TAG = AndroidLauncher.class.getSimpleName();

    /**
     * Set only by createGameView, so it stays null after a first launch whose seeding failed;
     * purchaseStoreItem checks for that.
     */
    SpinnerGame game;
    GameDataInterface gameData;
    GameAnalyticsInterface analytics;
    BillingInteraface billing;
    InterstitialAd interstitialAd;
    private CoordinatorLayout coordinatorLayout;
    private AndroidLauncher activity;
    private View gameView;
    /**
     * Built in onCreate by buildApiClient and connected only between onStart and onStop, so the
     * Play Games session lives while the activity is visible.
     */
    private GoogleApiClient apiClient;
    private String leaderboardId;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        activity = this;

        coordinatorLayout = new CoordinatorLayout(this);

        FirebaseApp.initializeApp(this.getApplicationContext());
        gameData = new GameDataResource(this, this);
        analytics = new GameAnalyticsResource(this);

        // Must exist before showGame, which passes gameData, analytics and billing into the
        // SpinnerGame constructor.
        billing = new BillingManager(this, this);

        // The game view is built on every launch after the first, and on the first one once the
        // database is seeded. A first launch whose seeding fails sets no content view here.
        if (this.gameData.isFirstAccess())
        {
            if (this.gameData.seedDatabase())
            {
                showGame();
            }
        }
        else
        {
            showGame();
        }

        // Ad loading, the games client and the leaderboard id are set up even when no game view
        // was built.
        loadInterstitialAd();

        Fabric.with(this, new Crashlytics(), new Answers());

        buildApiClient();

        leaderboardId = getString(R.string.leaderboard_id);
    }

    /**
     * Builds the libGDX view with immersive mode on and the gyroscope, compass, accelerometer and
     * wakelock off, then makes the CoordinatorLayout holding it fill the screen.
     */
    private void showGame()
    {
        // Show game screen
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        config.useGyroscope = false;
        config.useCompass = false;
        config.useAccelerometer = false;
        config.useWakelock = false;
        gameView = createGameView(config);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        coordinatorLayout.setLayoutParams(params);
        coordinatorLayout.addView(gameView);

        setContentView(coordinatorLayout);
    }

    /**
     * Also keeps the SpinnerGame in game so purchaseStoreItem can forward to it; initializeForView
     * returns the view that renders it.
     */
    private View createGameView(AndroidApplicationConfiguration config)
    {
        game = new SpinnerGame(gameData, analytics, billing, this);
        return initializeForView(game, config);
    }

    /**
     * Creates a new ad object and starts loading it with a default AdRequest; the listener reloads
     * this same object after each close.
     */
    private void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        interstitialAd.setAdListener(new MyInterstitialAdListener());
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (apiClient != null)
        {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (apiClient != null)
        {
            apiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (billing != null)
        {
            billing.dispose();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * May be called from the game's render thread, so the ad check and show are posted to the main
     * looper. If no ad is loaded yet, the call only logs and nothing is retried here.
     */
    public void showInterstitial()
    {
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if ((interstitialAd != null) && interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                    analytics.logAdShown();
                }
                else
                {
                    Log.d(TAG, "showInterstitial: ad did not load");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Billing sees every result first; the base class gets only the results billing did not
        // handle.
        if (!billing.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

        // 1992 is the request code signIn uses for the leaderboard intent. This check runs whether
        // or not billing handled the result.
        if (requestCode == 1992 && resultCode == RESULT_OK)
        {
            apiClient.connect();
        }
    }

    public void purchaseStoreItem(int id)
    {
        if (game != null)
        {
            game.purchaseStoreItem(id);
        }
    }

    /**
     * Opens the leaderboard screen for leaderboardId with request code 1992, but only while the
     * client is connected; otherwise the call does nothing.
     */
    @Override
    public void signIn()
    {
        if (apiClient != null && apiClient.isConnected())
        {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient,
                    leaderboardId), 1992);
        }
    }

    /**
     * Scores sent while the client is not connected are dropped, not queued.
     */
    @Override
    public void submitScore(long score)
    {
        if (apiClient != null && apiClient.isConnected())
        {
            Games.Leaderboards.submitScore(apiClient, leaderboardId, score);
        }
    }

    /**
     * Builds the client but does not connect it; onStart does that. Connection results go to the
     * three callbacks below, which are empty.
     */
    private void buildApiClient()
    {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {

    }

    @Override
    public void onConnectionSuspended(int cause)
    {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {

    }

    /**
     * Logs each ad event. onAdClosed reloads the ad so a fresh one can be ready for the next
     * showInterstitial; a failed load is only logged and never retried.
     */
    private class MyInterstitialAdListener extends AdListener
    {
        @Override
        public void onAdClosed()
        {
            super.onAdClosed();
            Log.d(TAG, "onAdClosed: interstitial: ");
            if (AndroidLauncher.this.interstitialAd != null)
            {

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                AndroidLauncher.this.interstitialAd.loadAd(adRequest);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);
            Log.d(TAG, "onAdFailedToLoad: interstitial: " + errorCode + " code");
        }

        @Override
        public void onAdLeftApplication()
        {
            super.onAdLeftApplication();
            Log.d(TAG, "onAdLeftApplication: interstitial: ");
        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened();
            Log.d(TAG, "onAdOpened: interstitial: ");
        }

        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
            Log.d(TAG, "onAdLoaded: interstitial: ");
        }

        @Override
        public void onAdClicked()
        {
            super.onAdClicked();
            Log.d(TAG, "onAdClicked: interstitial: ");
        }

        @Override
        public void onAdImpression()
        {
            super.onAdImpression();
            Log.d(TAG, "onAdImpression: interstitial: ");
            Log.d(TAG, "onAdImpression: ");
        }
    }
}
