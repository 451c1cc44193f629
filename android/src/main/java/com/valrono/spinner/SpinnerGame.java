/*
 * libGDX Game that holds the shared rendering objects (batch, asset manager, fonts, label styles),
 * the live GameState and four screens, and switches between the screens. create reads score,
 * coins, spinner id, level and level points from GameDataInterface, builds GameState from them,
 * loads assets and fonts, then shows the play screen. Progress goes back to storage through
 * saveState on pause, and directly on level-ups and purchases. As Level's listener it pays coins,
 * may grant a spinner every fifth level, submits the score and logs analytics.
 */
package com.valrono.spinner;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.valrono.spinner.contract.BillingInteraface;
import com.valrono.spinner.contract.GameAnalyticsInterface;
import com.valrono.spinner.contract.GameDataInterface;
import com.valrono.spinner.contract.GameServicesContract;
import com.valrono.spinner.model.GameState;
import com.valrono.spinner.model.Level;
import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.model.StoreItem;
import com.valrono.spinner.screens.PlayScreen;
import com.valrono.spinner.screens.SettingsScreen;
import com.valrono.spinner.screens.SpinnersScreen;
import com.valrono.spinner.screens.StoreScreen;
import com.valrono.spinner.sprite.Spinner;

import java.util.Iterator;
import java.util.Random;

