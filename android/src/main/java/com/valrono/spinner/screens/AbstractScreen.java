/*
 * Base for the game's screens: it keeps the game object passed to the constructor, gives each
 * libGDX Screen callback an empty body so subclasses override only what they use, and requires a
 * loadAssets method.
 */
package com.valrono.spinner.screens;

import com.badlogic.gdx.Screen;
import com.valrono.spinner.SpinnerGame;

public abstract class AbstractScreen implements Screen {

    protected SpinnerGame game;

    public AbstractScreen(SpinnerGame game) {
        this.game = game;
    }

    protected abstract void loadAssets();

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {

    }

    @Override
    public void resize(int width, int height) {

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

    @Override
    public void dispose() {

    }
}
