/*
 * Checks MainActivity's three-page pager and its tab bar, the share and information icons, and the
 * schedule page with and without network and API. SECTIONS and TABS are indexed by the pager's
 * page ids, so assertOnlyTabActive(page) can check every tab's icon, text colour and underline
 * against the one that should be on. setUp builds a fresh MainActivity for each test. tap idles
 * the main looper after each click, while the schedule tests click directly so they can see the
 * loading state before any posted work runs.
 */
package fm.teos.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fm.teos.radio.entity.Program;
import fm.teos.radio.ui.InformationActivity;
import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.ProgramActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's sections, share and information, and the schedule page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * sectionTapsShowTheirPageAndHighlightTheirTab reads SECTIONS[page] with MainActivity's
     * fragment ids, so the layouts must be ordered by those ids' values.
     */
    private static final int[] SECTIONS = {R.id.layout_play_radio, R.id.layout_feedback, R.id.layout_broadcasts};
    /**
     * One row per page, indexed the same way: icon view, label view and underline view, then the
     * active and the inactive icon resource.
     */
    private static final int[][] TABS = {
            {R.id.imagePlayFragment, R.id.textPlayFragment, R.id.viewPlayFragment, R.drawable.ic_listen_active, R.drawable.ic_listen},
            {R.id.imageFeedbackFragment, R.id.textFeedbackFragment, R.id.viewFeedbackFragment, R.drawable.ic_feedback_active, R.drawable.ic_feedback},
            {R.id.imageBroadcastsFragment, R.id.textBroadcastsFragment, R.id.viewBroadcastsFragment, R.drawable.ic_program_active, R.drawable.ic_program}};

    private Application app;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.api();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = main.findViewById(R.id.mainViewPager);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Lets ButterKnife's debouncing take the next tap.
        ShadowLooper.idleMainLooper();
    }


    private void assertOnlyTabActive(int active) {
        for (int i = 0; i < TABS.length; i++) {
            ImageView icon = main.findViewById(TABS[i][0]);
            TextView text = main.findViewById(TABS[i][1]);
            Drawable background = main.findViewById(TABS[i][2]).getBackground();
            boolean on = i == active;
            // Icons are compared by the drawable resource they were created from, the active
            // resource for the chosen tab and the inactive one for the others.
            assertEquals("icon of tab " + i, on ? TABS[i][3] : TABS[i][4], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("text of tab " + i, app.getResources().getColor(on ? R.color.active_buttons : R.color.not_active_buttons),
                    text.getCurrentTextColor());
            // The active tab's underline is the background_view_select drawable; every other tab's
            // must be a plain white ColorDrawable, and the cast fails the test if it is anything
            // else.
            if (on) {
                assertEquals(R.drawable.background_view_select, shadowOf(background).getCreatedFromResId());
            } else {
                assertEquals(Color.WHITE, ((ColorDrawable) background).getColor());
            }
        }
    }

    /**
     * ButterKnife re-enables clicks app-wide from a posted task, which a test must not leave queued.
     */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sectionTapsShowTheirPageAndHighlightTheirTab() {
        // Schedule, feedback, then play: each tap moves away from the page shown before it, and
        // the last one returns to the page the activity opens with.
        for (int page : new int[]{MainActivity.SCHEDULE_FRAGMENT_ID, MainActivity.FEEDBACK_FRAGMENT_ID, MainActivity.PLAY_FRAGMENT_ID}) {
            tap(SECTIONS[page]);
            assertEquals(page, pager.getCurrentItem());
            assertOnlyTabActive(page);
        }
    }

    @Test
    public void swipeHighlightsTheNewTab() {
        pager.beginFakeDrag();
        // Dragging left by 70% of the pager's width goes past halfway, so endFakeDrag settles on
        // the next page; from the opening play page that is feedback.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.FEEDBACK_FRAGMENT_ID, pager.getCurrentItem());
        assertOnlyTabActive(MainActivity.FEEDBACK_FRAGMENT_ID);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePlayButtonsShadowStaysSeeThroughAtFullAlpha() {
        // Native graphics mode draws the real background; the measured opacity must stay below
        // 0x80, under half of the full 0xFF.
        assertTrue(TestHost.opacityAtFullAlpha(main.findViewById(R.id.playMainImageView).getBackground(), 400) < 0x80);
    }

    @Test
    public void scheduleTapWhileOfflineWarns() {
        // Offline, the schedule tap still switches to the schedule page and warns with the
        // connection_error toast.
        TestHost.goOffline();
        tap(R.id.layout_broadcasts);
        assertEquals(MainActivity.SCHEDULE_FRAGMENT_ID, pager.getCurrentItem());
        assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserOnlyWhenAnAppTakesText() {
        tap(R.id.imageViewSocialNetworks);
        // With no activity accepting ACTION_SEND of text/plain, the share tap starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Android treats implicit Intents passed to startActivity as carrying CATEGORY_DEFAULT, so
        // a filter without it would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception; a bad MIME type here is turned into a
            // failed test.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);

        tap(R.id.imageViewSocialNetworks);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Once an app takes text, the tap wraps the send Intent in a chooser, with the Play Market
        // link as its text and message_link as its subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.link_play_market), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.message_link), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void infoIconOpensInformationScreen() {
        tap(R.id.imageViewInformation);
        assertEquals(InformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scheduleListsProgrammesAndOpensTheTappedOne() {
        // Clicked without idling the looper, so the progress bar can be seen before the load
        // finishes.
        main.findViewById(R.id.layout_broadcasts).performClick();
        ListView list = main.findViewById(R.id.programsList);
        ProgressBar progress = main.findViewById(R.id.loadingProgressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // More than one child is awaited so that row 1, used below, exists.
        TestHost.waitFor("the programmes", () -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("Книга жизни", ((TextView) row.findViewById(R.id.titleProgramTextView)).getText().toString());
        assertEquals("Чтение и разбор Священного Писания с ведущими и гостями.",
                ((TextView) row.findViewById(R.id.descriptionProgramTextView)).getText().toString().trim());
        ImageView image = row.findViewById(R.id.programImageView);
        TestHost.waitFor("the programme's image", () -> image.getDrawable() != null);

        // Tapping row 1 opens ProgramActivity with the Program as a parcelable extra under
        // PROGRAM_KEY; id 2 shows the tapped item went through, and the screen built from that
        // Intent puts the title in its action bar.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), open.getComponent().getClassName());
        Program program = open.getParcelableExtra(ProgramActivity.PROGRAM_KEY);
        assertEquals(2, program.id);

        ProgramActivity screen = Robolectric.buildActivity(ProgramActivity.class, open).setup().get();
        assertEquals("Книга жизни", ((TextView) screen.findViewById(R.id.titleActionBarTextView)).getText().toString());
    }

    @Test
    public void scheduleOfflineWithoutApiShowsEmptyListAndWarns() throws Exception {
        TestHost.apiUnreachable();
        TestHost.goOffline();
        main.findViewById(R.id.layout_broadcasts).performClick();
        // The tap's own warning comes first; the failure's is awaited.
        ShadowToast.reset();
        ListView list = main.findViewById(R.id.programsList);
        // On failure the list is shown again with no adapter and the loading bar is hidden; the
        // toast read afterwards was raised after the reset, so it is the failed load's warning.
        TestHost.waitFor("the failure", () -> list.getVisibility() == View.VISIBLE);
        assertNull(list.getAdapter());
        assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.loadingProgressBar).getVisibility());
    }
}
