package com.valrono.spinner.contract;

import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.model.StoreItem;

import java.util.List;

public interface GameDataInterface {

    void save();

    void load();

    void reset();

    void setName(String name);

    long getLastPlayTime();

    int getCoins();

    boolean isSoundEnabled();

    boolean isFirstLaunch();

    int getScore();

    int getLevel();

    double getMultiplier();

    SpinnerModel getSpinner(int id);

    List<SpinnerModel> getSpinners();

    void addSpinner(SpinnerModel spinner);

    List<StoreItem> getStoreItems();

    boolean isSpinnerOwned(int id);

    StoreItem getStoreItem(int id);

    boolean isCoinBoxBought(int box);

    boolean trySpendCoinsFloat(float cost);

    boolean trySpendCoins(int coinsCost);

    boolean trySpendScore(long scoreSpent);

 }
