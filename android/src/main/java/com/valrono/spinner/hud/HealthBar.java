/*
 * Draws a scene2d meter: a full-size skin background, then a solid fill whose width grows with
 * progress, capped at 1. The constructor builds the fill texture in the shared skin. The size and
 * position callbacks keep offsetY current for draw.
 */
package com.valrono.spinner.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class HealthBar extends Actor {
    private static final String TAG = HealthBar.class.getSimpleName();
    /**
     * Public, so it can be written directly. setProgress and act cap it at 1, but nothing raises
     * values below 0.
     */
    public float progress = 0.0F;
    public float offsetX;
    public float offsetY;
    float barHeightRatio;
    float insetRatio;
    float barWidthRatio;
    private float cachedX;
    private float cachedY;
    private float cachedWidth;
    private float cachedHeight;
    private Drawable progressBackground;
    private Drawable barBackground;

    public HealthBar(Skin skin, boolean isPlaying) {
        this.barHeightRatio = 0.5733333F;
        this.insetRatio = 0.0875F;
        // 1 - 2 * 0.0875 = 0.825 is the share of the width that the fill covers at full progress.
        this.barWidthRatio = 1.0F - 2.0F * this.insetRatio;

        Color bgColor = new Color(0.3254902F, 0.7647059F, 0.9137255F, 1.0F);
        // A 1x10 one-colour pixmap becomes the fill texture. The Texture keeps its own copy of the
        // pixels, so the pixmap is disposed right away. Each new HealthBar adds the texture again
        // under the same skin name.
        final Pixmap bg = new Pixmap(1, 10, Pixmap.Format.RGBA8888);
        bg.setColor(bgColor);
        bg.fill();
        skin.add("bar_background", new Texture(bg));
        bg.dispose();

        // The skin must already hold a progressbar_background drawable, or Skin throws.
        this.progressBackground = skin.getDrawable("progressbar_background");
        this.barBackground = skin.getDrawable("bar_background");

    }

    public void setProgress(float progress) {
        this.progress = (progress > 1) ? 1 : progress;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        this.cachedWidth = getWidth();
        this.cachedHeight = getHeight();

        this.updateLayout();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        this.cachedX = getX();
        this.cachedY = getY();

        this.updateLayout();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The cap is applied again each frame because the public field can bypass setProgress.
        if(this.progress > 1) {
            this.progress = 1;
        }
    }

    private void updateLayout() {
        // For a 400x100 bar: offsetY = 100 * (1 - 0.5733333) / 2 ≈ 21.3 and offsetX = 400 * 0.0875
        // = 35.
        this.offsetY = this.cachedHeight * (1 - this.barHeightRatio) / 2;
        this.offsetX = this.cachedWidth * this.insetRatio;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // draw full bar background
        this.progressBackground.draw(
                batch,
                this.getX(),
                this.getY(),
                getWidth()*getScaleX(),
                getHeight()*getScaleY()
        );

        // Fill width is scaleX * 0.825 * progress * width, so progress 0.5 at width 400 gives 165.
        // Height is 0.6 of the actor's height, drawn offsetY above its bottom edge.
        float scale = 0.6F;
        // draw progress bar
        this.barBackground.draw(
                batch,
                35.0F + getX(),
                getY() + offsetY,
                getScaleX() * (this.barWidthRatio * this.progress * getWidth()),
                getScaleY() * (scale * getHeight())
        );
    }
}
