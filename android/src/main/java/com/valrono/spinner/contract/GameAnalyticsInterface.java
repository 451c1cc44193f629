/*
 * Analytics calls made at game moments, one method per event; GameAnalyticsResource implements
 * them with Firebase, and its noOp logs nothing.
 */
package com.valrono.spinner.contract;

public interface GameAnalyticsInterface {

    public void noOp();
    public void logViewItem(int spinnerId);
    public void logLevelUp(int level, long score, int spinnerCoins);
    public void logAppOpen();
    public void logBuySpinner(int spinnerId);
    public void logCoinsScreen();
    public void logBuyCoins(int coinsBox);
    public void logSpinnersScreen();
    public void logSettingsScreen();
    public void logAdShown();
}
