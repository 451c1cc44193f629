/*
 * Checks Level's XP rules on the plain JVM, without Robolectric. Level(number, xp, listener)
 * derives xpToNext from the level number. addXp advances the level only when xp goes strictly past
 * that need. The listener receives the reward of the level just completed together with that
 * level's number.
 */
package com.valrono.spinner.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Level's XP rules, on the plain JVM. */
public class ModelRulesTest {
    private final List<int[]> levelUps = new ArrayList<>();
    private final Level.LevelListener listener = (reward, level) -> levelUps.add(new int[] {reward, level});

    @Test
    public void xpNeededFollowsTheFormula() {
        // Level 1 needs 372 XP and level 25 needs 1500. A delta of 0 means the values must match
        // exactly.
        assertEquals(372, new Level(1, 0, listener).xpToNext, 0);
        assertEquals(1500, new Level(25, 0, listener).xpToNext, 0);
    }

    @Test
    public void rewardRisesTenPerFullTenLevels() {
        // The reward is 50 plus 10 for each full ten levels: 9 gives 50, 10 gives 60, 25 gives 70.
        assertEquals(50, new Level(9, 0, listener).getReward());
        assertEquals(60, new Level(10, 0, listener).getReward());
        assertEquals(70, new Level(25, 0, listener).getReward());
    }

    @Test
    public void levelsUpOnlyAboveTheNeed() {
        Level level = new Level(1, 0, listener);
        // Reaching exactly 372 is not enough; the extra 0.5 on the next step triggers the
        // level-up.
        level.addXp(372);
        assertEquals(1, level.number);
        assertEquals(0, levelUps.size());
        level.addXp(0.5);
        assertEquals(2, level.number);
        assertEquals(1, levelUps.size());
    }

    @Test
    public void levelUpPaysTheCompletedLevelAndResetsXp() {
        // 1668 + 10 XP passes level 19's need. The listener gets reward 60 and level 19, and the
        // level becomes 20 with XP reset to 0, not carried over.
        Level level = new Level(19, 1668, listener);
        level.addXp(10);
        assertEquals(1, levelUps.size());
        assertEquals(60, levelUps.get(0)[0]);
        assertEquals(19, levelUps.get(0)[1]);
        assertEquals(20, level.number);
        assertEquals(0, level.xp, 0);
        assertEquals(new Level(20, 0, listener).xpToNext, level.xpToNext, 0);
    }

    @Test
    public void progressIsXpOverNeed() {
        // 93 / 372 = 0.25.
        assertEquals(0.25f, new Level(1, 93, listener).getProgress(), 1e-6f);
    }
}
