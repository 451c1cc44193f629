package com.valrono.spinner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valrono.spinner.SpinnerGame;

/**
 * Settings screen: a back icon plus sound, share and rate buttons over the shared background.
 */
public class SettingsScreen extends AbstractScreen {

    private static final String logTag = SettingsScreen.class.getSimpleName();

    Skin skin;
    private ImageButton backButton, soundButton, rateButton, shareButton;
    private Texture backgroundTexture;
    private OrthographicCamera camera = new OrthographicCamera();
    private final Table table;
    private boolean visible;
    private Viewport viewport = new FitViewport(1080f, 1920f, camera);
    Stage stage;

    public SettingsScreen(SpinnerGame game) {
        super(game);
        viewport.a();
        stage = new Stage(viewport, game.batch);
        table = new Table();
        // The table fills its parent, centered, with 20 units of padding on top.
        table.e(true);
        table.a(2);
        table.e(20f);
        // The table and button group are shown.
        visible = true;
        table.a(visible);
    }

    @Override
    protected void loadAssets() {

    }

    @Override
    public void a() {
        // Clearing the stage and the table before rebuilding keeps widgets from being added twice
        // when the screen is shown again.
        super.a();
        stage.d();
        table.clearChildren();
        Gdx.d.a(stage);
        // A new skin is built on each show from the shared small font and the HUD atlas.
        skin = new Skin();
        skin.a("default-font", game.smallFont);
        skin.a(game.assets.a("ui/assets_hud.atlas", TextureAtlas.class));
        backgroundTexture = game.assets.a("img/background.jpg", Texture.class);
        buildLayout(table);
        stage.b(table);
        game.analytics.logSettingsScreen();
    }

    private void buildLayout(Table table) {
        Table buttons = new Table();
        buttons.a(visible);
        buttons.c(true);

        // back button
        ImageButton.ImageButtonStyle backButtonStyle = new ImageButton.ImageButtonStyle();
        // Negative press offsets shift the icon by 10 units while it is held.
        backButtonStyle.g = -10;
        backButtonStyle.h = -10;
        backButtonStyle.m = skin.e("icon_spinner");
        this.backButton = new ImageButton(backButtonStyle);
        this.backButton.a(new BackButtonClickListener());
        // The back button is not placed in this group; it goes straight into the outer table
        // further down.
        buttons.L();

        // sound button
        ImageButton.ImageButtonStyle soundButtonStyle = new ImageButton.ImageButtonStyle();
        soundButtonStyle.g = -10;
        soundButtonStyle.h = -10;
        soundButtonStyle.m = skin.e("button_sound");
        this.soundButton = new ImageButton(soundButtonStyle);
        this.soundButton.a(new SoundButtonClickListener());
        buttons.d(soundButton).a(600f, 400f).a(1);
        buttons.L();

        // share button
        ImageButton.ImageButtonStyle shareButtonStyle = new ImageButton.ImageButtonStyle();
        shareButtonStyle.g = -10;
        shareButtonStyle.h = -10;
        shareButtonStyle.m = skin.e("button_share");
        this.shareButton = new ImageButton(shareButtonStyle);
        this.shareButton.a(new ShareButtonClickListener());
        buttons.d(shareButton).a(600f, 400f).a(1);
        buttons.L();

        // rate button
        ImageButton.ImageButtonStyle rateButtonStyle = new ImageButton.ImageButtonStyle();
        rateButtonStyle.g = -10;
        rateButtonStyle.h = -10;
        rateButtonStyle.m = skin.e("button_rate");
        this.rateButton = new ImageButton(rateButtonStyle);
        this.rateButton.a(new RateButtonClickListener());
        buttons.d(rateButton).a(600f, 400f).a(1);

        // The back icon sits top-left at 160x160, with the button column on the row below it.
        table.d(backButton).a(160f, 160f).f().a(10);
        table.L();

        table.d(buttons).b().a(3).c(220f);
    }


    @Override
    public void resize(int width, int height) {
        this.stage.f().a(width, height);
    }



    private void update(float delta) {
        this.stage.a(delta);
        // The sound button is advanced a second time on top of the stage update.
        this.soundButton.a(delta);
    }


    @Override
    public void render(float delta) {
        // Calls the empty base render first, then advances the stage before drawing.
        super.render(delta);
        update(delta);

        Gdx.g.glClearColor(0, 0, 0, 1);
        // color buffer bit
        Gdx.g.glClear(16384);

        this.game.batch.a(stage.i().f);
        this.game.batch.a();

        // Only the background goes through the shared batch; the stage draws the buttons itself.
        this.game.batch.a(backgroundTexture, 0f, 0f, 1080f, 1920f);

        this.game.batch.b();

        this.stage.a();
    }

    private class SoundButtonClickListener extends ClickListener {

        @Override
        public void b(InputEvent event, float x, float y) {
            super.b(event, x, y);
        }

    }

    private class RateButtonClickListener extends ClickListener {

        @Override
        public void b(InputEvent event, float x, float y) {
            super.b(event, x, y);
            game.gameData.load();
        }

    }


    private class ShareButtonClickListener extends ClickListener {

        @Override
        public void b(InputEvent event, float x, float y) {
            super.b(event, x, y);
            game.gameData.reset();
        }
    }


    private class BackButtonClickListener extends ClickListener {

        @Override
        public void b(InputEvent event, float x, float y) {
            super.b(event, x, y);
            game.showSpinnersScreen();
        }

    }
}
