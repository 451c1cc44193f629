/*
 * The public fields are shared by reference and changed in place by callers. selectSpinner keeps
 * spinner and model in step.
 */
package com.valrono.spinner.model;

import com.valrono.spinner.sprite.Spinner;

/**
 * Holds the mutable state of one session: total score, coins, the selected spinner and its
 * model, and the level.
 */
public class GameState {

    private static final String TAG = GameState.class.getSimpleName();

    public double totalScore;
    public int coins;

    public SpinnerModel spinnerModel;
    public Spinner spinner;
    public Level level;

    public boolean running;

    /**
     * totalScore arrives as a long and widens into the double field.
     */
    public GameState(long totalScore, int coins, SpinnerModel spinnerModel, Spinner spinner, Level level, boolean running) {
        this.totalScore = totalScore;
        this.coins = coins;
        this.spinnerModel = spinnerModel;
        this.spinner = spinner;
        this.level = level;
        this.running = running;
    }

    public void selectSpinner(SpinnerModel spinnerModel) {

        // Both fields are replaced together, with a fresh Spinner built from the model, so the
        // previous Spinner is no longer held here.
        this.spinnerModel = spinnerModel;
        this.spinner = new Spinner(
                spinnerModel);

    }

    public boolean isReady() {
        // Only these three references are checked; score, coins and running play no part.
        return this.spinnerModel != null && this.spinner != null && this.level != null;
    }
}
