/*
 * Shows a settings menu on a stage that uses the game's batch and this screen's 1080 by 1920 fit
 * viewport. The constructor creates the stage and a full-screen, top-aligned root table once.
 * Every show clears both, builds a new skin from the small font and the HUD atlas, lays out the
 * buttons again and makes the stage the input processor. Each frame acts the stage, then draws the
 * background through the batch and the stage over it. The back button opens the spinners screen,
 * while rate and share hand off to the game data object.
 */
package com.valrono.spinner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valrono.spinner.SpinnerGame;

public class SettingsScreen extends AbstractScreen {

    private static final String logTag = SettingsScreen.class.getSimpleName();

    Skin skin;
    /**
     * These are assigned in buildLayout, so they stay null until the first show. Render must not
     * run before show, because update acts soundButton.
     */
    private ImageButton backButton, soundButton, rateButton, shareButton;
    private Texture backgroundTexture;
    private OrthographicCamera camera = new OrthographicCamera();
    private final Table table;
    /**
     * Set once to true in the constructor and applied to both the root table and the button group.
     */
    private boolean visible;
    private Viewport viewport = new FitViewport(1080f, 1920f, camera);
    Stage stage;

    public SettingsScreen(SpinnerGame game) {
        super(game);
        viewport.apply();
        stage = new Stage(viewport, game.batch);
        table = new Table();
        // The table fills its parent, aligned to the top, with 20 units of padding there.
        table.setFillParent(true);
        table.align(Align.top);
        table.padTop(20f);
        // The table and button group are shown.
        visible = true;
        table.setVisible(visible);
    }

    @Override
    protected void loadAssets() {

    }

    @Override
    public void show() {
        // Clearing the stage and the table before rebuilding keeps widgets from being added twice
        // when the screen is shown again.
        super.show();
        stage.clear();
        table.clearChildren();
        Gdx.input.setInputProcessor(stage);
        // Button images are looked up by name in this skin, so icon_spinner, button_sound,
        // button_share and button_rate must be regions of the HUD atlas. That atlas must already
        // be loaded in the asset manager.
        skin = new Skin();
        skin.add("default-font", game.smallFont);
        skin.addRegions(game.assets.get("ui/assets_hud.atlas", TextureAtlas.class));
        backgroundTexture = game.assets.get("img/background.jpg", Texture.class);
        buildLayout(table);
        stage.addActor(table);
        game.analytics.logSettingsScreen();
    }

    /**
     * Builds two rows in the root table: first the back button alone at the top left, then a
     * nested table with the sound, share and rate buttons stacked one per row.
     */
    private void buildLayout(Table table) {
        Table buttons = new Table();
        buttons.setVisible(visible);
        // Transform lets the group be scaled or rotated as a whole; libGDX flushes the batch
        // around transformed groups.
        buttons.setTransform(true);

        // back button
        ImageButton.ImageButtonStyle backButtonStyle = new ImageButton.ImageButtonStyle();
        // While pressed, the button's image shifts 10 units left and down.
        backButtonStyle.pressedOffsetX = -10;
        backButtonStyle.pressedOffsetY = -10;
        backButtonStyle.imageUp = skin.getDrawable("icon_spinner");
        this.backButton = new ImageButton(backButtonStyle);
        this.backButton.addListener(new BackButtonClickListener());
        buttons.row();

        // sound button
        ImageButton.ImageButtonStyle soundButtonStyle = new ImageButton.ImageButtonStyle();
        soundButtonStyle.pressedOffsetX = -10;
        soundButtonStyle.pressedOffsetY = -10;
        soundButtonStyle.imageUp = skin.getDrawable("button_sound");
        this.soundButton = new ImageButton(soundButtonStyle);
        this.soundButton.addListener(new SoundButtonClickListener());
        // Each menu button is fixed at 600 by 400 units, so the three stacked buttons take 1200 of
        // the 1920-unit height.
        buttons.add(soundButton).size(600f, 400f).align(Align.center);
        buttons.row();

        // share button
        ImageButton.ImageButtonStyle shareButtonStyle = new ImageButton.ImageButtonStyle();
        shareButtonStyle.pressedOffsetX = -10;
        shareButtonStyle.pressedOffsetY = -10;
        shareButtonStyle.imageUp = skin.getDrawable("button_share");
        this.shareButton = new ImageButton(shareButtonStyle);
        this.shareButton.addListener(new ShareButtonClickListener());
        buttons.add(shareButton).size(600f, 400f).align(Align.center);
        buttons.row();

        // rate button
        ImageButton.ImageButtonStyle rateButtonStyle = new ImageButton.ImageButtonStyle();
        rateButtonStyle.pressedOffsetX = -10;
        rateButtonStyle.pressedOffsetY = -10;
        rateButtonStyle.imageUp = skin.getDrawable("button_rate");
        this.rateButton = new ImageButton(rateButtonStyle);
        this.rateButton.addListener(new RateButtonClickListener());
        buttons.add(rateButton).size(600f, 400f).align(Align.center);

        // expandX gives this cell the row's spare width, which keeps the 160-unit back button at
        // the left edge.
        table.add(backButton).size(160f, 160f).expandX().align(Align.topLeft);
        table.row();

        // The 220-unit top padding places the button column below the back button row.
        table.add(buttons).fill().align(3).padTop(220f);
    }


    @Override
    public void resize(int width, int height) {
        // The stage was built on this screen's viewport, so this refits that same FitViewport.
        this.stage.getViewport().update(width, height);
    }



    private void update(float delta) {
        this.stage.act(delta);
        this.soundButton.act(delta);
    }


    @Override
    public void render(float delta) {
        super.render(delta);
        update(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The stage camera's projection makes the background fill the same 1080 by 1920 world the
        // buttons use. The batch is ended before stage.draw, which begins the shared batch itself.
        this.game.batch.setProjectionMatrix(stage.getCamera().combined);
        this.game.batch.begin();

        this.game.batch.draw(backgroundTexture, 0f, 0f, 1080f, 1920f);

        this.game.batch.end();

        this.stage.draw();
    }

    private class SoundButtonClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
        }

    }

    private class RateButtonClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Rating is passed to the game data object; this screen stays as it is.
            game.gameData.rateApp();
        }

    }


    private class ShareButtonClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            game.gameData.shareApp();
        }
    }


    private class BackButtonClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Returns to the spinners screen, which rebuilds its layout in its own show.
            game.showSpinnersScreen();
        }

    }
}
