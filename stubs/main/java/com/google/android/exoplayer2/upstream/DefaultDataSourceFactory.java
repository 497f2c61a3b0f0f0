/*
 * Stand-in for ExoPlayer (not served by the registry): MediaPlayer opens the data itself.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, Object listener, DefaultHttpDataSourceFactory baseFactory) {
    }
}
