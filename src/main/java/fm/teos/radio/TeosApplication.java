/*
 * Sets up process-wide state when the app starts. onCreate stores the single instance and the
 * system AudioManager in static fields, which CallActivity reads through
 * getInstance().getAudioManager(). It also starts Crashlytics, initialises FileHelper with this
 * context, and gives Glide an OkHttp client for its image loads.
 */
package fm.teos.radio;

import android.media.AudioManager;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.OkHttpClient;

import fm.teos.radio.utils.FileHelper;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class TeosApplication extends MultiDexApplication {
    private final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Static, so getInstance returns null until onCreate has run.
     */
    private static TeosApplication instance;
    private static AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        audioManager =  (AudioManager) this.getSystemService(AUDIO_SERVICE);

        Fabric.with(this, new Crashlytics());
        FileHelper.initInstance(this);
        // The timeouts are set on okHttpClient before Glide receives it below, so Glide's URL
        // loads use 30-second connect and read limits.
        initClient();

        //------------ register a Glide URL loader backed by our custom client: ------------
        Glide.get(this).getRegistry().append(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpClient));
        //-----------------------------------------------------------------------------
    }

    private void initClient() {
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public static TeosApplication getInstance() {
        return instance;
    }
}
