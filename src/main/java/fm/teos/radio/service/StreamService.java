/*
 * Plays one of three audio sources in a foreground service: the live radio stream, a recorded
 * stream fetched over the network, and a downloaded record file on the device. Network URLs go to
 * an ExoPlayer (or a MediaPlayer below Jelly Bean), while storage files always go to a
 * MediaPlayer; starting one kind releases the other so only one player exists at a time.
 * onStartCommand dispatches intent actions from activities and notification buttons, and the
 * static playingSourceName chosen by callers decides which of three static playing flags is
 * raised. Every state change is pushed to a custom-view notification and an UPDATE_CONTROLS_INTENT
 * broadcast. A main-looper Handler drives a one-second progress tick and a periodic live-title
 * refresh, and receivers react to connectivity changes and audio becoming noisy.
 */
package fm.teos.radio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import fm.teos.radio.BuildConfig;
import fm.teos.radio.R;
import fm.teos.radio.TeosApplication;
import fm.teos.radio.api.ApiFacade;
import fm.teos.radio.entity.Program;
import fm.teos.radio.entity.Record;
import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.ProgramActivity;
import fm.teos.radio.ui.fragment.PlayFragment;
import fm.teos.radio.utils.FileHelper;
import fm.teos.radio.utils.NetworkUtil;

import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * class to stream live online radio, recorded radio and storage files
 */

