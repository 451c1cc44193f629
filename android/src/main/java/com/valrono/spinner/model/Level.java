/*
 * Tracks experience within a level and advances the level number. The thresholds derive from that
 * number, addXp triggers levelUp, and levelUp notifies the listener before moving on.
 */
package com.valrono.spinner.model;

public class Level {



    public int number;
    long baseXp;
    long xpNeeded;
    public double xp;
    public double xpToNext;
    private LevelListener listener;

    public Level(int levelNumber, double startXp, LevelListener listener) {
        this.number = levelNumber;
        this.baseXp = computeBaseXp();
        this.xpNeeded = computeXpNeeded();
        this.xp = startXp;
        this.xpToNext = xpNeeded;
        this.listener = listener;
    }

    public void addXp(double points) {
        this.xp = xp + points;
        // The test is strictly greater, so landing exactly on xpToNext does not level up. At most
        // one level-up happens per call, and any excess is dropped when xp resets.
        if (xp > xpToNext) {
            levelUp();
        }
    }

    private long computeBaseXp() {
        // number / 20 is integer division, so floor changes nothing. Level 25 gives (1 + 1) * 20 +
        // 5 * 3 = 55.
        return (long)(Math.floor(number / 20) + 1) * 20 + number % 20 * 3;
    }

    private long computeXpNeeded() {
        // Level 25 gives 55 * 15 + 25 * 27 = 1500.
        return computeBaseXp() * 15 + number * 27;
    }

    public int getReward() {
        // Level 25 gives 2 * 10 + 50 = 70.
        return (int)Math.floor(this.number / 10) * 10 + 50;
    }

    public void levelUp() {
        // listener must be non-null here; it is not checked.
        int reward = getReward();
        // The listener receives the level just completed.
        listener.onLevelUp(reward, number);
        number++;
        this.xp = 0.0;
        // baseXp and xpNeeded keep their constructor values; only xpToNext is recomputed for the
        // new number.
        this.xpToNext = computeXpNeeded();
    }

    public float getProgress() {

        // The result can exceed 1 when startXp is above the threshold; HealthBar caps what it
        // draws at 1.
        if ( this.xpToNext > 0)
            return (float)(this.xp / this.xpToNext);
        else
            return 0f;

    }

    public interface LevelListener {

        public void onLevelUp(int reward, int completedLevel);
    }
}
