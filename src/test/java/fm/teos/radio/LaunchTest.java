/*
 * Checks the launch path. SplashActivity starts nothing when it is created; once the main looper
 * advances by 1000 ms it starts MainActivity and finishes itself. The test then builds
 * MainActivity from that same Intent and checks that it opens on the play page of a three-page
 * pager, with the play button and programme title views present.
 */
package fm.teos.radio;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The splash screen opens the main screen after one second and goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainScreenAfterOneSecond() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing has been started right after setup, so the splash waits on a delay instead of
        // moving on at once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Advancing the main looper's clock by exactly 1000 ms runs the splash's delayed task,
        // which is what starts the next screen.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(MainActivity.PLAY_FRAGMENT_ID, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.playMainImageView));
        assertNotNull(main.findViewById(R.id.textViewTitleName));
    }
}