public class StreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener, com.google.android.exoplayer2.Player.EventListener,
        ExtractorMediaSource.EventListener {

    private static final String LOG_TAG = StreamService.class.getSimpleName();

    /**
     * Static flags read by other classes; every write either raises exactly one of them through
     * the setBoolPlaying helpers or clears them, so at most one is true, and pausePlaying and
     * stopPlaying clear all three.
     */
    public static boolean isPlayingRecordStream;
    public static boolean isPlayingRecordStorage;
    public static boolean isPlayingLiveStream;
    private static final String ACTION_CLOSE = "fm.teos.radio.service.action.close";
    public static final String ACTION_PAUSE_FOR_CALL = "fm.teos.radio.service.action.pauseForCall";
    public static final String ACTION_PLAY_AFTER_CALL = "fm.teos.radio.service.action.playAfterCall";
    public static final String ACTION_PAUSE = "fm.teos.radio.service.action.pause";
    public static final String ACTION_STOP = "fm.teos.radio.service.action.stop";
    public static final String ACTION_PLAY_IN_STORAGE = "fm.teos.radio.service.action.storage";
    public static final String ACTION_SEEK = "fm.teos.radio.service.action.seek";
    public static final String UPDATE_CONTROLS_INTENT = "fm.teos.radio.service.UPDATE_COMTROLS";
    public static final String ACTION_PLAY = "fm.teos.radio.service.action.play";
    public static final String LOST_INTERNET_CONNECTION = "fm.teos.radio.service.LOST_INTERNET_CONNECTION";
    public static final String RECORD_STORAGE = "RECORD_STORAGE";
    public static final String RECORD_STREAM = "RECORD_STREAM";
    public static final String LIVE_STREAM = "LIVE_STREAM";
    /**
     * Set from outside through setPlayingSourceName; it selects which flag setBoolPlayingKey
     * raises and which branch ACTION_PLAY takes, and while it stays empty no flag is ever raised
     * and ACTION_PLAY only shows the error toast.
     */
    public static String playingSourceName = "";  //source of stream
    private SimpleExoPlayer exoPlayer; //simple player
    private MediaPlayer mediaPlayer;  //basic player
    /**
     * Holds either a network URL or, after playStorage, a local file path; ACTION_PLAY_AFTER_CALL
     * tells them apart by the "http" prefix, and the play methods compare it with the requested
     * URL to decide between toggling and reconnecting.
     */
    private static String currentStream = "http://stream.radio.example:8004/mp3_hq";  //default stream
    public static String recordStreamName;
    private AudioManager audioManager;
    /**
     * Set by every user-driven pause and by a transient focus loss, cleared when playback is
     * started deliberately; AUDIOFOCUS_GAIN resumes only while it is false.
     */
    private boolean paused; //flag to chek if pause stream
    /**
     * Percentage from 0 to 100, computed as currentPos * 100 / totalDuration by
     * startProgressUpdater and exposed to the UI through getPlayerProgress.
     */
    private static int progress;  //progress of progress seekBar
    /**
     * Starts at 1 and is reset to 1 by stopPlaying so that the percentage division and
     * seekToPosition never see an uninitialised zero.
     */
    private static int totalDuration = 1;  //duration of playback for showing in progress seekBar
    /**
     * Buffering percentage reported by MediaPlayer; reset to 0 whenever a new source is loaded,
     * prepared, or fails.
     */
    private static int loadProgress; //progress of loading data for seekBar
    private static int currentPos; //timer time of playback
    private Handler handler;
    private static Record recordStorage;  //current storage file
    private ServiceBinder binder;
    private static final int NOTIFICATION_ID = BuildConfig.NOTIFICATION_ID;
    private static final int REQUEST_CODE_STOP = BuildConfig.REQUEST_CODE_STOP;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    private ApiFacade api;
    /**
     * Static so the last text survives between commands; it is written by onStartCommand, the
     * live-title refresh, storage playback and the public overload, and shown in the notification
     * by updateNotificationTextInfo.
     */
    private static String streamInfoString = "Now playing: None"; // stream info
    SharedPreferences sharedPreferences;  //for saving stream info
    private NetworkChangeReceiver connectionReceiver;
    private HeadphoneUnpluggedReceiver headphoneUnpluggedReceiver;
    SharedPreferences.Editor editor;
    //single instance so that a pending progress update can be removed before posting a new one
    private final Runnable progressUpdater = this::playerProgressUpdater;


    @Override
    public void onCreate() {
        // receivers are registered before anything else, and mNotificationManager must be assigned
        // before startForegroundService because that method uses it without a null check when it
        // creates the channel on Android O and later.
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");
        setupReceiver(); //network connection and headphones unplugged receiver
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = TeosApplication.getInstance().getAudioManager();
        startForegroundService();
        api = new ApiFacade();
        binder = new ServiceBinder();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeosApplication.getInstance()
                .getBaseContext());
        // Binding to the main looper puts the progress tick and stream-info refresh on the UI
        // thread, where the static values are read.
        handler = new Handler(Looper.getMainLooper());  //to run streaminfo and stream progress update in UI thread
    }


    /**
     * starts foreground notification
     */
    private void startForegroundService() {
        // The same RemoteViews and mNotification are reused for the service's lifetime; later
        // updates change the views and call notify again with the same id instead of building a
        // new notification.
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.notification_control_bar);
        }

        Intent resultIntent = new Intent(getApplication(), MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        //pending onClickListeners on views of notification
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, resultIntent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.notification_imageView, pendingIntent);
        // The package makes these implicit Intents acceptable for a service on Android 5 and later.
        Intent stopIntent = new Intent(ACTION_STOP).setPackage(getPackageName());
        // The three service PendingIntents share REQUEST_CODE_STOP but carry different actions,
        // and since PendingIntent identity compares the action, they stay separate;
        // FLAG_UPDATE_CURRENT refreshes any existing one in place.
        PendingIntent pendingStopIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_STOP,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.notificationStopButton, pendingStopIntent);
        Intent closeIntent = new Intent(ACTION_CLOSE).setPackage(getPackageName());
        PendingIntent pendingCloseIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_STOP,
                closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.notificationCloseButton, pendingCloseIntent);
        Intent playIntent = new Intent(ACTION_PLAY).setPackage(getPackageName());
        PendingIntent pendingPlayIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_STOP,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.notificationPlayButton, pendingPlayIntent);

        // The first state shown is the pause icon, matching a service that is started in order to
        // play.
        mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_pause_white);

        // Android O and later reject notifications without a channel, so the channel with id
        // CHANNEL_ID is registered before the builder uses it; registering an existing id again
        // does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(R.string.channel_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                CHANNEL_ID);
        builder
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_app)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCustomContentView(mRemoteViews)
                .setCategory(Notification.CATEGORY_SERVICE);
        // On Android N and later the expanded view is set through the builder; from Jelly Bean up
        // to N the same view is assigned directly to bigContentView after building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomBigContentView(mRemoteViews);
        }
        mNotification = builder.build();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification.bigContentView = mRemoteViews;
        }

        // The notify call after startForeground reposts the same notification under the same id.
        startForeground(NOTIFICATION_ID, mNotification); //start service in foreground by
        // sending notification relatively to API version
        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    private static final String CHANNEL_ID = BuildConfig.CHANNEL_ID;

    //update stream info on UI every halp minute and save it in shared preferences
    private void updateCurrentStreamInfo() {
        // Any pending refresh is removed first, so however many times this is posted there is only
        // one refresh chain; once the source is no longer the live stream nothing is reposted and
        // the chain ends.
        if (handler != null) {
            handler.removeCallbacks(updateInfo);
            if (playingSourceName != null && playingSourceName.equals(LIVE_STREAM)) {
                // A title saved less than three minutes ago (3 * 60 * 1000 = 180000 ms) is reused
                // without a request; for example one saved 120000 ms ago is shown as is, while one
                // saved 200000 ms ago triggers a new API call.
                if (sharedPreferences.contains("timestamp") && (System.currentTimeMillis() -
                        sharedPreferences.getLong("timestamp", System.currentTimeMillis()) <= 3 * 60 * 1000)) {
                    streamInfoString = getString(R.string.live_stream_head_string).concat(" ")
                            .concat(sharedPreferences.getString("streamTitle", "None"));
                    updateNotificationTextInfo();
                } else {
                    // The request is asynchronous and a failure changes nothing, so the old text
                    // stays and the next 30-second tick tries again because the cached timestamp
                    // is still stale.
                    api.getCurrentStreamInfo(new Callback<List<Program>>() {
                        @Override
                        public void success(List<Program> programs, Response response) {
                            if (programs != null && !programs.isEmpty()) {
                                // The first program in the returned list is treated as the one on
                                // air; its title and the current time are cached so ticks within
                                // the next three minutes skip the request.
                                Program currentProgram = programs.get(0);
                                streamInfoString = getString(R.string.live_stream_head_string).concat(" ")
                                        .concat(currentProgram.title);
                                editor = sharedPreferences.edit();
                                editor.putString("streamTitle", currentProgram.title);
                                editor.putLong("timestamp", System.currentTimeMillis());
                                editor.apply();
                                updateNotificationTextInfo();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }

                    });
                }
                if (handler != null) {
                    // Reposts itself every 30000 ms for as long as the live stream remains the
                    // selected source.
                    handler.postDelayed(updateInfo, 30 * 1000);
                }
            }
        }
    }


    /**
     * createNotificationChanel with API 26 or higher
     *
     * @param notificationManager
     * @return id of the created channel
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = "stream_service_channelID";
        String channelName = "Stream Foreground Service";
        // The channel is built with high importance, but that is replaced with IMPORTANCE_NONE
        // before registration, so the registered channel has no importance; the method returns the
        // fixed id it registered.
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    //connection receiver and broadcast receiver to pause stream with HEADPHONES
    private void setupReceiver() {
        // Both receivers are unregistered in onDestroy; the connectivity one pauses, stops or
        // restarts the live stream, the noisy-audio one stops playback.
        IntentFilter intentFilterNetConnect = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new NetworkChangeReceiver();
        registerReceiver(connectionReceiver, intentFilterNetConnect);

        IntentFilter intentFilterHeadphones = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headphoneUnpluggedReceiver = new HeadphoneUnpluggedReceiver();
        registerReceiver(headphoneUnpluggedReceiver, intentFilterHeadphones);
    }


    /**
     * get @intent
     *
     * @param intent intent has action from activity for play,
     *               stop, close service or no action for set up by player streaming Url
     * @param flags  flags
     * @param startId
     * @return START_STICKY == 1 for start service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        // A sticky restart delivers a null intent, in which case all dispatch is skipped and only
        // the delayed stream-info refresh is scheduled.
        if (intent != null) {
            // A "stream_info" extra replaces the displayed text on any command, prefixed with the
            // live-stream heading and a space.
            if (intent.hasExtra("stream_info")) {
                streamInfoString = getString(R.string.live_stream_head_string).concat(" ")
                        .concat(intent.getStringExtra("stream_info"));
            }
            Log.d(LOG_TAG, streamInfoString);
            String action = intent.getAction();
            // May be null, for example for notification button intents that carry no extras;
            // playStorage treats a null record as a pause-or-resume toggle of the current file.
            Record incomingRecord = intent.getParcelableExtra(ProgramActivity.RECORD_TAG);

            // Audio focus is requested for every non-null command, including pause and stop, and
            // this service is the listener that reacts to later focus changes.
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }

            // With no action the "url" extra chooses what to play; without it the current stream
            // is used, which toggles pause if that stream is already loaded.
            if (TextUtils.isEmpty(action)) {
                String url = intent.getStringExtra("url");
                if (TextUtils.isEmpty(url)) {
                    playStream();
                } else {
                    playStream(url);
                }
            } else if (action.equals(ACTION_PAUSE)) {
                pausePlaying();
                // paused marks a pause that playback must keep. onAudioFocusChange will not
                // resume while it is set.
                paused = true;

            } else if (action.equals(ACTION_STOP)) {
                // The static flag on PlayFragment is raised before the players are released so the
                // fragment can tell a user stop from a pause.
                PlayFragment.isStopService = true;
                stopPlaying();
            } else if (action.equals(ACTION_PLAY)) {
                switch (playingSourceName) {
                    case LIVE_STREAM:
                        playStream();
                        break;
                    case RECORD_STREAM:
                        // Identical to the LIVE_STREAM branch, since both end in playStream with
                        // currentStream.
                        playStream(currentStream);
                        break;
                    case RECORD_STORAGE:
                        // From the notification this record is null, so playStorage pauses the
                        // file if it plays and resumes it if it is paused.
                        playStorage(incomingRecord);
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), getString(R.string.error_toast_string),
                                Toast.LENGTH_SHORT).show();
                        break;
                }

            } else if (action.equals(ACTION_SEEK)) {
                Log.d(LOG_TAG, "seek");
                // The position is a percentage of the duration, defaulting to 0 when the extra is
                // missing; seekToPosition converts it to milliseconds.
                int position = intent.getIntExtra("position", 0);
                seekToPosition(position);
            } else if (action.equals(ACTION_CLOSE)) {
                Log.d(LOG_TAG, "close");
                PlayFragment.isStopService = true;
                // Cancels the notification, then runs the full teardown in onDestroy, which
                // releases the players, unregisters receivers, leaves the foreground and calls
                // stopSelf.
                closeNotification();
                onDestroy();
            } else if (action.equals(ACTION_PLAY_IN_STORAGE)) {
                //chek if something is playing now
                if (isPlayingLiveStream || isPlayingRecordStream || isPlayingRecordStorage) {
                    stopPlaying();
                }
                playStorage(incomingRecord);
            } else if (action.equals(ACTION_PAUSE_FOR_CALL)) {
                // A live stream is released rather than paused, because resuming it reconnects
                // from scratch through playStream; other sources are paused in place, checking the
                // MediaPlayer before the ExoPlayer.
                if (isPlayingLiveStream) {
                    stopPlaying();
                    isPlayingLiveStream = false;
                } else if (mediaPlayer != null) {
                    mediaPlayer.pause();
                } else if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(false);
                }
            } else if (action.equals(ACTION_PLAY_AFTER_CALL)) {
                // The "http" prefix separates network streams, which reconnect from scratch, from
                // a storage file, which resumes the existing MediaPlayer if it is still there.
                if (currentStream.startsWith("http")) {
                    playStream();
                } else if (mediaPlayer != null) {
                    // The flag for the current source is raised before the MediaPlayer resumes the
                    // storage file.
                    setBoolPlayingKey();
                    mediaPlayer.start();
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // The same action is also handled by HeadphoneUnpluggedReceiver, which stops
                // rather than pauses.
                pausePlaying();
            }
        }
        if (handler != null) {
            // Each command posts another refresh after 50000 ms; when one runs,
            // updateCurrentStreamInfo removes all other pending copies of the same Runnable, so
            // repeated commands do not multiply the refresh chain.
            handler.postDelayed(updateInfo, 50000);
        }
        return START_STICKY;
    }

    /**
     * Field so the same Runnable instance is posted and removed; removeCallbacks only matches this
     * exact object.
     */
    private Runnable updateInfo = this::updateCurrentStreamInfo;

    //update stream info in notification
    private void updateNotificationTextInfo() {
        if (mRemoteViews != null) {
            // A RuntimeException while updating or reposting the notification is printed and
            // swallowed, so callers in the playback paths continue regardless.
            try {
                mRemoteViews.setTextViewText(R.id.notification_info_text, streamInfoString);
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    //update notification info stream with streamInfoString
    public void updateNotificationTextInfo(String streamInfoString) {
        if (mRemoteViews != null) {
            // For the live stream the heading is joined to the caller's text without a space,
            // unlike the other paths, so the caller's text must bring its own separator; for other
            // sources the text is shown unchanged.
            if (!playingSourceName.isEmpty() && playingSourceName.equals(LIVE_STREAM)) {
                StreamService.streamInfoString = getString(R.string.live_stream_head_string).concat(streamInfoString);
            } else {
                StreamService.streamInfoString = streamInfoString;
            }
            mRemoteViews.setTextViewText(R.id.notification_info_text, StreamService.streamInfoString);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    //set playing source name
    public static void setPlayingSourceName(String playingSourceName) {
        // Must be called before playback starts, since setBoolPlayingKey and the ACTION_PLAY
        // dispatch read this value at that moment.
        StreamService.playingSourceName = playingSourceName;
        Log.d(LOG_TAG, playingSourceName);
    }

    //checks if now playing current stream
    public static boolean isPlayingStream(String stream) {
        // True only for an exact string match with the loaded stream while a network source flag
        // is set; a playing storage file never counts.
        return currentStream.equals(stream) && (isPlayingLiveStream || isPlayingRecordStream);
    }

    public static String getCurrentStream() {
        return currentStream;
    }

    public static boolean isPlayingStorage() {
        return isPlayingRecordStorage;
    }

    public boolean isServicePlayingLiveStream() {
        return isPlayingLiveStream;
    }

    private void playStorage(Record record) {
        // A MediaPlayer holding a network stream is released before a file can load.
        if (mediaPlayer != null && (isPlayingRecordStream || isPlayingLiveStream)) {
            stopPlaying();
        }
        // So is a paused file of another downloaded record, so that the chosen record loads below.
        if (mediaPlayer != null && record != null && recordStorage != null && record.id != recordStorage.id
                && FileHelper.getInstance().isFileExists(record)) {
            stopPlaying();
        }
        //extra protect of playing several records
        if (exoPlayer != null) {
            // An ExoPlayer only ever plays network sources, so any instance is released before
            // file playback.
            stopPlaying();
        }

        // A new storage file loads only when no MediaPlayer exists. A network MediaPlayer, or the
        // file of another record, was released above, so otherwise the calls below toggle pause
        // and resume of the current file.
        if (record != null && record.title != null && mediaPlayer == null) {
            streamInfoString = getString(R.string.saved_stor_head_string).concat(" ")
                    .concat(record.title);
            updateNotificationTextInfo();

            Log.d(LOG_TAG, playingSourceName);
            if (recordStorage != null && record != null && mediaPlayer != null) {
                if (record.id == recordStorage.id) {
                    mediaPlayer.start();
                    setBoolPlayingKey();
                    if (mRemoteViews != null) {
                        mRemoteViews.setImageViewResource(R.id.notificationPlayButton,
                                R.drawable.ic_pause_white);
                        mRemoteViews.setTextViewText(R.id.notification_info_text, recordStorage.title);
                        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                    }
                    sendPlayingStateBroadcast();
                }
            } else {
                // A new file is being loaded: the buffering value is reset and the incoming record
                // replaces recordStorage, which the existence check and path lookup below read.
                loadProgress = 0;
                if (record != null) {
                    recordStorage = record;
                }

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }

            // If the file is missing only the error toast is shown; no player is created and the
            // playing flags are left as they were.
            if (FileHelper.getInstance().isFileExists(recordStorage)) {
                Toast.makeText(this, R.string.message_storage_play,
                        Toast.LENGTH_SHORT)
                        .show();
                String filePath = FileHelper.getInstance().getFilePath(recordStorage);
                // Storing the file path here makes ACTION_PLAY_AFTER_CALL see a non-http value and
                // resume this MediaPlayer instead of reconnecting.
                currentStream = filePath;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                try {
                    mediaPlayer.setDataSource(filePath);
                    // Preparation is asynchronous and onPrepared starts playback; the flag is
                    // raised right after the request, so the UI shows playing before audio begins,
                    // and on an exception the player is released and nulled so the next call can
                    // load afresh.
                    mediaPlayer.prepareAsync();
                    setBoolPlayingKey();
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Toast.makeText(this, R.string.message_storage_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.message_storage_error,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlaying();
            paused = true;
        } else if (mediaPlayer != null) {
            // Resumes a paused file: the flag is raised first so the broadcast below reports
            // playing.
            setBoolPlayingKey();
            mediaPlayer.start();
            paused = false;
            if (mRemoteViews != null) {
                mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_pause_white);
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }
            sendPlayingStateBroadcast();
        }
        // Restarts the one-second progress tick, which runs only while a player exists.
        playerProgressUpdater();
    }

    /**
     * play stream with actual stream url
     */
    public void playStream() {
        // Because currentStream is reused, calling this while that stream is loaded toggles pause
        // and resume instead of reconnecting.
        playStream(currentStream);
    }

    public void setCurrentStream(String currentStream) {
        StreamService.currentStream = currentStream;
    }

    private void playStream(String streamUrl) {
        // A MediaPlayer used for a record or storage file, playing or paused, is released before a
        // network stream starts, so two players never sound together.
        if (mediaPlayer != null) {
            // Releasing here means the MediaPlayer path below always builds a new player, and the
            // ExoPlayer path never sees a leftover MediaPlayer.
            stopPlaying();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            exoPlayerPlayStream(streamUrl);
        } else {
            mediaPlayerPlayStream(streamUrl);
        }
    }

    private void exoPlayerPlayStream(String streamUrl) {
        // The playing flags, not the player state, decide the toggle: after pausePlaying has
        // cleared them, the same URL resumes; while one is set, it pauses and marks paused.
        if (TextUtils.equals(currentStream, streamUrl) && exoPlayer != null) {
            if (isPlayingLiveStream || isPlayingRecordStream) {
                pausePlaying();
                paused = true;
            } else {
                exoPlayer.setPlayWhenReady(true);
                setBoolPlayingKey();
                sendPlayingStateBroadcast();
                mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_pause_white);
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }
        } else {
            loadProgress = 0;
            // currentStream is updated before parsing because the Uri below is built from this
            // field, not from the argument.
            currentStream = streamUrl;
            Toast.makeText(this, getString(R.string.connecting),
                    Toast.LENGTH_SHORT)
                    .show();

            if (exoPlayer != null) {
                // The previous ExoPlayer is released before a new one is created, so only one
                // instance holds network and audio resources.
                exoPlayer.release();
            }
            exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
            // Player errors reach onPlayerError only through this registration.
            exoPlayer.addListener(this);
            Uri streamUri = Uri.parse(currentStream);
            // The user agent is derived from the app and this class name, no transfer listener is
            // attached, default connect and read timeouts apply, and the final false leaves
            // redirects between http and https unfollowed.
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util
                    .getUserAgent(getApplicationContext(), StreamService.class.getSimpleName()), null,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false);
            // DefaultDataSourceFactory serves local and asset URIs itself and hands http and https
            // URIs to the HTTP factory above.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), null, httpDataSourceFactory);

            // An extractor source plays progressive media such as an MP3 stream directly, without
            // a manifest.
            ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
            ExtractorMediaSource mediaSource = mediaSourceFactory.createMediaSource(streamUri);
            exoPlayer.prepare(mediaSource);
            Log.d(LOG_TAG, currentStream);
            // Playback starts on its own once enough data is buffered; the flags, notification
            // text and broadcast are updated immediately, before any audio plays.
            exoPlayer.setPlayWhenReady(true);
            paused = false;
            setBoolPlayingKey();
            setLiveStreamNotificationText();
            sendPlayingStateBroadcast();
            playerProgressUpdater();
            updateNotificationTextInfo();
        }
        playerProgressUpdater();
    }


    private void mediaPlayerPlayStream(String streamUrl) {
        // Any MediaPlayer or ExoPlayer is released first, so this method always takes the loading
        // branch and creates a new MediaPlayer.
        if (mediaPlayer != null) {
            stopPlaying();
        }

        //extra protect of playing several streams
        if (exoPlayer != null) {
            stopPlaying();
        }

        Log.d(LOG_TAG, playingSourceName);

        if (TextUtils.equals(currentStream, streamUrl) && mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                pausePlaying();
                paused = true;
            } else {

                setBoolPlayingKey();
                mediaPlayer.start();
                paused = false;
                sendPlayingStateBroadcast();
                if (mRemoteViews != null) {
                    mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_pause_white);
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                }
            }
        } else {
            // The flag is raised before preparation finishes; a setDataSource or prepareAsync
            // exception is only printed and leaves the unprepared player in place, while a later
            // playback error arrives through onError.
            loadProgress = 0;
            currentStream = streamUrl;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            Toast.makeText(this,
                    getString(R.string.connecting),
                    Toast.LENGTH_SHORT)
                    .show();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            setBoolPlayingKey();
            try {
                mediaPlayer.setDataSource(streamUrl);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playerProgressUpdater();
    }


    public static int getPlayerProgress() {
        return progress;
    }

    private void setBoolPlayingKey() {
        // An empty or unknown source name leaves every flag unchanged, so callers must set
        // playingSourceName first for the UI to show playing.
        if (playingSourceName.equals(LIVE_STREAM)) {
            setBoolPlayingLive();
        } else if (playingSourceName.equals(RECORD_STREAM)) {
            setBoolPlayingRecordStream();
        } else if (playingSourceName.equals(RECORD_STORAGE)) {
            setBoolPlayingStorage();
        }
    }

    /**
     * Each of these three helpers sets its own flag and clears the other two, which keeps at most
     * one source marked as playing.
     */
    private void setBoolPlayingStorage() {
        isPlayingRecordStorage = true;
        isPlayingLiveStream = false;
        isPlayingRecordStream = false;
    }

    private void setBoolPlayingLive() {
        isPlayingRecordStorage = false;
        isPlayingLiveStream = true;
        isPlayingRecordStream = false;
    }

    private void setBoolPlayingRecordStream() {
        isPlayingRecordStorage = false;
        isPlayingLiveStream = false;
        isPlayingRecordStream = true;
    }

    private void setLiveStreamNotificationText() {
        // When a record stream name is set the text switches to the record heading plus that name;
        // otherwise the previous text stays. The text is changed even without views, but is shown
        // only when mRemoteViews exists.
        if (recordStreamName != null) {
            streamInfoString = getString(R.string.record_stream_head_string).concat(" ")
                    .concat(recordStreamName);
        }
        if (mRemoteViews != null) {
            mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_pause_white);
            updateNotificationTextInfo();
        }
    }

    //pause stream
    private void pausePlaying() {

        // The MediaPlayer is checked first; the ExoPlayer is paused through playWhenReady so its
        // buffer and connection stay open for a quick resume.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        } else if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        // Clearing every flag is what later lets exoPlayerPlayStream resume on the same URL; the
        // paused field itself is left to the callers.
        isPlayingLiveStream = false;
        isPlayingRecordStorage = false;
        isPlayingRecordStream = false;
        if (mRemoteViews != null) {
            mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_play_white);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
        sendPlayingStateBroadcast();
    }

    /**
     * seek stream to certain position for auto play
     *
     * @param progress actual if USER seeks progress bar
     */
    public void seekToPosition(int progress) {
        // The percentage is turned into milliseconds with integer division done first, for example
        // totalDuration 200000 and progress 25 give 2000 * 25 = 50000 ms, while any duration under
        // 100 gives 0.
        int seekPosition = (totalDuration / 100) * progress;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seekPosition);
        }
        if (exoPlayer != null) {
            exoPlayer.seekTo(seekPosition);
        }
        // Clears the static freeze flag on ProgramActivity once the seek has been issued.
        ProgramActivity.freeze = false;
    }

    public void stopPlaying() {
        // Flags are cleared before the players are released, and each player reference is nulled
        // so every later null check treats the service as idle.
        isPlayingLiveStream = false;
        isPlayingRecordStorage = false;
        isPlayingRecordStream = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        // The time values return to their starting state, with totalDuration at 1 so the progress
        // division stays defined.
        totalDuration = 1;
        currentPos = 0;
        progress = 0;
        loadProgress = 0;
        sendPlayingStateBroadcast();
        if (mRemoteViews != null) {
            mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_play_white);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    //remove the foreground notification
    public void closeNotification() {
        // Only removes the notification; the foreground state itself ends with stopForeground in
        // onDestroy.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    //Clean up stream when destroy service
    @Override
    public void onDestroy() {
        // Stream-info refreshes are cancelled before the handler is nulled; a progress tick still
        // queued will find both players released below and post nothing further.
        if (handler != null) {
            handler.removeCallbacks(updateInfo);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        handler = null;
        mRemoteViews = null;
        api = null;
        audioManager = null;
        binder = null;

        // Both receivers are unregistered together, guarded only by connectionReceiver; nulling
        // that field afterwards keeps a second call, as after ACTION_CLOSE, from unregistering
        // again.
        if (connectionReceiver != null) {
            try {
                unregisterReceiver(connectionReceiver);
                unregisterReceiver(headphoneUnpluggedReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        connectionReceiver = null;

        // Runs after mRemoteViews is nulled, so only the flags, players and broadcast are
        // affected, not the notification icon.
        stopPlaying();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
        super.onDestroy();
        stopSelf();

    }


    private void playerProgressUpdater() {
        // The pending tick is removed before a new one is started so repeated calls, such as the
        // two in exoPlayerPlayStream, still leave a single tick.
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (mediaPlayer != null) {
            startProgressUpdater();
        }
        if (exoPlayer != null) {
            startProgressUpdater();
        }
    }

    /**
     * For ExoPlayer both position and duration are read on each tick, while for MediaPlayer the
     * duration comes from onPrepared; the zero guard keeps the division defined.
     */
    private void startProgressUpdater() {
        if (mediaPlayer != null) {
            currentPos = mediaPlayer.getCurrentPosition();
        }
        if (exoPlayer != null) {
            currentPos = (int) exoPlayer.getCurrentPosition();
            totalDuration = (int) exoPlayer.getDuration();
        }
        int denominator = totalDuration != 0 ? totalDuration : 1;
        // For example currentPos 30000 ms and totalDuration 120000 ms give 3000000 / 120000 = 25
        // percent.
        progress = (currentPos * 100) / denominator;
        // Posting progressUpdater, which calls playerProgressUpdater, makes this a self-repeating
        // one-second loop that stops once both players are null.
        handler.postDelayed(progressUpdater, 1000L);
    }

    public static int getTotalDuration() {
        return totalDuration;
    }

    public static int getLoadProgress() {
        return loadProgress;
    }

    public static int getCurrentPos() {
        return currentPos;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only if nothing set paused, so a pause survives regaining audio focus.
                if (!paused) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        setBoolPlayingKey();
                    }
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(true);
                        setBoolPlayingKey();
                    }
                    sendPlayingStateBroadcast();
                    if (mRemoteViews != null) {
                        mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_pause_white);
                        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss releases the players entirely, so audio returns only after a
                // new play command.
                stopPlaying();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null || exoPlayer != null) {
                    pausePlaying();
                    // Setting paused here means a later AUDIOFOCUS_GAIN does not resume playback
                    // on its own.
                    paused = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadError(IOException error) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releasing on completion resets progress and flags, so playing the same file again loads
        // it anew.
        stopPlaying();
        if (mRemoteViews != null) {
            mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_play_white);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, getString(R.string.network_error),
                Toast.LENGTH_SHORT).show();
        loadProgress = 0;
        sendPlayingStateBroadcast();
        // Returning false makes MediaPlayer call onCompletion next, which releases the player
        // through stopPlaying.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        loadProgress = 0;
        // Playback starts as soon as preparation finishes; the duration is read afterwards so the
        // progress tick can compute percentages for the MediaPlayer.
        mediaPlayer.start();
        sendPlayingStateBroadcast();
        totalDuration = mediaPlayer.getDuration();
        playerProgressUpdater();
        updateNotificationTextInfo();
    }

    //update buttonPlay in fragment and activity on playing if isPlaying is true
    private void sendPlayingStateBroadcast() {
        // The extra is true when any of the three flags is set, so receivers only learn playing
        // versus not playing, not which source.
        sendBroadcast(new Intent(UPDATE_CONTROLS_INTENT).putExtra("PLAYING_STATE",
                isPlayingLiveStream || isPlayingRecordStream || isPlayingRecordStorage));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(LOG_TAG, String.valueOf(percent));
        // MediaPlayer reports buffering as a percentage from 0 to 100, exposed through
        // getLoadProgress.
        loadProgress = percent;
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Each case reads the exception accessor matching its type; other error types are not
        // logged but still reach the toast and release below.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                Log.e(LOG_TAG, "TYPE_SOURCE: " + error.getSourceException()
                        .getMessage());
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                Log.e(LOG_TAG, "TYPE_RENDERER: " + error.getRendererException()
                        .getMessage());
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                Log.e(LOG_TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException()
                        .getMessage());
                break;
        }
        // As with a MediaPlayer error, the user is told and the player is released.
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        stopPlaying();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the field, which onDestroy nulls, so a bind after teardown receives null.
        return binder;
    }


    public class ServiceBinder extends Binder {
        /**
         * Bound clients use this to call the public methods directly, such as setCurrentStream,
         * playStream and seekToPosition.
         */
        public StreamService getService() {
            return StreamService.this;
        }


    }

//receivers for playing stream by calls or headphones unplugged and received internet connection
class HeadphoneUnpluggedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the onStartCommand branch for the same action, this releases the player, so a
        // later play reconnects the stream or reloads the file.
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            stopPlaying();
        }
    }
}

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The status code comes from NetworkUtil and is only compared with 0 below.
        int connectionStatus = NetworkUtil.getConnectivityStatus(context);
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (connectionStatus == 0) {
                // With status 0, a MediaPlayer playing the live stream from either of the two
                // fixed live addresses is released; any other live http stream is paused and
                // marked paused, and the connection_error toast is shown in both cases.
                if (mediaPlayer != null && isPlayingLiveStream && (currentStream.equals("http://stream.radio.example:8004/mp3_hq") || currentStream.equals("http://stream.radio.example:8004/mp3_lq"))) {
                    stopPlaying();
                    isPlayingLiveStream = false;
                } else if (isPlayingLiveStream && currentStream.contains("http:")) {
                    pausePlaying();
                    paused = true;
                }
                Toast.makeText(context, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();

            } else {
                // With any other status, a stream still flagged as live over http whose player is
                // not playing is restarted through playStream, which reconnects because only a
                // loaded ExoPlayer on the same URL is toggled.
                if (isPlayingLiveStream && currentStream.contains("http:") &&
                        ((mediaPlayer != null && !mediaPlayer.isPlaying()) || (exoPlayer != null && !exoPlayer.getPlayWhenReady()))) {
                    playStream();
                }
            }
        }
    }
}
}
