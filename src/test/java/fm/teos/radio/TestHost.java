package fm.teos.radio;

import static org.junit.Assert.fail;

import fm.teos.radio.host.StationApiServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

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
