/*
 * Wraps one SharedPreferences instance with typed getters and setters for the game's progress
 * values, each under a fixed key. Every setter writes one key through a small put helper and
 * commits synchronously, returning whether the write reached storage. Getters fall back to fixed
 * defaults when a key has never been written, so a fresh install reads as first access, level 1
 * and 100 coins.
 */
package com.valrono.spinner.data;

import android.content.SharedPreferences;

class PreferencesHelper {

    private final SharedPreferences preferences;

    public PreferencesHelper(SharedPreferences pref) {
        preferences = pref;
    }

    /*
    * Check if this is the user's first access.
    */
    public boolean isFirstAccess(){
        return preferences.getBoolean("KEY_FIRST_ACCESS",true);
    }

    /*
    * Set if this is the first accession of the user.
    */
    public boolean setFirstAccess(boolean isFirst){
        return putBoolean("KEY_FIRST_ACCESS",isFirst);
    }

    /**
     * commit() blocks until the value is written and reports success, unlike apply(); the setters
     * pass that boolean straight back to GameDataResource.
     */
    private boolean putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,value);
        return editor.commit();
    }
    private boolean putInt(String key, int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }
    private boolean putLong(String key, long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }
    private boolean putFloat(String key, float value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    //A method for getting and setting the current level.
    public int getCurrentLevel(){
        // Returns 1 until a level has been saved.
        return preferences.getInt("key_current_level",1);
    }

    public boolean setCurrentLevel(int level) {
        return putInt("key_current_level",level);
    }

    //A method for getting and setting the latest spinner id.
    public int getLatestSpinnerId(){
        // Returns 1 until a spinner id has been saved.
        return preferences.getInt("key_latest_spinner_id",1);
    }

    public boolean setLatestSpinnerId(int id) {
        return putInt("key_latest_spinner_id",id);
    }

    //getting the total score
    public long getTotalScore() {
        return preferences.getLong("key_total_score",0);
    }

    public boolean setTotalScore(long score) {
        return putLong("key_total_score",score);
    }
    //getting the total coins

    public int getTotalCoins() {
        // A player with no saved value starts with 100 coins; once setTotalCoins runs, the stored
        // value wins even if it is 0.
        return preferences.getInt("key_total_coins",100);
    }

    public boolean setTotalCoins(int coins) {
        return putInt("key_total_coins",coins);
    }

    /**
     * Stored as a float and widened on read, so a saved 0.1f comes back as 0.10000000149011612
     * rather than 0.1.
     */
    public double getLevelPoints() {
        return preferences.getFloat("key_level_current_points",0f);
    }

    public boolean setLevelPoints(float points) {
        return putFloat("key_level_current_points",points);
    }
}
