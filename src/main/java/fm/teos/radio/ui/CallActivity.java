/*
 * Runs the screen for one outgoing SIP voice call. On creation it pauses the live stream if it was
 * playing. It then builds the SIP profile through SettingsProfileHelper and waits for
 * onRegistrationSuccess to dial and loop a ringing sound. Once the call is established, the
 * ringing stops, audio starts and a chronometer runs, while the speaker and mute buttons toggle
 * the shared AudioManager. finishCall is the teardown path, reached from the end button, SIP
 * errors, registration errors, onStop and onDestroy, and its first three steps become no-ops when
 * repeated. A proximity sensor holds a screen-off wake lock while something is near.
 */
package fm.teos.radio.ui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipSession;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.teos.radio.BuildConfig;
import fm.teos.radio.R;
import fm.teos.radio.TeosApplication;
import fm.teos.radio.service.StreamService;
import fm.teos.radio.ui.view.CustomBackgroundDrawable;
import fm.teos.radio.utils.SettingsProfileHelper;

import java.lang.reflect.Field;

public class CallActivity extends AppCompatActivity implements SettingsProfileHelper.RegistrationListener,
        SensorEventListener {
    private static final String TAG = "CallActivity";

    /**
     * Non-null from the moment a call is placed. onRegistrationSuccess dials only while this is
     * null.
     */
    SipAudioCall currentCall;
    SipSession sipSession;

    String LOG = "log_call";
    /**
     * Compared for exact equality with the SIP error message. Only this text leads to the busy
     * screen; any other message closes the activity at once.
     */
    private String errorLineIsBusy = "Decline (603)";
    /**
     * Set when the studio declines, so that closing the profile leaves the busy screen up until
     * its own delayed finish.
     */
    private boolean lineBusy;
    /**
     * Readings from -4 to 4 inclusive count as near. For example, 0 is near and 5 is far.
     */
    private static final int SENSOR_SENSITIVITY = 4;
    /**
     * Created in setupSensor with the proximity type. It is acquired while something is near and
     * released when the reading turns far, or in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    private Uri soundUri;
    /**
     * Read once when the activity is constructed. Both the pause and the resume in setupPlayer
     * depend on this value, so the stream is resumed only if it was playing at that moment.
     * Cleared once the resume has been sent.
     */
    private boolean isPlayAudio = StreamService.isPlayingLiveStream;
    /**
     * Used for a single ring per activity: the first stop releases it and sets it to null.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    @BindView(R.id.chronometer) Chronometer chronometer;
    @BindView(R.id.callTextView) TextView callTextView;
    @BindView(R.id.imageVolumeButton) ImageView imageVolumeButton;
    @BindView(R.id.imageMicButton) ImageView imageMicButton;
    @BindView(R.id.endCullLayout) LinearLayout endCullLayout;
    @BindView(R.id.titleActionBarTextView) TextView titleActionBarTextView;
    @BindView(R.id.backButtonImage) ImageView backButtonImage;
    @BindView(R.id.shadowCallView) View shadowCallView;

    private SipManager sipManager;
    private SipProfile sipProfile;

    private AudioManager audioManager;

    private SettingsProfileHelper settingsProfileHelper;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    // fallback value of PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
    private int proximityWakeLockType = 32;

    /**
     * Views must be bound before setBackgroundShadow and setupActionBar touch them. The stream is
     * paused before SIP setup begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG, "------------------------------------");
        setContentView(R.layout.activity_call);
        ButterKnife.bind(this);
        setBackgroundShadow();
        setupSensor();
        setupPlayer(true);
        setupActionBar();
        setupCalling();
        setupAudioManager();
    }

    private void setBackgroundShadow() {
        // View.setBackground exists only from API 16, so older versions keep the layout's
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            shadowCallView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            shadowCallView.setBackground(new CustomBackgroundDrawable(
                    getResources().getDimension(R.dimen.send_button_margin),
                    getResources().getDimension(R.dimen.send_button_margin),
                    getResources().getDimension(R.dimen.send_button_radius)
            ));
        }
    }

    private void setupSensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (null != mSensorManager) {
            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        try {
            // The constant is read by reflection. If the lookup fails, proximityWakeLockType keeps
            // its fallback.
            Field field = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            proximityWakeLockType = field.getInt(null);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (null != pm) {
            // The wake lock is tagged with the activity's local class name.
            wakeLock = pm.newWakeLock(proximityWakeLockType, this.getLocalClassName());
        }
    }

    /**
     * Passing true sends the pause and false sends the resume, in each case only while isPlayAudio
     * holds. A stream that wasn't playing when the screen opened is never started.
     */
    private void setupPlayer(boolean start) {
        Intent playerService = new Intent(CallActivity.this, StreamService.class);

        if (isPlayAudio && start) {
            playerService.setAction(StreamService.ACTION_PAUSE_FOR_CALL);
            startService(playerService);
        }

        if (isPlayAudio && !start) {
            // finishCall runs from several paths (end button, errors, onStop, onDestroy). Clearing
            // isPlayAudio sends playAfterCall once per call, as StreamService toggles on each one.
            isPlayAudio = false;
            playerService.setAction(StreamService.ACTION_PLAY_AFTER_CALL);
            startService(playerService);
        }
    }


    private void setupActionBar() {
        titleActionBarTextView.setText(R.string.text_action_bar_call_activity);
        backButtonImage.setVisibility(View.GONE);
    }

    private void setupCalling() {
        // The activity is passed as both context and RegistrationListener. Registration results
        // come back through onRegistrationSuccess, onError and onLocalProfileClosed.
        settingsProfileHelper = new SettingsProfileHelper(CallActivity.this, CallActivity.this);
        sipProfile = settingsProfileHelper.getSipProfile();
        sipManager = settingsProfileHelper.getSipManager();
    }

    private void setupAudioManager() {
        String packageName = this.getPackageName();
        // Points at this package's raw sound_call resource, which setupCallingSound plays on loop.
        soundUri = Uri.parse("android.resource://"  + packageName + "/raw/sound_call");
        audioManager = TeosApplication.getInstance().getAudioManager();
        if (audioManager != null) {
            // The call starts on the earpiece; the volume button switches to the speaker.
            audioManager.setSpeakerphoneOn(false);
            setVolumeAudioManager(audioManager);
        }
    }

    private void setVolumeAudioManager(AudioManager audioManager) {
        // Sets half the maximum, truncated. For example, a maximum of 7 gives 3.5, which becomes
        // 3.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 0.5F), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is unregistered only in onDestroy.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @OnClick(R.id.volumeButtonLayout) void onClickVolumeButton() {
        if (audioManager != null) {
            // The state comes from AudioManager itself rather than a field, so each tap flips
            // whatever the system currently reports.
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                imageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off));
            } else {
                audioManager.setSpeakerphoneOn(true);
                imageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume));
            }
        }

    }

    @OnClick(R.id.microphoneButtonLayout) void onClickMicButton() {
        if (audioManager != null) {
            // The same pattern as the volume button: the current mute state is read from
            // AudioManager and inverted.
            if (audioManager.isMicrophoneMute()) {
                audioManager.setMicrophoneMute(false);
                imageMicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_off));
            } else {
                audioManager.setMicrophoneMute(true);
                imageMicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic));
            }
        }

    }

    @OnClick(R.id.endCullLayout) void onClickEndButton() {
        // endCall leaves currentCall set if ending throws SipException, so the line after it
        // clears it in every case. The profile is then closed by its URI and the screen finishes.
        finishCall();
        currentCall = null;

        try {
            sipManager.close(sipProfile.getUriString());
        } catch (SipException e) {
            e.printStackTrace();
        }

        finish();
    }

    private void call() {
        try {
            // Dials BuildConfig.USER from the local profile with a 30-second timeout. The listener
            // runs off the UI thread, which is why its view updates go through runOnUiThread.
            currentCall = sipManager.makeAudioCall(sipProfile.getUriString(),
                    BuildConfig.USER, new SipAudioCall.Listener() {
                        @Override
                        public void onCallEstablished(SipAudioCall call) {
                            super.onCallEstablished(call);
                            // The ringing stops before audio starts, so the loop doesn't overlap
                            // the call.
                            setupCallingSound(false);
                            currentCall = call;
                            call.startAudio();
                            // A call that comes up muted is unmuted, so the caller can be heard.
                            if (call.isMuted()) {
                                call.toggleMute();
                            }
                            showCallStarted();
                        }

                        @Override
                        public void onCallEnded(SipAudioCall call) {
                            Log.d(LOG, "onCallEnded");
                            CallActivity.this.runOnUiThread(() -> chronometer.stop());
                        }

                        @Override
                        public void onError(SipAudioCall call, int code, String msg) {
                            Log.d(LOG, msg);
                            // sipSession is checked here but never assigned in this class.
                            if (sipSession != null) {
                                sipSession.endCall();
                            }
                            showCallError(code, msg);
                            // This runs after showCallError, so lineBusy is already set when
                            // finishCall closes the profile.
                            finishCall();
                        }
                    }, 30);

        } catch (Throwable t) {
            showError(t);
            t.printStackTrace();
        }
    }

    final synchronized void setupCallingSound(boolean start) {
        if (start) {
            try {
                mMediaPlayer.setDataSource(CallActivity.this, soundUri);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mMediaPlayer.setLooping(true);
                // Preparation is asynchronous, and playback starts from the prepared listener.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(mp -> mMediaPlayer.start());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The null check makes repeated calls from finishCall no-ops after the first release.
            // Synchronized, as a SIP error runs finishCall on its own thread.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private void endCall() {
        // currentCall is cleared only when ending and closing succeed.
        if (currentCall != null) {
            try {
                currentCall.endCall();
                Log.d(LOG, "endCall");
                currentCall.close();
                currentCall = null;
            } catch (SipException se) {
                showError(se);
                se.printStackTrace();
            }
        }
    }

    final void finishCall() {
        endCall();
        setupCallingSound(false);
        setupPlayer(false);

        // This is null after onDestroy, so that path skips closing the profile.
        if (null != settingsProfileHelper) {
            settingsProfileHelper.closeLocalProfile();
        }
    }

    final void showCallStarted() {
        CallActivity.this.runOnUiThread(() -> {
            // set chronometer
            callTextView.setVisibility(View.GONE);
            chronometer.setVisibility(View.VISIBLE);
            // Setting the base to the current elapsed time makes the display start at 00:00.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();

            // vibrate
            Vibrator v = (Vibrator) CallActivity.this.getSystemService(CallActivity.VIBRATOR_SERVICE);
            if (v != null) {
                // A 500 ms vibration marks the moment the call connects.
                v.vibrate(500);
            }
        });
    }

    final void showCallError(int code, String msg) {
        // This is set on the calling thread before the UI post, so onLocalProfileClosed sees the
        // value even if it runs first.
        lineBusy = msg.equals(errorLineIsBusy);
        CallActivity.this.runOnUiThread(() -> {
            chronometer.stop();
            if (msg.equals(errorLineIsBusy)) {
                showLineBusyScreen();
            } else {
                // For example, code 3 with message "x" is logged as "3 : x".
                String text = String.valueOf(code) + " : " + msg;
                Log.e(TAG, text);
                CallActivity.this.finish();
            }
        });
    }

    private void showLineBusyScreen() {
        callTextView.setText(getResources().getString(R.string.text_line_is_busy));
        // The tone lasts 2000 ms and the activity closes after 3000 ms, so the tone finishes first
        // and is released then.
        ToneGenerator toneChirp = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
        toneChirp.startTone(ToneGenerator.TONE_CDMA_PIP, 2000);
        // Created on the UI thread through runOnUiThread, so the delayed finish runs on the main
        // looper.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            toneChirp.release();
            finish();
        }, 3000);
    }

    private void showError(Throwable t) {
        // The text is the exception's simple class name and its message on two lines.
        String fullMessage = t.getClass().getSimpleName() + "\n" + t.getLocalizedMessage();
        Log.e(LOG, fullMessage, t);
        Toast.makeText(CallActivity.this, fullMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRegistrationSuccess() {
        // Registration can report success more than once; the null check makes sure only one call
        // is placed.
        if (null == currentCall) {
            call();
            setupCallingSound(true);
        }
    }

    @Override
    public void onError() {
        // Registration failed, so the screen tears down and closes.
        finishCall();
        finish();
    }

    @Override
    public void onLocalProfileClosed() {
        // Normally closing the profile ends the screen; the busy screen ends itself after its 3000
        // ms delay.
        if (!lineBusy) {
            finish();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Only the first value of the reading is used.
            if ((event.values[0] >= -SENSOR_SENSITIVITY && event.values[0] <= SENSOR_SENSITIVITY)) {
                //near
                if (!wakeLock.isHeld()) {
                    // The 600000 ms timeout releases the lock even if no far reading ever arrives.
                    wakeLock.acquire(10*60*1000L /*10 minutes*/);
                }
            } else {
                //far
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground ends the call and resumes the stream.
        finishCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
        // With the listener gone, no far reading can release the proximity wake lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // With the helper cleared, the finishCall below ends the call and sound but doesn't close
        // the profile again.
        settingsProfileHelper = null;
        finishCall();
        Log.d(LOG, "----------------------------------------");
    }
}
