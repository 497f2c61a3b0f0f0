/*
 * Checks the information screen reached from the main screen's info icon: its four link rows, the
 * help button, messenger links that depend on an installed app, and what happens when the API
 * cannot be reached. Each test first calls open(), which builds MainActivity, taps the info icon
 * and builds InformationActivity from the Intent that tap started, then keeps the links
 * RecyclerView. The row and tap helpers both work on that screen. tap returns the next Intent the
 * screen started, or null when it started none, so a test can tell a link that opened from one
 * that only showed a toast.
 */
package fm.teos.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fm.teos.radio.ui.InformationActivity;
import fm.teos.radio.ui.MainActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The information screen's links and its help button.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    private InformationActivity info;
    private RecyclerView links;

    @Before
    public void setUp() {
        // Called in setUp, so it has run before open() builds any screen in the test.
        TestHost.api();
    }

    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageViewInformation).performClick();
        // The information screen is built from the Intent the main screen actually started, not a
        // hand-made one, so whatever MainActivity puts on it reaches InformationActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        info = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        links = info.findViewById(R.id.links_recycler);
    }

    private void awaitLinks() {
        // The rows appear only after a wait, so this blocks until the RecyclerView has laid out
        // exactly four children, the count every test here expects.
        TestHost.waitFor("the links", () -> links.getChildCount() == 4);
    }

    private View row(String title) {
        // Only rows currently attached as children are searched, matched on their exact text; a
        // title with no such row fails the test with an AssertionError naming it.
        for (int i = 0; i < links.getChildCount(); i++) {
            View row = links.getChildAt(i);
            if (((TextView) row.findViewById(R.id.link_item_text)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private Intent tap(View view) {
        view.performClick();
        // Idling the main looper runs any work the click posted before the started activity is
        // read; getNextStartedActivity then returns null when the click started nothing, as when
        // only a toast was shown.
        ShadowLooper.idleMainLooper();
        return shadowOf(info).getNextStartedActivity();
    }

    /**
     * ButterKnife re-enables clicks app-wide from a posted task, which a test must not leave queued.
     */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void linksFillTheListAndSupportGoesOnTheHelpButton() {
        open();
        assertEquals(info.getString(R.string.about_us), ((TextView) info.findViewById(R.id.titleActionBarTextView)).getText().toString());
        TextView help = info.findViewById(R.id.helpButton);
        awaitLinks();
        assertEquals(4, links.getAdapter().getItemCount());
        ImageView icon = row("Наш сайт").findViewById(R.id.link_item_image);
        // The row count alone does not mean the icon is shown, so the site row's ImageView is
        // awaited until it has a drawable.
        TestHost.waitFor("the link's icon", () -> icon.getDrawable() != null);
        assertEquals("Поддержка", help.getText().toString());
        // The help button carries the support label and opens the support URL, while the site row
        // opens its own page with ACTION_VIEW.
        assertEquals("https://www.example.com/support", tap(help).getDataString());

        Intent site = tap(row("Наш сайт"));
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.example.com/", site.getDataString());
    }

    @Test
    public void messengerLinksNeedTheirApp() {
        open();
        awaitLinks();
        // Without the messenger apps installed, each of the three rows must start no activity and
        // show the not-installed toast instead; ShadowToast.reset clears the previous round's
        // toast so each check reads its own.
        for (String messenger : new String[]{"Viber", "WhatsApp", "Telegram"}) {
            ShadowToast.reset();
            assertNull(tap(row(messenger)));
            assertEquals("Приложение не установлено", ShadowToast.getTextOfLatestToast());
        }

        // Registering a package named org.telegram.messenger in the shadow package manager is
        // enough for the Telegram row to open its link instead of warning.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        shadowOf(info.getPackageManager()).installPackage(telegram);
        assertEquals("https://telegram.example.com/teos", tap(row("Telegram")).getDataString());
    }

    @Test
    public void unreachableApiLeavesTheListEmptyHelpAndBackStillWork() throws Exception {
        TestHost.apiUnreachable();
        open();
        // The failure toast is awaited first; after it the links adapter has never been set and
        // stays null.
        TestHost.waitFor("the failure", () -> "Something goes wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(links.getAdapter());
        // Without the links, help opens link_help.
        Intent help = tap(info.findViewById(R.id.helpButton));
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(info.getString(R.string.link_help), help.getDataString());

        // The back button still finishes the screen when the load has failed.
        info.findViewById(R.id.backButtonImage).performClick();
        assertTrue(info.isFinishing());
    }
}
