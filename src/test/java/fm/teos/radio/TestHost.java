package fm.teos.radio;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import fm.teos.radio.host.StationApiServer;
import fm.teos.radio.utils.FileHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the station's API stand-in, which ApiFacade reaches through the
 * teos.endpoint property, and waiting on the main looper for answers from other threads.
 */
public final class TestHost {

    private static StationApiServer api;

    private TestHost() {
    }

    public static synchronized StationApiServer api() {
        if (api == null) {
            try {
                api = StationApiServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("teos.endpoint", api.endpoint());
        return api;
    }

    /**
     * Points ApiFacades made from now on at a loopback port that nothing listens on.
     */
    public static void apiUnreachable() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("teos.endpoint", "http://127.0.0.1:" + closed.getLocalPort() + StationApiServer.API_PATH);
        }
    }

    /**
     * A new process would start with a new FileHelper for its own application.
     */
    public static void newFileHelper() throws ReflectiveOperationException {
        Field instance = FileHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FileHelper.initInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The phone has no active network.
     */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * The highest alpha of the pixels that the drawable draws at full alpha in a square of the size.
     */
    public static int opacityAtFullAlpha(Drawable drawable, int size) {
        drawable.setAlpha(255);
        drawable.setBounds(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        int highest = 0;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                highest = Math.max(highest, Color.alpha(bitmap.getPixel(x, y)));
            }
        }
        return highest;
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s of real time.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
