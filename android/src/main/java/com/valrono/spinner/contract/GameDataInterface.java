/*
 * Platform services and stored game state the game depends on: showing an interstitial, rating and
 * sharing the app, and snackbar messages. It also has getters and setters for score, coins, level,
 * level points, latest spinner id, spinners and store items. Each setter reports its outcome as a
 * boolean.
 */
package com.valrono.spinner.contract;

import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.model.StoreItem;

import java.util.List;

public interface GameDataInterface {

    void showInterstitial();

    void rateApp();

    void shareApp();

    void showSnackbar(String text);

    long getTotalScore();

    int getCoins();

    boolean isFirstAccess();

    boolean seedDatabase();

    int getLatestSpinnerId();

    int getLevel();

    double getLevelPoints();

    SpinnerModel getSpinner(int id);

    List<SpinnerModel> getSpinners();

    void addSpinner(SpinnerModel spinner);

    List<StoreItem> getStoreItems();

    boolean setCurrentLevel(int level);

    StoreItem getStoreItem(int id);

    boolean setLatestSpinnerId(int id);

    boolean setLevelPoints(float points);

    boolean setTotalCoins(int coins);

    boolean setTotalScore(long score);

 }
