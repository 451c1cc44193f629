/*
 * Records libGDX pan gestures into public fields that other code can poll. dragging is true from a
 * pan until the following panStop, and panDeltaX and panDeltaY hold the latest pan step. Every
 * callback returns false, so the detector never marks a gesture as handled.
 */
package com.valrono.spinner.controller;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

public class GestureListenerCameraController implements GestureDetector.GestureListener {

    private static final String TAG= GestureListenerCameraController.class.getSimpleName();
    public boolean dragging;
    public float panDeltaX;
    public float panDeltaY;

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        dragging= true;
        // Each pan overwrites the previous delta rather than adding to it, and panStop does not
        // clear it, so readers should check dragging before using these values.
        panDeltaX=deltaX;
        panDeltaY=deltaY;
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        dragging=false;
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }


}
