/*
 * Serves the game's data contract on Android by splitting storage between two places. Progress
 * values (score, coins, level, level points, latest spinner id and the first-access flag) go
 * through PreferencesHelper into the default shared preferences, while spinner and store rows go
 * through OrmHelper into SQLite. seedDatabase fills the tables from bundled CSV assets via
 * StaticFilesLoader and then clears the first-access flag, so isFirstAccess tells callers whether
 * seeding has run. UI actions such as interstitial ads, snackbars, sharing and rating are
 * forwarded to the launcher activity.
 */
package com.valrono.spinner.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.valrono.spinner.AndroidLauncher;
import com.valrono.spinner.contract.GameDataInterface;
import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.model.StoreItem;

import java.util.List;

/**
 * Implements the game's data contract by storing counters in shared preferences and spinner and
 * store rows in an SQLite database.
 */
public class GameDataResource implements GameDataInterface {

    private static final String TAG = GameDataResource.class.getSimpleName();
    private Context context;
    private SharedPreferences preferences;
    private OrmHelper ormHelper;
    private PreferencesHelper preferencesHelper;
    /**
     * Activity used for UI work and for starting intents; showInterstitial and showSnackbar do
     * nothing when it is null.
     */
    private AndroidLauncher launcher;

    public GameDataResource(Context context, AndroidLauncher launcher) {
        this.context = context;
        // The default preferences file for this context is handed to PreferencesHelper, which does
        // every read and write of progress values.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        ormHelper = new OrmHelper(this.context);
        preferencesHelper = new PreferencesHelper(preferences);
        this.launcher = launcher;
    }

    @Override
    public boolean seedDatabase(){
        // Both CSV assets are read fresh on each seed; rows are written with createOrUpdate, so
        // seeding again overwrites rows whose id already exists instead of adding duplicates.
        StaticFilesLoader resourcesLoader = new StaticFilesLoader(context);
        List<SpinnerModel> spinners = resourcesLoader.loadSpinners();
        List<StoreItem> storeItems = resourcesLoader.loadStoreItems();
        boolean isSuccessful = false;
        if(spinners != null && storeItems != null) {
            for (SpinnerModel model :
                    spinners) {
                ormHelper.saveSpinnerModel(model);
            }
            for (StoreItem storeItem :
                    storeItems) {
                ormHelper.saveStoreItem(storeItem);
            }
            isSuccessful = true;
        }
        // The flag is cleared only when both lists were non-null and written, so a seed that got
        // no lists leaves isFirstAccess true and can be run again.
        if(isSuccessful){
            preferencesHelper.setFirstAccess(false);
        }
        return isSuccessful;
    }

    /**
     * Reads 0 until a score has been saved.
     */
    @Override
    public long getTotalScore() {
        return preferencesHelper.getTotalScore();
    }

    @Override
    public boolean setTotalScore(long score) {
        // The result is whether the commit succeeded.
        return preferencesHelper.setTotalScore(score);
    }

    @Override
    public int getCoins() {
        return preferencesHelper.getTotalCoins();
    }

    @Override
    public boolean setTotalCoins(int coins) {
        return preferencesHelper.setTotalCoins(coins);
    }

    @Override
    public void showInterstitial() {
        Log.d(TAG, "showInterstitial: calling the show interstitial method");
        if(launcher != null) {
            launcher.showInterstitial();
        }
    }

    @Override
    public boolean isFirstAccess() {
        return preferencesHelper.isFirstAccess();
    }

    @Override
    public int getLevel() {
        return preferencesHelper.getCurrentLevel();
    }

    @Override
    public boolean setCurrentLevel(int level) {
        // Writes the level to the current-level key and returns the commit result.
        return preferencesHelper.setCurrentLevel(level);
    }

    @Override
    public int getLatestSpinnerId() {
        return preferencesHelper.getLatestSpinnerId();
    }

    @Override
    public boolean setLatestSpinnerId(int id) {
        return preferencesHelper.setLatestSpinnerId(id);
    }

    @Override
    public SpinnerModel getSpinner(int id) {
        return ormHelper.getSpinnerModelById(id);
    }

    @Override
    public List<StoreItem> getStoreItems() {
        return ormHelper.getAllStoreItems();
    }

    @Override
    public StoreItem getStoreItem(int id) {
        return ormHelper.getStoreItemById(id);
    }

    @Override
    public List<SpinnerModel> getSpinners() {
        return ormHelper.getAllSpinnerModels();
    }

    /**
     * The value is kept as a float in preferences and only widened to double on the way out.
     */
    @Override
    public double getLevelPoints() {
        return preferencesHelper.getLevelPoints();
    }

    @Override
    public boolean setLevelPoints(float points) {
        return preferencesHelper.setLevelPoints(points);
    }

    /**
     * Uses createOrUpdate, so a spinner whose id is already stored has its row overwritten with
     * the passed fields rather than inserted again.
     */
    @Override
    public void addSpinner(SpinnerModel spinner) {
        ormHelper.updateSpinnerModel(spinner);
    }


    @Override
    public void showSnackbar(final String text) {
        if(launcher != null) {
            // Snackbar views must be built and shown on the main thread, so the work is posted
            // with runOnUiThread whatever thread calls this.
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Anchored to the activity's content view so it appears over the game screen,
                    // with its background forced to red.
                    Snackbar mSnackBar = Snackbar.make(launcher.getWindow().getDecorView()
                                    .findViewById(android.R.id.content),
                            text,
                            Snackbar.LENGTH_LONG);
                    View mView = mSnackBar.getView();
                    mView.setBackgroundColor(Color.RED);
                    mSnackBar.show();
                }
            });
        }
    }

    @Override
    public void shareApp() {
        // Any failure, including no installed app accepting ACTION_SEND, is logged and swallowed
        // so the game keeps running.
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "Hey check this app at: " + "https://play.google.com/store/apps/details?id=com.valrono.spinner");
            i.setType("text/plain");
            launcher.startActivity(i);
        }catch (Exception e){
            Log.d(TAG, "shareAppLink: ", e);
        }
    }

    @Override
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Open the store page in its own task, kept out of this app's history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // When no app handles the market: scheme, the same store page is opened through a web URL
        // built from this app's package name instead.
        try {
            launcher.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            launcher.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
