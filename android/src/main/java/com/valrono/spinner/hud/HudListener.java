/*
 * Callbacks that Hud fires when its coin, speed or spinners button is clicked.
 */
package com.valrono.spinner.hud;

public interface HudListener {

    void onCoinClicked();

    void onSpeedClicked();

    void onSpinnersClicked();
}
