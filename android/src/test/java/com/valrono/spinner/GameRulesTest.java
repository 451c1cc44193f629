/*
 * Checks SpinnerGame's coin, unlock and purchase rules, PlayScreen's point formula and Spinner's
 * speed physics. It calls them directly on a game launched through Device and reads the results
 * from state, saved game data and the spine animation state.
 */
package com.valrono.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.AnimationState;
import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.screens.PlayScreen;
import com.valrono.spinner.sprite.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** SpinnerGame's coin and spinner rules, PlayScreen's points and the Spinner's physics, on the Device. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private final List<String> lines = new ArrayList<>();
    private SpinnerGame game;

    @Before
    public void launch() {
        // Each test gets a new Device, and so a freshly launched game; lines only collects the
        // report output.
        game = new Device(lines::add).game();
    }

    @Test
    public void levelUpPaysRewardPlusAtMost14AndSaves() {
        int before = game.state.coins;
        // nextInt returns its bound minus one, the largest possible draw, so the test sees the top
        // of the random bonus.
        game.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;
            }
        };
        game.onLevelUp(60, 3);
        // With the largest draw, a reward of 60 gives 60 + 14 = 74 coins, so the bonus tops out at
        // 14.
        assertEquals(before + 74, game.state.coins);
        // The stored coin count equals the live one, which shows that the level-up saved.
        assertEquals(game.state.coins, game.gameData.getCoins());
    }

    @Test
    public void onlyFifthLevelsUnlockTheSpinnerOfThatLevel() {
        game.onLevelUp(50, 5);
        // Completing level 5 unlocks spinner 2, while spinner 3 stays locked.
        assertTrue(game.gameData.getSpinner(2).isOwned);
        assertFalse(game.gameData.getSpinner(3).isOwned);

        SpinnerModel blaze = game.gameData.getSpinner(3);
        // Spinner 3 is given level 7 and saved back, yet completing level 7 still leaves it
        // locked, because 7 is not a fifth level.
        blaze.level = 7;
        game.gameData.addSpinner(blaze);
        game.onLevelUp(50, 7);
        assertFalse(game.gameData.getSpinner(3).isOwned);
    }

    @Test
    public void unknownPackChangesNothing() {
        int coins = game.state.coins, saved = game.gameData.getCoins();
        game.purchaseStoreItem(99);
        assertEquals(coins, game.state.coins);
        assertEquals(saved, game.gameData.getCoins());
        // No buycoins analytics event may have been logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            assertFalse(item.msg, item.msg.contains("buycoins"));
        }
    }

    @Test
    public void buyingASpinnerPaysItsPriceAndOwnsIt() {
        game.state.coins = 500;
        game.purchaseSpinner(game.gameData.getSpinner(3));
        // 500 coins less spinner 3's price leave 200, so the test fixes that price at 300.
        assertEquals(200, game.state.coins);
        assertEquals(200, game.gameData.getCoins());
        assertTrue(game.gameData.getSpinner(3).isOwned);
    }

    @Test
    public void pointsNeedSpeedAndAreCappedAtSpeedOne() {
        PlayScreen play = (PlayScreen) game.getScreen();
        game.state.spinner.spinSpeed = 0.009f;
        // Below a small speed, a spin earns no points.
        assertEquals(0, play.calculatePoints(), 0);
        game.state.spinner.spinSpeed = 3;
        // Speed 3 scores the same as the capped speed, so the expected value is built from the
        // model's point_mul and the constants on this line.
        assertEquals(0.5 * game.state.spinnerModel.point_mul * 1.666, play.calculatePoints(), 1e-4);
    }

    @Test
    public void swipesAddSpeedAndReleaseDecaysIt() {
        Spinner spinner = new Spinner(game.state.spinnerModel);
        spinner.update(0.016f, 5000, 0, true);
        float first = spinner.spinSpeed;
        // Two equal held updates: the second must add to the first, so speed builds while the
        // finger is down.
        spinner.update(0.016f, 5000, 0, true);
        assertTrue(first > 0 && spinner.spinSpeed > first);
        float held = spinner.spinSpeed;
        spinner.update(0.5f, 5000, 0, false);
        double k = game.state.spinnerModel.phys_k;
        // Released for 0.5 s, speed decays as exp(-k t); with k = 2, say, it falls to about 0.37
        // of the held speed. The tolerance is relative, 1e-4 of the held speed.
        assertEquals(held * Math.exp(-k * 0.5), spinner.spinSpeed, held * 1e-4);
    }

    @Test
    public void animationSpeedIsClampedToZeroAndEight() throws Exception {
        Spinner spinner = new Spinner(game.state.spinnerModel);
        // An extreme input pushes the animation time scale to its upper clamp of 8.
        spinner.update(0.016f, 1e7f, 0, true);
        assertEquals(8f, timeScale(spinner), 0);
        // Sixty seconds after release, speed is still above zero, yet the time scale reads 0, its
        // lower clamp.
        spinner.update(60, 0, 0, false);
        assertTrue(spinner.spinSpeed > 0);
        assertEquals(0f, timeScale(spinner), 0);
    }

    private static float timeScale(Spinner spinner) throws Exception {
        // animationState is private, so it is read through reflection.
        Field field = Spinner.class.getDeclaredField("animationState");
        field.setAccessible(true);
        return ((AnimationState) field.get(spinner)).getTimeScale();
    }
}
