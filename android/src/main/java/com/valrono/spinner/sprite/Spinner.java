package com.valrono.spinner.sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.valrono.spinner.model.SpinnerModel;

public class Spinner {
    private static final String logTag = Spinner.class.getSimpleName();
    TextureAtlas atlas;
    SkeletonJson skeletonJson;
    SkeletonData skeletonData;
    AnimationStateData animationStateData;
    Skeleton skeleton;
    AnimationState animationState;
    SkeletonRenderer renderer;

    private final SpinnerModel model;
    public float spinSpeed;
    private float angularVelocity, swipeVelocity = 0;

    private float density;

    public Spinner(SpinnerModel model){
        this.model = model;

        loadSkeleton( this.model.myid );
        angularVelocity = 0;
        this.density = Gdx.graphics.getDensity();
    }

    /**
     * Load the skeleton model used by spine to define the spinner
     * @param id the id used to build the atlas name, e.g. 1 gives 'spinner0001'
     */
    private void loadSkeleton( int id ){

        // The id is zero padded to four digits, so 12 gives "spinner0012".
        String atlasName = String.format("spinner%04d", id);

        atlas = new TextureAtlas(Gdx.files.internal("spinners/" + atlasName + ".atlas"));
        renderer = new SkeletonRenderer();
        skeletonJson = new SkeletonJson( atlas );
        // Every spinner shares one skeleton file and differs only in its atlas.
        skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("skeleton.json"));

        animationStateData = new AnimationStateData( skeletonData );


        // Set the root skeleton scale
        skeletonData.findBone("root").setScale(2.5f, 2.5f);

        skeleton = new Skeleton( skeletonData );
        skeleton.setPosition(540f, 760f);

        animationState = new AnimationState( animationStateData );
        // Track 0 loops the "animation" clip forever; its speed is set each frame in update.
        animationState.setAnimation( 0, "animation", true ).setListener( new RotationAnimationStateListener() );
    }

    public void draw( SpriteBatch batch ){
        renderer.draw(batch, skeleton);
    }

    /**
     * Updates the state of the spinner, should be called once per frame.
     *
     * @param dt delta time in seconds
     *
     * @param dx the horizontal component of the touch-drag
     * @param dy the vertical component of the touch-drag
     * @param down True if the user is dragging a finger across the screen
     */
    public void update(float dt, float dx, float dy, boolean down) {
        /**
         * Computes the velocity of the swipe.
         */
        if (down) {
            swipeVelocity = computeSwipeSpeed(dx, dy);
        } else {
            // Releasing the finger stops adding speed, and the existing velocity only decays.
            swipeVelocity = 0;
        }
        /**
         * Add the swipe and decay the velocity exponentially.
         */
        angularVelocity = decayVelocity(angularVelocity, swipeVelocity, dt);
        spinSpeed = angularVelocity / 2000;

        // Positive animation speed in [0.01, 8]
        final float maxAnimationSpeed = 8;
        // Speed scales as angularVelocity / 150, so a velocity of 600 gives 4, and 1200 or more is
        // capped at 8.
        float animationSpeed = 10*(angularVelocity / (300 * 5));
        if( animationSpeed > maxAnimationSpeed )
            animationSpeed = maxAnimationSpeed;
        else if( animationSpeed < 0.01 ) // Clamp
            animationSpeed = 0;

        animationState.setTimeScale( animationSpeed );
        animationState.update(dt);
        animationState.apply( skeleton );
        skeleton.updateWorldTransform();
    }

    private float decayVelocity(float v, float effect, float dt) {
        // The swipe is added before decaying, so a swipe also loses part of its effect in the same
        // frame.
        v += effect;
        // The velocity decays as exp(-k*dt); with k = 2 and dt = 0.5 it is multiplied by about
        // 0.37, so the result does not depend on the frame rate.
        return v * (float)Math.exp(-model.phys_k * dt);
    }

    /**
     * Divides the length of the drag by the number of pixels per centimetre.
     *
     * @param dx the horizontal component of the touch-drag
     * @param dy the vertical component of the touch-drag
     * @return the swipe speed.
     */
    private float computeSwipeSpeed(float dx, float dy) {
        Vector2 velocity = new Vector2(dx, dy);
        float totalLength = velocity.len();

        // The density is scaled by 160 and divided by 2.54 for pixels per centimetre; a density of
        // 2 gives about 126 pixels per centimetre.
        final float multiplier = density * 160.0F / 2.54F;

        return totalLength / multiplier;
    }

    /** Animation listener whose callbacks do nothing */
    class RotationAnimationStateListener implements AnimationState.AnimationStateListener{

        @Override
        public void interrupt(AnimationState.TrackEntry entry) {

        }

        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {

        }

        @Override
        public void start(AnimationState.TrackEntry entry) {

        }

        @Override
        public void end(AnimationState.TrackEntry entry) {

        }

        @Override
        public void dispose(AnimationState.TrackEntry entry) {

        }

        @Override
        public void complete(AnimationState.TrackEntry entry) {

        }
    }
}
