/*
 * The constructor builds the input chain so that pan gestures reach a camera controller before the
 * HUD stage, and show installs that chain each time the screen appears. Every frame, render first
 * calls update. Update turns the controller's pan deltas into velocities and advances the shared
 * spinner in the game state. It then adds points derived from the spin speed to both level
 * experience and total score, and refreshes the HUD. Drawing follows, with background and spinner
 * through the shared batch and the HUD stage on top.
 */
package com.valrono.spinner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valrono.spinner.SpinnerGame;
import com.valrono.spinner.controller.GestureListenerCameraController;
import com.valrono.spinner.hud.Hud;
import com.valrono.spinner.hud.HudListener;

/**
 * Main gameplay screen: turns pan gestures into spinner motion, converts spinner velocity into
 * points and total score, and draws the background, spinner and HUD.
 */
public class PlayScreen extends AbstractScreen {

    private static final String logTag = PlayScreen.class.getSimpleName();

    GestureListenerCameraController cameraController;
    InputMultiplexer inputMultiplexer;
    GestureDetector gestureDetector;
    InputProcessor inputProcessor;

    HudListener hudListener = new HudListener() {
        @Override
        public void onCoinClicked() {
            PlayScreen.this.game.showStoreScreen();
        }

        @Override
        public void onSpeedClicked() {
            PlayScreen.this.game.showSpinnersScreen();
        }

        @Override
        public void onSpinnersClicked() {
            PlayScreen.this.game.showSpinnersScreen();
            PlayScreen.this.game.gameData.showInterstitial();
        }
    };

    private Texture backgroundTexture;

    private OrthographicCamera camera = new OrthographicCamera();
    private Viewport viewport = new FitViewport(1080f, 1920f, camera);

    private Hud hud;

    public PlayScreen(SpinnerGame game) {
        super(game);
        viewport.apply();
        this.backgroundTexture = this.game.assets.get("img/background.jpg", Texture.class);
        this.hud = new Hud(game.batch, game, hudListener);
        this.cameraController = new GestureListenerCameraController();
        this.inputMultiplexer = new InputMultiplexer();
        // The arguments are a tap square half-size of 20, a tap interval of 0.5 s, a long press of
        // 2 s and a fling delay of 0.15 s. The multiplexer offers each event to this detector
        // before the HUD stage and stops at the first processor that reports the event handled.
        this.gestureDetector = new GestureDetector(20f, 0.5f, 2f, 0.15f, cameraController);
        this.inputProcessor = Gdx.input.getInputProcessor();
        inputMultiplexer.addProcessor(gestureDetector);
        inputMultiplexer.addProcessor(hud.stage);

    }

    @Override
    protected void loadAssets() {
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(inputMultiplexer);
        Gdx.app.log(PlayScreen.logTag, "show again");
    }

    public void update(float delta) {
        // Pan distance divided by frame time gives units per second, so a 30-unit pan over a 0.016
        // s frame becomes 1875.
        float velocityX = cameraController.panDeltaX / delta;
        float velocityY = cameraController.panDeltaY / delta;

        hud.act(delta);
        // compute delta of spinner state
        game.state.spinner.update(delta, velocityX, velocityY, cameraController.dragging);
        // Points are taken after the spinner update, so they follow this frame's spin speed.
        double amount = calculatePoints();
        // increase player state fields based on converted values
        game.state.level.addXp(amount);
        // The total grows by the same amount as level points.
        game.state.totalScore += amount;
        // update HUD
        updateHud();
    }

    /**
     * A spin speed under 0.01 yields nothing and a speed above 1 is capped at 1, so each call
     * returns between 0 and 0.833 times point_mul. For example, speed 0.6 with point_mul 2 gives
     * 0.6 × 1 × 1.666 = 0.9996. Update calls this once per frame.
     */
    public double calculatePoints() {
        float pointMultiplier = this.game.state.spinnerModel.point_mul;
        float velocity = this.game.state.spinner.spinSpeed;
        if(velocity < 0.01){
            return 0.0;
        } else if(velocity > 1){
            velocity = 1;
        }
        return velocity * (0.5f * pointMultiplier) * 1.666f;
    }

    private void updateHud() {
        // Until the state reports ready, the HUD keeps its previous values. The total score is
        // truncated to a whole number for display.
        if (this.game.state.isReady()) {
            hud.update(
                    (long) this.game.state.totalScore,
                    this.game.state.coins,
                    this.game.state.level.getProgress(),
                    this.game.state.level.number,
                    this.game.state.spinner.spinSpeed
            );
        }
    }

    @Override
    public void render(float delta) {
        update(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // Background and spinner use the HUD stage's camera, so they share its coordinates, where
        // the background fills 1080 by 1920 units.
        game.batch.setProjectionMatrix(hud.stage.getCamera().combined);
        game.batch.begin();

        game.batch.draw(backgroundTexture, 0f, 0f, 1080f, 1920f);
        game.state.spinner.draw(game.batch);

        game.batch.end();

        // The HUD is drawn after the batch has ended because the stage begins and ends the batch
        // itself. Drawing it last puts the HUD over the spinner.
        hud.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Refits the screen's 1080 by 1920 FitViewport to the new window, keeping its aspect
        // ratio.
        this.viewport.update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

}
