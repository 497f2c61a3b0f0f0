/*
 * Tests the call-the-studio flow under Robolectric. Every test starts with SIP features switched
 * on, a ringback sound registered with the media shadow, and MainActivity open on its feedback
 * page. ShadowSipManager plays the studio side: it answers after a delay, or reports busy or
 * unavailable. Tests that call during the live stream drive StreamService by hand and feed it the
 * Intents the call screen sends, which is how the pause-for-call and play-after-call actions are
 * checked.
 */
package fm.teos.radio;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import fm.teos.radio.host.sip.ShadowSipManager;
import fm.teos.radio.service.StreamService;
import fm.teos.radio.ui.CallActivity;
import fm.teos.radio.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

/**
 * A call to the studio over SIP, from the feedback page's button.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Both permissions must be granted before a tap on call opens CallActivity. The permission
     * test shows that one denial is enough to block it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP};

    private Application app;
    private MainActivity main;
    private CallActivity call;
    private ActivityController<CallActivity> callScreen;
    private ServiceController<StreamService> stream;

    @Before
    public void setUp() {
        // Player state is held in static fields, so it is reset before each test to keep one
        // test's playback from leaking into the next.
        LiveRadioTest.resetPlayerState();
        // The studio forgets the last test's registrations, whose screens never stopped.
        ShadowSipManager.reset();
        app = RuntimeEnvironment.getApplication();
        TestHost.api();
        // Both SIP features start out on. One test switches VoIP off to check that the call screen
        // closes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
        // Registers a 1500 ms ringback for the app's raw sound_call resource, so the media shadow
        // can prepare and play it when the call screen rings.
        Uri ringback = Uri.parse("android.resource://" + app.getPackageName() + "/raw/sound_call");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringback), new ShadowMediaPlayer.MediaInfo(1500, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the feedback page, which holds the call button. Idling lets the page switch
        // finish.
        main.findViewById(R.id.layout_feedback).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the activity Intent that the tap started, or null if it started none, as happens in
     * the offline test.
     */
    private Intent tapCall() {
        main.findViewById(R.id.callStudioLayout).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    private void openCall() {
        // Opens the call screen directly, so the permission and network checks made on the
        // feedback page are skipped.
        callScreen = Robolectric.buildActivity(CallActivity.class).setup();
        call = callScreen.get();
        ShadowLooper.idleMainLooper();
    }

    private void answer() {
        // Idles for twice the shadow's answer delay, which leaves time for the answer to be
        // delivered and handled.
        ShadowLooper.idleMainLooper(2 * ShadowSipManager.ANSWER_DELAY_MS, MILLISECONDS);
    }

    /** Plays the live stream, then calls the studio from the feedback page; the stream pauses. */
    private void callDuringTheLiveStream() {
        // The service is only created here; nothing plays until the Intents below are delivered.
        stream = Robolectric.buildService(StreamService.class).create();
        StreamService.setPlayingSourceName(StreamService.LIVE_STREAM);
        // Start ids 1, 2 and 3 are used in turn, in the order a phone would deliver these Intents.
        stream.withIntent(new Intent(app, StreamService.class).putExtra("url", BuildConfig.HQ_STREAM)).startCommand(0, 1);
        shadowOf(app).grantPermissions(PERMISSIONS);

        Intent intent = tapCall();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        callScreen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        call = callScreen.get();
        // Opening the call screen sends a pause Intent. Robolectric only records started services,
        // so the test delivers the Intent itself.
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(StreamService.ACTION_PAUSE_FOR_CALL, pause.getAction());
        stream.withIntent(pause).startCommand(0, 2);
        // Pausing for the call clears the live flag, and the resume checks later depend on that.
        assertFalse(StreamService.isPlayingLiveStream);
        assertEquals(call.getString(R.string.text_action_bar_call_activity),
                ((TextView) call.findViewById(R.id.titleActionBarTextView)).getText().toString());
        assertEquals(View.GONE, call.findViewById(R.id.backButtonImage).getVisibility());

        // Robolectric reports the window as not shown; on a phone the window manager shows it.
        call.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        // The call dials BuildConfig.USER once the window is visible.
        assertEquals(BuildConfig.USER, ShadowSipManager.lastPeer);
        View callText = call.findViewById(R.id.callTextView);
        // Polls in 10 ms steps until the calling text is hidden, giving up after 2000 ms so that
        // the assertion below fails rather than the loop hanging.
        for (int waited = 0; callText.getVisibility() != View.GONE && waited < 2000; waited += 10) {
            ShadowLooper.idleMainLooper(10, MILLISECONDS);
        }
        assertEquals(View.GONE, callText.getVisibility());
    }

    @Test
    public void callFromTheFeedbackPageRunsUntilEnded() {
        callDuringTheLiveStream();
        Chronometer chronometer = call.findViewById(R.id.chronometer);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        // A 500 ms vibration marks the connected call.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Advancing 3.5 s shows 00:03, because the chronometer only counts whole seconds.
        ShadowLooper.idleMainLooper(3500, MILLISECONDS);
        assertEquals("00:03", chronometer.getText().toString());

        call.findViewById(R.id.endCullLayout).performClick();
        assertTrue(call.isFinishing());
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(StreamService.ACTION_PLAY_AFTER_CALL, resume.getAction());
        stream.withIntent(resume).startCommand(0, 3);
        assertTrue(StreamService.isPlayingLiveStream);
        // Three more seconds leave the display at 00:03, which proves the chronometer stopped when
        // the call ended.
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertEquals("00:03", chronometer.getText().toString());
    }

    @Test
    public void backDuringACallResumesTheLiveStream() {
        callDuringTheLiveStream();
        // Pressing back and then the full teardown must still send the resume Intent.
        call.onBackPressed();
        callScreen.pause().stop().destroy();
        // Every Intent the screen sent reaches the stream, in order, as on a phone.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            // Each sent Intent goes in turn to the same service; start id 3 is reused because this
            // service ignores the ids.
            stream.withIntent(sent).startCommand(0, 3);
        }
        assertTrue(StreamService.isPlayingLiveStream);
    }

    @Test
    public void permissionsAreAskedAndTheirAnswerDecides() {
        // Without granted permissions, a tap asks for both permissions in one request, with
        // request code 5555, instead of opening the call screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tapCall().getAction());
        assertEquals(5555, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        // One denial out of two is enough to show the toast and open no call screen.
        main.onRequestPermissionsResult(5555, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.error_preference_sip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Answering with both granted opens CallActivity from the callback itself, with no second
        // tap needed.
        main.onRequestPermissionsResult(5555, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineCallWarnsAndStartsNothing() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        TestHost.goOffline();
        // Even with permissions granted, an offline tap starts no activity and shows the
        // connection-error toast instead.
        assertNull(tapCall());
        assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busyLineShowsTheBusyScreenAndCloses() {
        // Set before the screen opens so the shadow studio answers busy.
        ShadowSipManager.lineBusy = true;
        openCall();
        answer();
        assertEquals(app.getString(R.string.text_line_is_busy),
                ((TextView) call.findViewById(R.id.callTextView)).getText().toString());
        // The busy tone plays for 2000 ms. The screen stays open while it plays and has finished
        // three seconds later.
        assertEquals(2000, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());
        assertFalse(call.isFinishing());
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertTrue(call.isFinishing());
    }

    @Test
    public void withoutVoipOrTheSipServiceTheCallScreenCloses() {
        // Without VoIP support the screen shows a toast and finishes at once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, false);
        openCall();
        assertEquals("Вызов не поддерживается на вашем устройстве", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
        // With VoIP back on but the SIP service unavailable, the screen finishes without dialling
        // anyone, so lastPeer stays null.
        ShadowSipManager.unavailable = true;
        openCall();
        assertTrue(call.isFinishing());
        assertNull(ShadowSipManager.lastPeer);
    }

    @Test
    public void theProximityWakeLockGoesWithTheScreen() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(proximity);
        openCall();
        // A proximity reading of 0 makes the call screen take a wake lock.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Destroying the screen must release the wake lock.
        callScreen.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShadowUnderTheButtonsStaysSeeThroughAtFullAlpha() {
        openCall();
        // Draws the shadow background at full alpha and requires an opacity below 0x80, so the
        // shadow never hides what lies underneath.
        assertTrue(TestHost.opacityAtFullAlpha(call.findViewById(R.id.shadowCallView).getBackground(), 200) < 0x80);
    }

    @Test
    public void speakerAndMicrophoneToggle() {
        openCall();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ImageView volume = call.findViewById(R.id.imageVolumeButton);
        ImageView mic = call.findViewById(R.id.imageMicButton);

        // Each tap flips both the AudioManager setting and the icon; the second tap checks that
        // both flip back.
        call.findViewById(R.id.volumeButtonLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(audioManager.isSpeakerphoneOn());
        // ic_volume is shown while the speaker is on and ic_volume_off once it is off.
        assertEquals(R.drawable.ic_volume, shadowOf(volume.getDrawable()).getCreatedFromResId());
        call.findViewById(R.id.volumeButtonLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());

        call.findViewById(R.id.microphoneButtonLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(audioManager.isMicrophoneMute());
        // ic_mic is shown while the microphone is muted and ic_mic_off once it is live again.
        assertEquals(R.drawable.ic_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());
        call.findViewById(R.id.microphoneButtonLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(audioManager.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }
}
