/*
 * Checks ProgramActivity, the screen listing one programme's episodes: ordering and titles, row
 * selection, playback through StreamService, the player panel's times and seeking, and
 * downloading, deleting and offline playing of saved files. setUp resets the static player state
 * and keeps the StationApiServer returned by TestHost.api(). It also registers shadow media info
 * for three audio URLs built by audioUrl, so the player can open them. open() builds the screen
 * from a Program and waits for rows or the empty view, and click idles the main looper after each
 * tap. Service Intents go through deliver, which passes each one to a single StreamService created
 * on its first use. Rows are reached by adapter position, and a row is selected before its play or
 * load button is tapped.
 */
package fm.teos.radio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import fm.teos.radio.entity.Program;
import fm.teos.radio.entity.Record;
import fm.teos.radio.host.StationApiServer;
import fm.teos.radio.service.StreamService;
import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.ProgramActivity;
import fm.teos.radio.utils.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * A programme's episodes, played from the network, downloaded, deleted and played offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramScreenTest {

    /**
     * Programme 1's episodes, newest first: 12 (untitled), 13, 11.
     */
    private static final int LONG_AUDIO = 102;
    private static final int SHORT_AUDIO = 103;

    private Application app;
    private StationApiServer api;
    private ProgramActivity screen;
    private ActivityController<ProgramActivity> screenController;
    private RecyclerView list;
    private ImageView panelButton;
    private ServiceController<StreamService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        LiveRadioTest.resetPlayerState();
        app = RuntimeEnvironment.getApplication();
        api = TestHost.api();
        TestHost.newFileHelper();
        // 3_725_000 ms is 3725 s, that is 1:02:05, over an hour, while 125_000 ms is 2:05, under
        // one, so the panel test covers both time formats; audio 201 at 600_000 ms serves as
        // another programme's episode.
        addAudio(LONG_AUDIO, 3_725_000);
        addAudio(SHORT_AUDIO, 125_000);
        addAudio(201, 600_000);
    }

    private String audioUrl(int audioId) {
        // The base is the API endpoint with StationApiServer.API_PATH removed; the result must
        // equal the URL the app plays, because the shadow player finds media info by that data
        // source.
        return api.endpoint().replace(StationApiServer.API_PATH, "") + "/audio/" + audioId + ".mp3";
    }

    private void addAudio(int audioId, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl(audioId)), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private Program program(int id, String title) {
        Program program = new Program();
        program.id = id;
        program.title = title;
        program.content = "<p>" + title + "</p>";
        return program;
    }

    private void open(Program program) {
        Intent intent = new Intent(app, ProgramActivity.class).putExtra(ProgramActivity.PROGRAM_KEY, program);
        screenController = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
        screen = screenController.get();
        list = screen.findViewById(R.id.recordsList);
        panelButton = screen.findViewById(R.id.buttonPlayImageView);
        // Either outcome ends the wait: rows for a programme with episodes, or the visible
        // empty-list text for one without, which is how programme 5 is opened.
        TestHost.waitFor("the episodes", () -> list.getChildCount() > 0
                || screen.findViewById(R.id.emptyListTextView).getVisibility() == View.VISIBLE);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // only laid-out rows can be used here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void click(int position, int id) {
        click(row(position).findViewById(id));
    }

    private Intent deliver() {
        Intent intent = shadowOf(app).getNextStartedService();
        deliver(intent);
        return intent;
    }

    private Intent awaitStartedService() {
        Intent[] started = new Intent[1];
        // A captured local must be effectively final, so the lambda writes through a one-slot
        // array; the first non-null Intent ends the wait and is returned.
        TestHost.waitFor("a service command", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    private void deliver(Intent intent) {
        if (service == null) {
            // Created only on the first delivery, so every command in a test reaches the same
            // service.
            service = Robolectric.buildService(StreamService.class, intent).create();
        }
        // Each command gets a start id one above the last, as the system would hand out.
        service.withIntent(intent).startCommand(0, ++startId);
        ShadowLooper.idleMainLooper();
    }

    private int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private File download(int position) {
        // The permission is granted first, so the load tap downloads instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The row is selected first so that its load button is shown.
        click(position, R.id.recordRelativeLayout);
        click(position, R.id.loadAudioImageView);
        assertEquals(View.VISIBLE, row(position).findViewById(R.id.progressLoadingLayout).getVisibility());
        TestHost.waitFor("the download", () -> row(position).findViewById(R.id.deleteAudioImageView).getVisibility() == View.VISIBLE);
        // The path is rebuilt through FileHelper from the row's title and the date recordAt gives,
        // so the File returned is where FileHelper places that episode.
        return new File(FileHelper.getInstance().getFilePath(recordAt(position)));
    }

    private Record recordAt(int position) {
        Record record = new Record();
        record.title = text(row(position), R.id.nameAudioRecordingTextView);
        // Unix seconds for programme 1's episodes in row order, newest at 0; any position other
        // than 0 or 1 gets the third row's date.
        record.date = position == 0 ? 1765519200 : position == 1 ? 1765173600 : 1764914400;
        return record;
    }


    /**
     * ButterKnife re-enables clicks app-wide from a posted task, which a test must not leave queued.
     */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scheduleProgrammeToAnEpisodePlayingFromTheNetwork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_broadcasts).performClick();
        ListView programs = main.findViewById(R.id.programsList);
        TestHost.waitFor("the programmes", () -> programs.getChildCount() > 0);
        shadowOf(programs).performItemClick(0);
        open(shadowOf(main).getNextStartedActivity().getParcelableExtra(ProgramActivity.PROGRAM_KEY));

        // Row 1 of the schedule's first programme is the SHORT_AUDIO episode, whose URL the play
        // Intent must carry.
        click(1, R.id.recordRelativeLayout);
        click(1, R.id.playAudioImageView);
        // The connecting spinner shows as soon as play is tapped, before the service has any
        // command; after delivery it must be gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connectingProgressBar).getVisibility());
        // The play Intent does not come straight from the tap, so it is awaited.
        Intent play = awaitStartedService();
        assertEquals(audioUrl(SHORT_AUDIO), play.getStringExtra("url"));
        deliver(play);
        assertTrue(StreamService.isPlayingRecordStream);
        assertEquals(StreamService.RECORD_STREAM, StreamService.playingSourceName);
        assertEquals(View.GONE, screen.findViewById(R.id.connectingProgressBar).getVisibility());
        assertEquals(R.drawable.ic_pause, icon(panelButton));
    }

    @Test
    public void episodesNewestFirstWithDefaultTitlesAndTheNewestInTheHeader() {
        open(program(1, "Утро с Теос"));
        // Three episodes, newest first: the untitled newest takes the programme title, and the
        // others read "title: выпуск n".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Утро с Теос", text(row(0), R.id.nameAudioRecordingTextView));
        assertEquals("Утро с Теос: выпуск 3", text(row(1), R.id.nameAudioRecordingTextView));
        assertEquals("Утро с Теос: выпуск 1", text(row(2), R.id.nameAudioRecordingTextView));
        // Built from the newest episode's Unix seconds times 1000, in the same pattern with two
        // spaces before the time; the text must appear both in the header and in row 0.
        String newest = new SimpleDateFormat("dd.MM.yyyy  HH:mm").format(new Date(1765519200L * 1000));
        assertEquals(newest, text(screen.getWindow().getDecorView(), R.id.dateListeningProgramTextView));
        assertEquals(newest, text(row(0), R.id.dateAudioRecordingTextView));
        assertEquals("Утро с Теос", text(screen.getWindow().getDecorView(), R.id.titleActionBarTextView));

        // An empty title gives the content's first five words, and one more after a one-letter word.
        open(program(4, "Семейный час"));
        assertEquals("Воскресная беседа о вере и жизни...", text(row(0), R.id.nameAudioRecordingTextView));

        open(program(5, "Вечерняя музыка"));
        // Programme 5 has no episodes, so open() returns on the visible empty view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyListTextView).getVisibility());
    }

    @Test
    public void backClosesTheScreenAndStopsItsTimer() {
        open(program(2, "Книга жизни"));
        click(screen.findViewById(R.id.backButtonImage));
        assertTrue(screen.isFinishing());
        // After finish the controller is driven through pause, stop and destroy; five seconds
        // later the main looper must hold no task, for which getNextScheduledTaskTime returns
        // Duration.ZERO, so a repeating timer still posting would fail this.
        screenController.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, SECONDS);
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }

    @Test
    public void selectingARowHighlightsItAndShowsItInTheHeader() {
        open(program(2, "Книга жизни"));
        click(1, R.id.recordRelativeLayout);
        View selected = row(1);
        // The selected row gets the img_play background and the select colour, shows play and
        // load, and hides delete since nothing is saved yet.
        assertEquals(R.drawable.img_play, shadowOf(selected.findViewById(R.id.backgroundImageRecord).getBackground()).getCreatedFromResId());
        assertEquals(app.getResources().getColor(R.color.select_item_color),
                ((TextView) selected.findViewById(R.id.nameAudioRecordingTextView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.playAudioImageView).getVisibility());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.loadAudioImageView).getVisibility());
        assertEquals(View.GONE, selected.findViewById(R.id.deleteAudioImageView).getVisibility());
        // The unselected row 0 shows no play button and has no background.
        assertEquals(View.GONE, row(0).findViewById(R.id.playAudioImageView).getVisibility());
        assertNull(row(0).findViewById(R.id.backgroundImageRecord).getBackground());
        // The header joins the programme title and the selected episode's title with ": ".
        assertEquals("Книга жизни: Бытие", text(screen.getWindow().getDecorView(), R.id.titleListeningProgramTextView));
    }

    @Test
    public void panelPausesResumesSeeksAndShowsTimes() {
        open(program(1, "Утро с Теос"));
        click(0, R.id.recordRelativeLayout);
        // With row 0 selected, the panel button starts that episode, the 1:02:05 LONG_AUDIO one,
        // so the left time reads in h:mm:ss.
        click(panelButton);
        deliver(awaitStartedService());
        // Two seconds on the looper let the screen's timer update the times.
        ShadowLooper.idleMainLooper(2, SECONDS);
        assertEquals("1:02:05", text(screen.getWindow().getDecorView(), R.id.leftTimeTextView));

        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        // The listener is called directly with fromUser true, as a drag would, and progress 40
        // goes out as the seek position.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        Intent seek = deliver();
        assertEquals(StreamService.ACTION_SEEK, seek.getAction());
        assertEquals(40, seek.getIntExtra("position", -1));
        ShadowLooper.idleMainLooper(1, SECONDS);
        // The test reads the position as a percentage: 3_725_000 / 100 = 37_250 ms per step, so 40
        // is 1_490_000 ms, 24:50, and playback can only have moved on from there.
        assertTrue(StreamService.getCurrentPos() >= 37_250 * 40);
        ShadowLooper.idleMainLooper(1, SECONDS);
        // After another second the passed time reads 0:24:5 followed by one more digit, in h:mm:ss
        // because the episode is over an hour.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.passedTimeTextView).startsWith("0:24:5"));

        click(panelButton);
        assertEquals(StreamService.ACTION_PAUSE, deliver().getAction());
        assertFalse(StreamService.isPlayingRecordStream);
        assertEquals(R.drawable.ic_play, icon(panelButton));
        // Resuming goes through a new service Intent, awaited like the first play.
        click(panelButton);
        deliver(awaitStartedService());
        assertTrue(StreamService.isPlayingRecordStream);
        assertEquals(R.drawable.ic_pause, icon(panelButton));

        // Under an hour the times are mm:ss.
        click(1, R.id.recordRelativeLayout);
        click(1, R.id.playAudioImageView);
        deliver(awaitStartedService());
        ShadowLooper.idleMainLooper(2, SECONDS);
        // The SHORT_AUDIO episode's 125_000 ms shows as 02:05 left, and the passed time as 00:0
        // followed by one digit, mm:ss under an hour.
        assertEquals("02:05", text(screen.getWindow().getDecorView(), R.id.leftTimeTextView));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.passedTimeTextView).matches("00:0\\d"));
    }

    @Test
    public void downloadSavesTheFileAndDeleteRemovesIt() throws Exception {
        open(program(1, "Утро с Теос"));
        // The file lands in a TEOS folder under the app's external Music directory, named
        // "Audio_", then the title with spaces as underscores, then the date's seconds with no
        // separator: "выпуск_3" plus 1765173600 gives "выпуск_31765173600".
        File file = download(1);
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "TEOS");
        assertEquals(new File(folder, "Audio_Утро_с_Теос:_выпуск_31765173600.mp3"), file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The whole body of AUDIO_LENGTH bytes must be saved.
        assertEquals(StationApiServer.AUDIO_LENGTH, bytes.length);
        // Byte 5 is expected to be 5 * 31 + 103 = 258, which as a byte is 2.
        assertEquals((byte) (5 * 31 + SHORT_AUDIO), bytes[5]);
        // downloadImageView marks a row whose file is saved.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.downloadImageView).getVisibility());

        // Delete removes the file and shows delete_audio_text; the row is selected again to check
        // that its load button is back and the saved mark is gone.
        click(1, R.id.deleteAudioImageView);
        assertFalse(file.exists());
        assertEquals(app.getString(R.string.delete_audio_text), ShadowToast.getTextOfLatestToast());
        click(1, R.id.recordRelativeLayout);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.loadAudioImageView).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.downloadImageView).getVisibility());
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoFileAndTheRowReady() {
        open(program(1, "Утро с Теос"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(1, R.id.recordRelativeLayout);
        // The server cuts the audio off after 102_400 bytes; the finally block sets it back to -1
        // even if the wait fails, so the setting does not outlive this test.
        api.audioDropsAfter = 100 * 1024;
        try {
            click(1, R.id.loadAudioImageView);
            TestHost.waitFor("the end of the download", () -> row(1).findViewById(R.id.progressLoadingLayout).getVisibility() == View.GONE);
        } finally {
            api.audioDropsAfter = -1;
        }
        // A broken download leaves no file, brings back the load button and shows the
        // network_error toast.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.loadAudioImageView).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.downloadImageView).getVisibility());
        assertFalse(new File(FileHelper.getInstance().getFilePath(recordAt(1))).exists());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStoragePermission() {
        open(program(1, "Утро с Теос"));
        click(1, R.id.recordRelativeLayout);
        click(1, R.id.loadAudioImageView);
        // Without the permission, the load tap asks for it under WRITE_STORAGE_REQUEST_CODE
        // instead of downloading.
        assertEquals(ProgramActivity.WRITE_STORAGE_REQUEST_CODE, shadowOf(screen).getLastRequestedPermission().requestCode);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result callback is called directly, as the system would after its dialog; a denial
        // shows error_preference_save.
        screen.onRequestPermissionsResult(ProgramActivity.WRITE_STORAGE_REQUEST_CODE, permissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.error_preference_save), ShadowToast.getTextOfLatestToast());

        // The permission is granted in the shadow first, so any check the screen makes after the
        // granted result also passes, and the download goes ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(ProgramActivity.WRITE_STORAGE_REQUEST_CODE, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestHost.waitFor("the download", () -> row(1).findViewById(R.id.downloadImageView).getVisibility() == View.VISIBLE);
        assertTrue(new File(FileHelper.getInstance().getFilePath(recordAt(1))).exists());
    }

    @Test
    public void offlinePlaysTheDownloadedFileOrStops() {
        open(program(1, "Утро с Теос"));
        File file = download(0);
        // The saved file needs its own media info, 125_000 ms, since the shadow player finds media
        // info by path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(125_000, 0));
        TestHost.goOffline();
        // Offline, the panel plays the selected row's saved file: ACTION_PLAY_IN_STORAGE, whose
        // Record under RECORD_TAG maps to the same path.
        click(panelButton);
        Intent storage = deliver();
        assertEquals(StreamService.ACTION_PLAY_IN_STORAGE, storage.getAction());
        assertEquals(file.getPath(), FileHelper.getInstance().getFilePath(storage.getParcelableExtra(ProgramActivity.RECORD_TAG)));
        assertEquals(StreamService.RECORD_STORAGE, StreamService.playingSourceName);
        assertTrue(StreamService.isPlayingRecordStorage);
        assertEquals(file.getPath(), StreamService.getCurrentStream());

        // Offline with an episode that has no file: the service is stopped and the warning shows.
        click(1, R.id.recordRelativeLayout);
        click(panelButton);
        assertEquals(StreamService.ACTION_STOP, deliver().getAction());
        assertFalse(StreamService.isPlayingRecordStorage);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherProgrammesEpisodePausesOnFirstTapAndResumesOnTheNext() {
        // Another programme's episode is made to play first: the source is set to RECORD_STREAM
        // and an Intent with only the url of audio 201 is delivered before this screen opens.
        StreamService.setPlayingSourceName(StreamService.RECORD_STREAM);
        deliver(new Intent(app, StreamService.class).putExtra("url", audioUrl(201)));
        assertTrue(StreamService.isPlayingRecordStream);

        open(program(1, "Утро с Теос"));
        // The first panel tap pauses that other episode instead of starting one of programme 1;
        // the next resumes the same URL.
        click(panelButton);
        assertEquals(StreamService.ACTION_PAUSE, deliver().getAction());
        assertFalse(StreamService.isPlayingRecordStream);

        click(panelButton);
        assertEquals(audioUrl(201), deliver().getStringExtra("url"));
        assertTrue(StreamService.isPlayingRecordStream);
        assertEquals(audioUrl(201), StreamService.getCurrentStream());
    }
}
