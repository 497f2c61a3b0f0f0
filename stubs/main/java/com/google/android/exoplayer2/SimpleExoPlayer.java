/*
 * Stand-in for ExoPlayer (not served by the registry). It hands the playing on to
 * android.media.MediaPlayer: prepare opens the source's Uri asynchronously, playWhenReady starts or
 * pauses it once prepared, and a source that can't be opened is reported to each listener's
 * onPlayerError as a TYPE_SOURCE error, on the main thread.
 */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private boolean prepared;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportSourceError(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mediaSource.getUri().toString());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            reportSourceError(e);
        } catch (RuntimeException e) {
            reportSourceError(new IOException(e));
        }
    }

    private void reportSourceError(IOException cause) {
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(error);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // Gives 0 before preparing, where ExoPlayer reports C.TIME_UNSET for an unknown duration.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(long positionMs) {
        // A seek made before preparing is dropped here, whereas ExoPlayer keeps it and applies it
        // once the source is prepared.
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void stop() {
        prepared = false;
        mediaPlayer.reset();
    }

    public void release() {
        prepared = false;
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }
}
