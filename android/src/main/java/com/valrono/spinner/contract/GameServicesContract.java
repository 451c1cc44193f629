/*
 * Game-services hooks: submit a score and sign the player in.
 */
package com.valrono.spinner.contract;

public interface GameServicesContract {

    public void submitScore(long score);
    public void signIn();
}