public class SpinnerGame extends Game
    implements Level.LevelListener
{
    private static final String TAG = SpinnerGame.class.getSimpleName();

    // Shared "global" members of the game
    public SpriteBatch batch;
    /**
     * Filled synchronously by loadAssets in create, so its textures can be read as soon as create
     * returns.
     */
    public AssetManager assets;
    public BitmapFont smallFont;
    public BitmapFont largeFont;
    public BitmapFont accentFont;

    public Label.LabelStyle largeLabelStyle;
    public Label.LabelStyle accentLabelStyle;
    public Label.LabelStyle smallLabelStyle;

    /**
     * Built in create; onLevelUp and the purchase methods change it, and saveState copies it out
     * to gameData.
     */
    public GameState state;

    private PlayScreen playScreen;
    private StoreScreen storeScreen;
    private SettingsScreen settingsScreen;
    private SpinnersScreen spinnersScreen;

    private Music music;

    /**
     * render calls this every frame; libGDX's FPSLogger itself limits output to about once per
     * second.
     */
    FPSLogger fpsLogger = new FPSLogger();

    Random random = new Random();

    public GameDataInterface gameData;
    public GameAnalyticsInterface analytics;
    public BillingInteraface billing;
    public GameServicesContract services;

    /**
     * Only stores the four collaborators; libGDX objects are made later in create, which runs on
     * the GL thread.
     */
    public SpinnerGame(
            GameDataInterface gameData,
            GameAnalyticsInterface analyticsInterface,
            BillingInteraface billingInteraface,
            GameServicesContract gameServicesContract
    )
    {
        this.gameData = gameData;
        this.analytics = analyticsInterface;
        this.billing = billingInteraface;
        this.services = gameServicesContract;

        // The analytics event is logged only when isFirstAccess returns false.
        if (!this.gameData.isFirstAccess())
        {
                this.analytics.logAppOpen();
        }
    }

    @Override
    public void create()
    {
        // Initialize state
        long totalScore = gameData.getTotalScore();
        int coins = gameData.getCoins();

        int id = gameData.getLatestSpinnerId();

        // A stored spinner id of 0 falls back to spinner 1.
        if (id == 0)
        {
            id = 1;
        }

        SpinnerModel spinner = gameData.getSpinner(id);

        Spinner spinnerSprite = new Spinner(spinner);

        int level = gameData.getLevel();
        // A level of 0 likewise becomes 1; xp is used as stored.
        if (level == 0)
        {
            level = 1;
        }

        double xp = gameData.getLevelPoints();

        // this is passed as the LevelListener, so Level can call onLevelUp below.
        Level gameLevel = new Level(level, xp, this);

        state = new GameState(
                totalScore,
                coins,
                spinner,
                spinnerSprite,
                gameLevel,
                false
        );

        assets = new AssetManager();
        batch = new SpriteBatch();
        // Premultiplied-alpha blending: source colors are added unscaled and the destination is
        // scaled by one minus source alpha.
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Assets and fonts are ready before any screen is constructed.
        loadAssets();
        loadFonts();

        // Each screen is created once here and reused by the show methods below.
        playScreen = new PlayScreen(this);
        storeScreen = new StoreScreen(this);
        settingsScreen = new SettingsScreen(this);
        spinnersScreen = new SpinnersScreen(this);

        // Show the play screen
        showPlayScreen();
    }

    @Override
    public void render()
    {
        // super.render draws the current screen; the FPS log follows on each frame.
        super.render();
        fpsLogger.log();
    }

    @Override
    public void dispose()
    {
        // Releases what create, loadAssets and loadFonts made: the asset manager, music, batch and
        // the three fonts.
        assets.dispose();
        music.dispose();
        batch.dispose(); // This is a shared object so this must be disposed of here.
        smallFont.dispose();
        largeFont.dispose();
        accentFont.dispose();
    }

    @Override
    public void pause()
    {
        // Persist progress before handing over to the base class
        saveState();
        // State is saved before super.pause() runs.
        super.pause();
    }

    /**
     * libGDX setScreen hides the current screen and shows the given one.
     */
    public void showPlayScreen()
    {
        setScreen(playScreen);
    }

    public void showStoreScreen()
    {
        setScreen(storeScreen);
    }

    public void showSpinnersScreen()
    {
        setScreen(spinnersScreen);
    }

    public void showSettingsScreen()
    {
        setScreen(settingsScreen);
    }

    /**
     * Copies five fields from state into gameData, casting totalScore to long and xp to float. An
     * exception stops the remaining writes, so a failure partway leaves the earlier fields saved
     * and the later ones not.
     */
    private void saveState()
    {
        try
        {
            gameData.setTotalScore((long) state.totalScore);
            gameData.setLatestSpinnerId(state.spinnerModel.myid);
            gameData.setTotalCoins(state.coins);
            gameData.setCurrentLevel(state.level.number);
            gameData.setLevelPoints((float) state.level.xp);
        }
        catch (Exception e)
        {
            // Saving is best effort; failures are ignored
        }
    }

    /**
     * Loads the chosen spinner's model from gameData and hands it to GameState; no ownership or
     * price check happens here.
     */
    public void selectSpinner(int selectedId)
    {
        state.selectSpinner(gameData.getSpinner(selectedId));
    }

    /**
     * Queues one texture and three atlases, starts the looping music, then blocks in finishLoading
     * until all four are loaded.
     */
    private void loadAssets()
    {
        assets.load("img/background.jpg", Texture.class);
        assets.load("ui/uiskin.atlas", TextureAtlas.class);
        assets.load("ui/assets_hud.atlas", TextureAtlas.class);
        assets.load("skin/neon-ui.atlas", TextureAtlas.class);

        // Music streams from its file through Gdx.audio and is not part of the AssetManager queue.
        music = Gdx.audio.newMusic(Gdx.files.internal("sound/music_loop.ogg"));
        music.setLooping(true);
        music.play();

        // Called after the four load(path, type) calls above.
        assets.finishLoading();
    }

    private void loadFonts()
    {
        // Create the FreeTypeFontGenerator
        FreeTypeFontGenerator generator;
        generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/FuturaStd-Bold.otf"));

        // Set params
        FreeTypeFontGenerator.FreeTypeFontParameter params;
        params = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Small font: 30 pixels, white, with linear filtering.
        params.size = 30;
        params.color = Color.WHITE;

        // Create the smallFont
        smallFont = generator.generateFont(params);

        // Enable linear scale filtering
        smallFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Create the smallLabelStyle
        smallLabelStyle = new Label.LabelStyle();
        smallLabelStyle.font = smallFont;

        // Set params
        params.size = 44;
        params.color = Color.WHITE;

        // Create the largeFont
        largeFont = generator.generateFont(params);

        // Enable linear scale filtering
        largeFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Create the largeLabelStyle
        largeLabelStyle = new Label.LabelStyle();
        largeLabelStyle.font = largeFont;

        // params is reused, so the accent font matches largeFont's 44 size and differs only in
        // color.
        params.size = 44;
        params.color = Color.YELLOW;

        accentFont = generator.generateFont(params);

        accentLabelStyle = new Label.LabelStyle();
        accentLabelStyle.font = accentFont;

        // Dispose of the FreeTypeFontGenerator
        generator.dispose();
    }

    @Override
    public void onLevelUp(int reward, int completedLevel)
    {
        // Example: reward 10 adds between 10 and 24 coins, since nextInt(15) returns 0 to
        // 14.
        state.coins += random.nextInt(15) + reward;
        gameData.setTotalCoins(state.coins);
        // saveState writes state.coins through setTotalCoins again, along with the other state
        // fields.
        saveState();

        // Every fifth level grants the first unowned-or-owned spinner whose level equals
        // completedLevel.
        // The break stops after one match.
        if (completedLevel % 5 == 0)
        {
            // Fetches the full spinner list from gameData. For completedLevel 10, a spinner with
            // level 10 is granted; one with level 5 is not.
            Iterator<SpinnerModel> spinners = gameData.getSpinners().iterator();

            while (spinners.hasNext())
            {
                SpinnerModel mSpinner = spinners.next();
                if (mSpinner.level == completedLevel)
                {
                    // Sets isOwned even if it was already set, saves the model with addSpinner,
                    // and shows a snackbar.
                    mSpinner.isOwned = true;
                    gameData.addSpinner(mSpinner);
                    gameData.showSnackbar("New spinner available!");
                    break;
                }
            }
        }

        // Sent through GameServicesContract on every level-up, not only every fifth.
        services.submitScore((long) state.totalScore);

        // Logs completedLevel + 1, not completedLevel.
        analytics.logLevelUp(completedLevel + 1, (long) state.totalScore, state.coins);
    }

    /**
     * Credits a coin pack. It reads the current coins from gameData rather than state, adds
     * item.coins, and writes the sum to both; for example, 120 stored coins and a 500-coin item
     * give 620. An unknown id changes nothing and calls analytics.noOp.
     */
    public void purchaseStoreItem(int id)
    {
        StoreItem item = gameData.getStoreItem(id);

        if (item != null)
        {
            int oldCoins = gameData.getCoins();
            int newCoins = oldCoins + item.coins;
            gameData.setTotalCoins(newCoins);
            state.coins = newCoins;
            analytics.logBuyCoins(id);
        }
        else
        {
            analytics.noOp();
        }
    }

    /**
     * Deducts the price without checking the balance, so the caller must ensure state.coins is at
     * least model.price; for example, 300 coins and a 250 price leave 50. The spinner is then
     * marked owned, saved and logged.
     */
    public void purchaseSpinner(SpinnerModel model)
    {
        state.coins -= model.price;
        gameData.setTotalCoins(state.coins);
        model.isOwned = true;
        gameData.addSpinner(model);
        analytics.logBuySpinner(model.myid);
    }
}
