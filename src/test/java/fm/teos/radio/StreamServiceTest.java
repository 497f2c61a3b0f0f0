/*
 * Robolectric tests that drive StreamService by handing its intents to startCommand, then reading
 * its static flags, its current stream, its last foreground notification rebuilt as views, toasts
 * and logs. setUp resets player state, makes sure the local API server runs with its endpoint
 * property set, and creates the service without starting it. Every command goes through start,
 * which gives it the next start id and drains the main looper so work the service posts has run
 * before an assertion. Notification clicks only record an intent; a test takes it from the
 * application's shadow and passes it back through start.
 */
package fm.teos.radio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import fm.teos.radio.entity.Record;
import fm.teos.radio.service.StreamService;
import fm.teos.radio.ui.fragment.PlayFragment;
import fm.teos.radio.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * StreamService's rules, its notification and its answers to the phone's events.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {

    /**
     * Compared with the action of the intent that the close button sends.
     */
    private static final String ACTION_CLOSE = "fm.teos.radio.service.action.close";

    private Application app;
    private ServiceController<StreamService> service;
    /**
     * Rises by one per command, so within each test ids start at 1.
     */
    private int startId;

    @Before
    public void setUp() {
        // Runs before the service is built, so the static flags read below start from the reset
        // state.
        LiveRadioTest.resetPlayerState();
        app = RuntimeEnvironment.getApplication();
        // Called before create, so the endpoint property already points at the local server when
        // the service is created.
        TestHost.api();
        // Only onCreate runs here; nothing plays until a test sends an intent through start.
        service = Robolectric.buildService(StreamService.class).create();
    }

    private void start(Intent intent) {
        service.withIntent(intent).startCommand(0, ++startId);
        // Without draining, work the service posts to the main looper would still be pending when
        // a test asserts on flags or the notification.
        ShadowLooper.idleMainLooper();
    }

    private void playLive(String url) {
        // Set first because the flag the service raises follows it: RECORD_STREAM gives
        // isPlayingRecordStream, LIVE_STREAM gives isPlayingLiveStream.
        StreamService.setPlayingSourceName(StreamService.LIVE_STREAM);
        // The stream_info extra is what the notification shows after the live head string, giving
        // head + " Прошлая передача".
        start(new Intent(app, StreamService.class).putExtra("url", url).putExtra("stream_info", "Прошлая передача"));
    }

    /**
     * For id 1 the title is "Запись 1", the date 1765000001, and the file is named from the two
     * joined.
     */
    private Record storedRecord(int id) throws IOException {
        Record record = new Record();
        record.id = id;
        record.title = "Запись " + id;
        record.date = 1765000000 + id;
        File file = FileHelper.getInstance().createDownloadFile(record.title + record.date);
        // One byte equal to the id, so the file exists and the two records' files differ.
        Files.write(file.toPath(), new byte[]{(byte) id});
        // Tells the shadow media player that the file lasts 60 000 ms with no preparation delay;
        // the 61 s idle in the last test relies on this length to reach the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return record;
    }

    private void playStored(Record record) {
        StreamService.setPlayingSourceName(StreamService.RECORD_STORAGE);
        start(new Intent(app, StreamService.class).setAction(StreamService.ACTION_PLAY_IN_STORAGE).putExtra("RECORD_TAG", record));
    }

    private void action(String action) {
        start(new Intent(app, StreamService.class).setAction(action));
    }

    private View notificationBar() {
        // Inflates the remote views of the last startForeground notification into a FrameLayout,
        // so its text and buttons can be read and clicked like ordinary views.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private String notificationText() {
        return ((TextView) notificationBar().findViewById(R.id.notification_info_text)).getText().toString();
    }

    private int notificationPlayIcon() {
        ImageView play = notificationBar().findViewById(R.id.notificationPlayButton);
        // Compares by the resource the drawable was made from, which is how ic_play_white is told
        // from ic_pause_white.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private AudioManager.OnAudioFocusChangeListener focusListener() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Reads only the latest focus request, so it works once the service has asked for focus by
        // starting playback.
        return shadowOf(audioManager).getLastAudioFocusRequest().listener;
    }

    @Test
    public void sourceFlagsAndSameUrlToggle() {
        StreamService.setPlayingSourceName(StreamService.RECORD_STREAM);
        start(new Intent(app, StreamService.class).putExtra("url", BuildConfig.LQ_STREAM));
        assertTrue(StreamService.isPlayingRecordStream);
        assertFalse(StreamService.isPlayingLiveStream || StreamService.isPlayingRecordStorage);
        assertTrue(StreamService.isPlayingStream(BuildConfig.LQ_STREAM));

        // Sending the URL that is already playing toggles it off rather than restarting it.
        start(new Intent(app, StreamService.class).putExtra("url", BuildConfig.LQ_STREAM));
        assertFalse(StreamService.isPlayingRecordStream);
        assertFalse(StreamService.isPlayingStream(BuildConfig.LQ_STREAM));

        playLive(BuildConfig.HQ_STREAM);
        assertTrue(StreamService.isPlayingLiveStream);
        assertFalse(StreamService.isPlayingRecordStream);
        assertEquals(BuildConfig.HQ_STREAM, StreamService.getCurrentStream());
    }

    @Test
    public void notificationIsForegroundWithStreamInfoAndPlayState() {
        // Channel and foreground id are checked right after create, before anything plays.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(BuildConfig.CHANNEL_ID));
        assertEquals(BuildConfig.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        playLive(BuildConfig.HQ_STREAM);
        String head = app.getString(R.string.live_stream_head_string);
        assertEquals(head + " Прошлая передача", notificationText());
        assertEquals(R.drawable.ic_pause_white, notificationPlayIcon());

        action(StreamService.ACTION_PAUSE);
        assertEquals(R.drawable.ic_play_white, notificationPlayIcon());

        // The refresh comes from the API and is cached for 3 minutes.
        String onAir = TestHost.api().schedule(LocalTime.now()).get(0).getAsJsonObject().get("title").getAsString();
        // Moves looper time forward so the service's refresh runs; its answer comes from the HTTP
        // server on another thread, hence the wait below.
        ShadowLooper.idleMainLooper(50, SECONDS);
        TestHost.waitFor("the refreshed stream info", () -> notificationText().equals(head + " " + onAir));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The refreshed title is also kept in default preferences under streamTitle.
        assertEquals(onAir, preferences.getString("streamTitle", null));

        preferences.edit().putString("streamTitle", "Из кэша").apply();
        // A changed cached value shows after more looper time, so inside the 3 minutes the cache
        // is read rather than the API.
        ShadowLooper.idleMainLooper(30, SECONDS);
        assertEquals(head + " Из кэша", notificationText());

        // The cache's clock is the wall clock, which the looper's doesn't move: age the entry.
        preferences.edit().putLong("timestamp", System.currentTimeMillis() - 3 * 60 * 1000 - 1).apply();
        // The timestamp was set to 180 001 ms ago, one millisecond past 3 minutes, so this tick
        // must ask the API again.
        ShadowLooper.idleMainLooper(30, SECONDS);
        TestHost.waitFor("a new answer after 3 minutes", () -> notificationText().equals(head + " " + onAir));
    }

    @Test
    public void notificationButtonsPlayStopAndClose() {
        playLive(BuildConfig.HQ_STREAM);
        // Paused first so that the play button sends ACTION_PLAY.
        action(StreamService.ACTION_PAUSE);

        notificationBar().findViewById(R.id.notificationPlayButton).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(StreamService.ACTION_PLAY, play.getAction());
        start(play);
        assertTrue(StreamService.isPlayingLiveStream);

        notificationBar().findViewById(R.id.notificationStopButton).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(StreamService.ACTION_STOP, stop.getAction());
        start(stop);
        assertFalse(StreamService.isPlayingLiveStream);
        assertTrue(PlayFragment.isStopService);

        // Cleared so the assertion after close shows that close itself sets it.
        PlayFragment.isStopService = false;
        notificationBar().findViewById(R.id.notificationCloseButton).performClick();
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals(ACTION_CLOSE, close.getAction());
        start(close);
        assertTrue(PlayFragment.isStopService);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(BuildConfig.NOTIFICATION_ID));
    }

    @Test
    public void audioFocusLossStopsAndTransientLossPausesForGood() {
        playLive(BuildConfig.HQ_STREAM);
        // A transient loss pauses, and the gain that follows leaves playback paused.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        ShadowLooper.idleMainLooper();
        assertFalse(StreamService.isPlayingLiveStream);
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        ShadowLooper.idleMainLooper();
        assertFalse(StreamService.isPlayingLiveStream);

        action(StreamService.ACTION_PLAY);
        assertTrue(StreamService.isPlayingLiveStream);
        // Playback is resumed by hand before the full loss, so the loss has something to stop.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        ShadowLooper.idleMainLooper();
        assertFalse(StreamService.isPlayingLiveStream);
        assertEquals(1, StreamService.getTotalDuration());
    }

    @Test
    public void headphonesUnpluggedStops() {
        playLive(BuildConfig.HQ_STREAM);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(StreamService.isPlayingLiveStream);
    }

    @Test
    public void networkLossPausesAndWarns() {
        playLive(BuildConfig.HQ_STREAM);
        // The active network is cleared before the broadcast, so the service finds no network when
        // it checks.
        TestHost.goOffline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(StreamService.isPlayingLiveStream);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play_white, notificationPlayIcon());
    }

    @Test
    public void liveStreamReleasedForACallAndPlayedAfter() {
        playLive(BuildConfig.HQ_STREAM);
        action(StreamService.ACTION_PAUSE_FOR_CALL);
        assertFalse(StreamService.isPlayingLiveStream);
        action(StreamService.ACTION_PLAY_AFTER_CALL);
        assertTrue(StreamService.isPlayingLiveStream);
        assertEquals(BuildConfig.HQ_STREAM, StreamService.getCurrentStream());
    }

    @Test
    public void streamThatCannotBeOpenedStopsAndWarns() {
        // Port 9 on loopback; the exception registered below makes the shadow media player fail on
        // this source.
        String broken = "http://127.0.0.1:9/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("refused"));
        playLive(broken);
        // The failure is logged under the StreamService tag with a message starting TYPE_SOURCE.
        assertTrue(ShadowLog.getLogsForTag("StreamService").stream().anyMatch(log -> log.msg.startsWith("TYPE_SOURCE: ")));
        assertFalse(StreamService.isPlayingLiveStream);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedFilesSwitchGiveWayToTheLiveStreamAndEnd() throws Exception {
        // Resets the FileHelper singleton so stored files are created for this test's application.
        TestHost.newFileHelper();
        Record first = storedRecord(1);
        Record second = storedRecord(2);
        playStored(first);
        action(StreamService.ACTION_PAUSE);
        // Another record chosen while a file is paused plays that record.
        playStored(second);
        // The current stream is the second record's file path, not the first's.
        assertEquals(FileHelper.getInstance().getFilePath(second), StreamService.getCurrentStream());
        assertTrue(StreamService.isPlayingRecordStorage);

        // The paused file gives way to the live stream, so a pause then pauses the stream.
        action(StreamService.ACTION_PAUSE);
        // The live stream replaces the paused file, so the next pause goes to the stream player.
        playLive(BuildConfig.HQ_STREAM);
        action(StreamService.ACTION_PAUSE);
        // The private exoPlayer field is read by reflection to check that the pause reached the
        // stream player itself.
        Field exoPlayer = StreamService.class.getDeclaredField("exoPlayer");
        exoPlayer.setAccessible(true);
        assertFalse(((SimpleExoPlayer) exoPlayer.get(service.get())).getPlayWhenReady());

        // A call that ends after a file played to its end resumes nothing.
        playStored(first);
        // 61 s of looper time passes the file's 60 s length, so playback ends and the storage flag
        // drops.
        ShadowLooper.idleMainLooper(61, SECONDS);
        assertFalse(StreamService.isPlayingRecordStorage);
        action(StreamService.ACTION_PLAY_AFTER_CALL);
        assertFalse(StreamService.isPlayingRecordStorage);
    }
}
