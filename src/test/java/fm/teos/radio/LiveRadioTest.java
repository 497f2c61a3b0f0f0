/*
 * Checks MainActivity's live-radio page: play, pause, stop, switching between the HQ and LQ
 * streams, and the programme shown as on air. A tap on the page only starts a service Intent.
 * deliver() hands each Intent to a single StreamService created on its first use, so the service
 * keeps its state from one command to the next within a test. After each command the main looper
 * is idled, and only then do the assertions read StreamService's static flags and the page's
 * views. resetPlayerState is shared with ProgramScreenTest and runs before any activity is built,
 * because those flags are static and outlive a single test.
 */
package fm.teos.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import fm.teos.radio.service.StreamService;
import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.fragment.PlayFragment;

import java.time.LocalTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player page drives StreamService through the Intents it starts, and shows what the
 * service broadcasts back.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

    private Application app;
    private MainActivity main;
    private ServiceController<StreamService> service;
    private int startId;

    /**
     * Clears every static player flag the tests read. It then registers ShadowMediaPlayer media
     * info for both live stream URLs, with duration -1 and no preparation delay, so the shadow
     * player has an entry for whichever stream the page asks for.
     */
    static void resetPlayerState() {
        StreamService.isPlayingLiveStream = false;
        StreamService.isPlayingRecordStream = false;
        StreamService.isPlayingRecordStorage = false;
        StreamService.playingSourceName = "";
        StreamService.recordStreamName = null;
        PlayFragment.isStopService = false;
        for (String url : new String[]{BuildConfig.HQ_STREAM, BuildConfig.LQ_STREAM}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(-1, 0));
        }
    }

    @Before
    public void setUp() {
        resetPlayerState();
        app = RuntimeEnvironment.getApplication();
        TestHost.api();
        // Built after the reset and TestHost.api(), so the page starts from cleared flags.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands the Intent that the page started to the service, as the system would.
     */
    private Intent deliver() {
        // The page starts the service through the application, so the Intent is taken from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            // Created only on the first delivery, so every later command in the test reaches the
            // same service instance.
            service = Robolectric.buildService(StreamService.class, intent).create();
        }
        // Each command gets a start id one above the last, as the system would hand out.
        service.withIntent(intent).startCommand(0, ++startId);
        ShadowLooper.idleMainLooper();
        return intent;
    }

    private int playButtonIcon() {
        ImageView play = main.findViewById(R.id.playMainImageView);
        // Returns the resource id the button's current drawable was created from, so icons can be
        // compared as R.drawable ids.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    /**
     * ButterKnife re-enables clicks app-wide from a posted task, which a test must not leave queued.
     */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playPauseAndStopFromThePage() {
        View spinner = main.findViewById(R.id.bufferingProgressBar);
        tap(R.id.playMainImageView);
        // The spinner is already visible after the tap, before deliver() passes the command on; it
        // must be gone once the service has started playing.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Intent play = deliver();
        // The first play uses the HQ stream, the default quality.
        assertEquals(BuildConfig.HQ_STREAM, play.getStringExtra("url"));
        assertTrue(StreamService.isPlayingLiveStream);
        assertFalse(StreamService.isPlayingRecordStream || StreamService.isPlayingRecordStorage);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(R.drawable.ic_pause, playButtonIcon());

        // The same button toggles: this second delivery pauses and clears the live flag, and the
        // third one below resumes.
        tap(R.id.playMainImageView);
        deliver();
        assertFalse(StreamService.isPlayingLiveStream);
        assertEquals(R.drawable.ic_play, playButtonIcon());

        tap(R.id.playMainImageView);
        deliver();
        assertTrue(StreamService.isPlayingLiveStream);
        assertEquals(R.drawable.ic_pause, playButtonIcon());

        tap(R.id.layoutButtonStop);
        assertEquals(StreamService.ACTION_STOP, deliver().getAction());
        assertFalse(StreamService.isPlayingLiveStream);
        // Stop also sets PlayFragment.isStopService, besides clearing the live flag and restoring
        // the play icon.
        assertTrue(PlayFragment.isStopService);
        assertEquals(R.drawable.ic_play, playButtonIcon());
    }

    @Test
    public void lowQualityRestartsThePlayingStream() {
        tap(R.id.playMainImageView);
        deliver();
        // Choosing LQ while the stream plays sends a new play command with the LQ URL, and the
        // service keeps playing on it; the LQ label takes the active colour and HQ the inactive
        // one.
        tap(R.id.textViewSoundLQ);
        assertEquals(BuildConfig.LQ_STREAM, deliver().getStringExtra("url"));
        assertEquals(BuildConfig.LQ_STREAM, StreamService.getCurrentStream());
        assertTrue(StreamService.isPlayingLiveStream);
        TextView lq = main.findViewById(R.id.textViewSoundLQ);
        TextView hq = main.findViewById(R.id.textViewSoundHQ);
        assertEquals(app.getResources().getColor(R.color.active_buttons), lq.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.not_active_buttons), hq.getCurrentTextColor());

        // Back to HQ while stopped: the choice is kept and nothing starts.
        tap(R.id.layoutButtonStop);
        deliver();
        tap(R.id.textViewSoundHQ);
        // After stop, choosing HQ starts no service, yet the HQ label still turns active, so the
        // choice is kept for the next play.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getResources().getColor(R.color.active_buttons), hq.getCurrentTextColor());
    }

    @Test
    public void pageShowsTheProgrammeOnAir() {
        // The first schedule entry for the current time is taken as the programme on air; its
        // title and content are what the page must show.
        JsonObject onAir = TestHost.api().schedule(LocalTime.now()).get(0).getAsJsonObject();
        TextView title = main.findViewById(R.id.textViewTitleName);
        ImageView image = main.findViewById(R.id.imageViewMain);
        TestHost.waitFor("the programme on air", () -> title.length() > 0 && image.getDrawable() != null);
        assertEquals(onAir.get("title").getAsString(), title.getText().toString());
        String description = ((TextView) main.findViewById(R.id.textViewDescription)).getText().toString().trim();
        // The shown description has its markup stripped and need not match the raw content in
        // full, so only its first ten characters are looked for in that content.
        assertFalse(description.contains("<"));
        assertTrue(onAir.get("content").getAsString().contains(description.substring(0, 10)));

        tap(R.id.playMainImageView);
        // The play command carries the on-air title in its stream_info extra.
        assertEquals(onAir.get("title").getAsString(), deliver().getStringExtra("stream_info"));
    }
}
