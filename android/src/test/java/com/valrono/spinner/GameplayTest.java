/*
 * Plays the game end to end through Device: taps, swipes and drags go in by screen position. The
 * tests read back Device.screen() lines, the report lines collected in lines, shared preferences
 * and a few private fields. Helpers parse each screen line with LINE, find widgets by their text,
 * tap their centres and read the label on the same row. Most assertions are therefore about what a
 * player would see or what the game logged.
 */
package com.valrono.spinner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.android.vending.billing.UnpaidBillingService;
import com.badlogic.gdx.audio.Music;
import com.google.android.gms.common.api.GoogleApiClient;
import com.valrono.spinner.model.Level;
import com.valrono.spinner.util.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.regex.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** One test per thing the game does for a player, played through the Device as a person would. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {
    /**
     * Matches Device.describe lines: group 1 is the kind, 2 the text or picture, 3 and 4 the left
     * and top, and 5 and 6 the width and height. For example, "  label \"TOT\" at 40,100 200x50"
     * gives label, \"TOT\", 40, 100, 200 and 50.
     */
    private static final Pattern LINE = Pattern.compile("  (\\w+) (.*) at (-?\\d+),(-?\\d+) (\\d+)x(\\d+)");
    /**
     * FA is the prefix report() puts on FirebaseAnalytics log lines.
     */
    private static final String TOT = "label \"TOT\"", GOLD = "button icon_gold", FA = "log FirebaseAnalytics: ";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final List<String> lines = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so each test launches its own Device with an empty
     * lines list.
     */
    private final Device d = new Device(lines::add);

    @Test
    public void launch() throws Exception {
        SpinnerGame g = d.game();
        assertEquals(4, g.gameData.getSpinners().size());
        assertEquals(6, g.gameData.getStoreItems().size());
        // The first launch stores KEY_FIRST_ACCESS as false.
        assertFalse(prefs.getBoolean("KEY_FIRST_ACCESS", true));
        assertScreen("PlayScreen");
        assertEquals(1, g.state.spinnerModel.myid);
        assertLogged("log AndroidLauncher: onAdLoaded: interstitial");
        Music music = (Music) field(g, "music");
        assertTrue(music.isLooping() && music.isPlaying());
    }

    @Test
    public void spin() {
        assertEquals("0", beside(TOT));
        // The level bar is the line sized 400x110, and group 2 holds its fill text.
        assertEquals("0.00 full", line(" 400x110").group(2)); // the level bar
        for (int i = 0; i < 3; i++) d.swipe();
        long tot = Long.parseLong(beside(TOT));
        // The TOT label shows the score as a whole number, equal to totalScore cast to long.
        assertTrue(tot > 0 && tot == (long) d.game().state.totalScore);
        assertNotEquals("0.00 full", line(" 400x110").group(2));
        assertEquals("100", beside(GOLD));
        assertEquals(1, level());
    }

    @Test
    public void levelUp() {
        SpinnerGame g = d.game();
        d.swipe();
        long before = (long) g.state.totalScore;
        // xp sits half a point short of xpToNext, so the next swipe completes level 5 and moves on
        // to 6.
        g.state.level = new Level(5, 0, g); // completing the fifth level
        g.state.level.xp = g.state.level.xpToNext - 0.5;
        d.swipe();
        // 0.3 s is 18 frames, giving the level-up time to settle.
        d.waitSeconds(0.3f);
        assertEquals(6, level());
        int coins = Integer.parseInt(beside(GOLD));
        // A range of 15 values on top of the coins the level adds, matching the 0 to 14 bonus that
        // GameRulesTest checks.
        assertTrue("coins " + coins, coins >= 150 && coins <= 164 && coins == g.state.coins);
        String sent = "log Games: submitScore " + app.getString(R.string.leaderboard_id) + ": ";
        // Takes the first submitScore line for the configured leaderboard and parses the first
        // space-separated word after the prefix, or gives -1 if there is none.
        long score = lines.stream().filter(l -> l.startsWith(sent))
                .mapToLong(l -> Long.parseLong(l.substring(sent.length()).split(" ")[0])).findFirst().orElse(-1);
        // The score was sent at the level-up, so it lies between the score before it and the
        // current one.
        assertTrue("score " + score, score >= before && score <= g.state.totalScore);
        assertLogged(FA + "level_up level=6 ");
        assertTrue("spinner 2 unlocks with level 5", g.gameData.getSpinner(2).isOwned);
        assertLogged("snackbar: New spinner available!");
    }

    @Test
    public void progressKept() {
        SpinnerGame g = d.game();
        g.state.coins = 321;
        g.state.level = new Level(3, 0, g);
        g.selectSpinner(2);
        d.swipe();
        d.swipe();
        // Pausing must write the progress to the default shared preferences.
        d.pause();
        long tot = (long) g.state.totalScore;
        float xp = (float) g.state.level.xp;
        assertTrue(tot > 0 && xp > 0);
        // One string, so that a failure shows all five values at once.
        String saved = tot + " 321 2 3 " + xp;
        assertEquals(saved, prefs.getLong("key_total_score", -1) + " " + prefs.getInt("key_total_coins", -1) + " "
                + prefs.getInt("key_latest_spinner_id", -1) + " " + prefs.getInt("key_current_level", -1) + " "
                + prefs.getFloat("key_level_current_points", -1));
        // The new launch reads the same preferences and must restore each value.
        d.restart();
        g = d.game();
        assertEquals(saved, (long) g.state.totalScore + " " + g.state.coins + " " + g.state.spinnerModel.myid + " "
                + g.state.level.number + " " + (float) g.state.level.xp);
        assertEquals("" + tot, beside(TOT));
    }

    @Test
    public void store() throws Exception {
        tap(GOLD);
        assertScreen("StoreScreen");
        // The first GOLD button on StoreScreen is pack 1's buy button. The default store refuses
        // the buy intent, so the test expects a failure and coins still at 100.
        tap(GOLD); // pack 1's buy button
        assertLogged("log Billing: getBuyIntent refused for spinnercoins_baule1", "log BillingManager: onIabPurchaseFinished: purchase resulted in failure");
        assertEquals("100", beside("image icon_gold"));
        Set<String> seen = new HashSet<>();
        // Collects label texts, then drags the list to the left. There are six rounds; labels
        // shown after the sixth drag are not collected.
        for (int i = 0; i < 6; i++, drag(950, 50, 1000)) {
            for (String l : d.screen()) if (l.startsWith("  label ")) seen.add(l.replaceAll(" at .*", ""));
        }
        for (String text : "100 $0.99 +0% 550 $4.99 +10% 1200 $9.99 +20% 2500 $19.99 +25% 6500 $49.99 +30% 14000 $99.99 +40%".split(" ")) {
            assertTrue(text + " in " + seen, seen.contains("  label \"" + text + "\""));
        }
        // the store reconnects as one that consumes; a verified purchase of pack 3 arrives
        UnpaidBillingService.Store paying = new UnpaidBillingService.Store() {
            @Override
            public int consumePurchase(int apiVersion, String packageName, String token) { return 0; }
        };
        // Each bound connection is told again that it connected, now to a store whose
        // consumePurchase answers 0, so later service calls go to that store.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) c.onServiceConnected(null, paying);
        // Two frames run the posted setup results. Then the purchase listener held by the
        // launcher's billing object is called directly with a success and a pack 3 purchase, whose
        // purchaseToken becomes the token through Purchase's fallback.
        d.frames(2);
        ((IabHelper.OnIabPurchaseFinishedListener) field(d.launcher.billing, "purchaseFinishedListener"))
                .onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase("{\"productId\":\"spinnercoins_baule3\",\"purchaseToken\":\"t\"}", "sig"));
        d.frames(3);
        // 100 coins plus pack 3's 1200.
        assertEquals("1300", beside("image icon_gold"));
        assertLogged("toast: coins!", FA + "spend_virtual_currency coins_box=3 operation=buycoins");
        tap("button icon_play");
        assertScreen("PlayScreen");
    }

    @Test
    public void gallery() {
        SpinnerGame g = d.game();
        g.state.coins = 500;
        tap("button icon_speed");
        assertScreen("SpinnersScreen");
        // The gallery opens on spinner 1.
        assertTrue(d.screen().stream().anyMatch(l -> l.startsWith("  image spinner0001 ")));
        // Stat rows are found by the exact position of the image beside them.
        assertEquals("1.0", beside("image (texture) at 525,1230")); // speed
        assertEquals("2.0", beside("image (texture) at 525,1302")); // coin multiplier
        drag(1000, 80, 670);
        // Spinner 2 is locked: its unlock level and its price of 120 show, and no USE.
        assertTrue(shows("Unlock lv. 5") && shows("120") && !shows("USE"));
        assertEquals("1.3", beside("image (texture) at 525,1230"));
        // Tapping the empty label buys spinner 2: 500 - 120 = 380 coins remain, and the new
        // spinner is selected.
        tap("label \"\""); // the action area
        assertScreen("PlayScreen");
        assertEquals(380, g.state.coins);
        assertTrue(g.gameData.getSpinner(2).isOwned);
        assertEquals(2, g.state.spinnerModel.myid);
        assertLogged(FA + "spend_virtual_currency operation=buyspinner spinner_id=2");
        tap("button icon_speed"); // the gallery opens at spinner 1 again
        // The spot is given in pixels because the tap must land in the action area beside the
        // words.
        d.tap(250, 1440); // the action area beside the words
        d.frames(3);
        assertScreen("PlayScreen");
        assertEquals(1, g.state.spinnerModel.myid);
        tap("button icon_speed");
        drag(1000, 80, 670); // owned spinner 2, through many scroll events
        // Cleared after the drag, so the count covers only what the USE tap logs: exactly one
        // view_item.
        lines.clear();
        tap("label \"USE\"");
        assertScreen("PlayScreen");
        assertEquals(2, g.state.spinnerModel.myid);
        assertEquals(1, lines.stream().filter(l -> l.startsWith(FA + "view_item")).count());
    }

    @Test
    public void settings() {
        tap("button icon_speed");
        tap("button icon_gear");
        assertScreen("SettingsScreen");
        String page = "play.google.com/store/apps/details?id=com.valrono.spinner";
        tap("button button_rate");
        // The rate button first tries the store's market link.
        assertEquals("market://details?id=com.valrono.spinner", started().intent.getDataString());
        tap("button button_share");
        Intent share = started().intent;
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://" + page));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + page));
        // With a browser resolving the web page and checkActivities(true) set, starting an intent
        // that nothing resolves throws. The market link therefore fails, and rate falls back to
        // the http page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo()); // a browser
        shadowOf(app).checkActivities(true); // and no store app
        tap("button button_rate");
        assertEquals("http://" + page, started().intent.getDataString());
        List<String> settings = d.screen();
        tap("button icon_spinner"); // back
        assertScreen("SpinnersScreen");
        tap("button icon_gear");
        // Leaving settings and coming back shows exactly the same lines.
        assertEquals(settings, d.screen());
    }

    @Test
    public void leaderboard() throws Exception {
        tap(TOT);
        IntentForResult board = started();
        // The leaderboard is started for a result, so it appears in the for-result queue with its
        // request code and leaderboard id extra.
        assertEquals(1992, board.requestCode);
        assertEquals(app.getString(R.string.leaderboard_id), board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        // The API client disconnects while the activity is paused, and the activity result
        // connects it again.
        d.pause(); // the leaderboard covers the game
        GoogleApiClient client = (GoogleApiClient) field(d.launcher, "apiClient");
        assertFalse(client.isConnected());
        shadowOf(d.launcher).receiveResult(board.intent, Activity.RESULT_OK, null);
        assertTrue(client.isConnected());
    }

    @Test
    public void analytics() {
        lines.clear();
        // A fresh launch after clearing lines must log app_open again.
        d.restart();
        assertLogged(FA + "app_open ");
        tap(GOLD);
        assertLogged(FA + "spinner_screen screen_name=coins");
        tap("button icon_play");
        tap("button icon_spinner");
        assertLogged(FA + "spinner_screen screen_name=spinners", "log Ads: interstitial shown", FA + "ad_viewed ad_event=ad_showed");
        tap("button icon_gear");
        assertLogged(FA + "spinner_screen screen_name=settings");
    }

    private void assertLogged(String... starts) {
        // Each expected prefix must start at least one collected line.
        for (String start : starts) assertTrue(start + " not in " + lines, lines.stream().anyMatch(l -> l.startsWith(start)));
    }

    private void assertScreen(String name) {
        assertEquals("screen " + name, d.screen().get(0));
    }

    /** The first screen line containing what: kind, text, left, top, width, height. */
    private Matcher line(String what) {
        for (String l : d.screen()) {
            Matcher m = LINE.matcher(l);
            // Returns the first line that contains what and fits LINE; lines that do not fit, such
            // as the screen name, are skipped.
            if (l.contains(what) && m.matches()) return m;
        }
        throw new AssertionError(what + " not on " + d.screen());
    }

    private static float mid(Matcher m, int start) {
        // The centre along one axis is the start plus half the size two groups later; left 100
        // with width 200 gives 200.
        return Float.parseFloat(m.group(start)) + Float.parseFloat(m.group(start + 2)) / 2;
    }

    private void tap(String what) {
        Matcher m = line(what);
        d.tap(mid(m, 3), mid(m, 4));
        // Three frames let the tap's effects, such as a screen change, settle.
        d.frames(3);
    }

    /** The text of the other label on the same row as what. */
    private String beside(String what) {
        float y = mid(line(what), 4);
        for (String l : d.screen()) {
            Matcher m = LINE.matcher(l);
            // Another label whose vertical centre lies within 15 pixels counts as the same row.
            // The first in describe order wins, and its quotes are stripped.
            if (m.matches() && m.group(1).equals("label") && !l.contains(what) && Math.abs(mid(m, 4) - y) < 15) {
                return m.group(2).replace("\"", "");
            }
        }
        throw new AssertionError("no label beside " + what + " on " + d.screen());
    }

    private boolean shows(String label) {
        return d.screen().stream().anyMatch(l -> l.startsWith("  label \"" + label + "\" "));
    }

    private int level() {
        // Keeps only the digits of the label containing Lv.; for example, "Lv. 6" gives 6.
        return Integer.parseInt(line("Lv.").group(2).replaceAll("\\D", ""));
    }

    /** The activity started last, with its request code. */
    private IntentForResult started() {
        IntentForResult last = null;
        // Drains the for-result queue and keeps the last entry; the assertion fails when nothing
        // was started.
        for (IntentForResult next; (next = shadowOf(d.launcher).getNextStartedActivityForResult()) != null; ) last = next;
        assertNotNull(last);
        return last;
    }

    /** A finger dragged along y and held still at the end, so the list does not fling. */
    private void drag(float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event moves an eighth of the distance and stops at toX from the eighth on, so
            // the last twelve events, ACTION_UP included, stay still and the release carries no
            // speed. From 1000 to 80, each step is 115 pixels.
            d.touch(down, action, fromX + (toX - fromX) * Math.min(i, 8) / 8, y);
            d.frames(1);
        }
        // Half a second, or 30 frames, lets the list settle before the next read.
        d.waitSeconds(0.5f);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
