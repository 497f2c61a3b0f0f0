/*
 * Stand-in for ExoPlayer (not served by the registry): the listener side of a player.
 */
package com.google.android.exoplayer2;

public interface Player {

    interface EventListener {
        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    void addListener(EventListener listener);
}
