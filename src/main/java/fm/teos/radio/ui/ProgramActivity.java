/*
 * Shows one radio program passed in the launching intent, loads its records from the API, lists
 * them newest first, and controls playback by sending intents to StreamService while reading that
 * service's static state to draw the play button, seek bar and time labels. onCreate binds the
 * views, fills in the program data, starts the records request and registers a receiver whose
 * UPDATE_CONTROLS_INTENT broadcasts refresh the controls. A Handler re-runs the position updater
 * once per second until onDestroy removes it. The list's view model reports selection, download,
 * delete and play events through a listener that updates currentShow, currentPlayPosition and
 * currentPlay, and onPlay uses these to choose between a stored file, a freshly fetched audio URL
 * or a stream the service was already playing.
 */
package fm.teos.radio.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import fm.teos.radio.R;
import fm.teos.radio.api.ApiFacade;
import fm.teos.radio.entity.Audio;
import fm.teos.radio.entity.Program;
import fm.teos.radio.entity.Record;
import fm.teos.radio.service.StreamService;
import fm.teos.radio.ui.adapter.RecordsAdapter;
import fm.teos.radio.ui.records.MainViewModel;
import fm.teos.radio.ui.records.RecordsViewModel;
import fm.teos.radio.ui.view.CustomBackgroundDrawable;
import fm.teos.radio.ui.view.RoundedCornersImageView;
import fm.teos.radio.utils.CheckingInternetConnection;
import fm.teos.radio.utils.DownloadFileTask;
import fm.teos.radio.utils.FileHelper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProgramActivity extends AppCompatActivity {
    @BindView(R.id.passedTimeTextView)
    TextView passedTimeTextView;
    @BindView(R.id.descriptionListeningProgramTextView)
    TextView descriptionListeningProgramTextView;
    @BindView(R.id.dateListeningProgramTextView)
    TextView dateListeningProgramTextView;
    @BindView(R.id.programImageView)
    RoundedCornersImageView programImageView;
    @BindView(R.id.recordsList)
    RecyclerView recordsList;
    @BindView(R.id.titleListeningProgramTextView)
    TextView titleListeningProgramTextView;
    @BindView(R.id.loadingListProgressBar)
    ProgressBar loadingListProgressBar;
    @BindView(R.id.emptyListTextView)
    TextView emptyListTextView;
    @BindView(R.id.imageRecordRelativeLayout)
    RelativeLayout imageRecordRelativeLayout;
    @BindView(R.id.recordDataLayout)
    LinearLayout recordDataLayout;
    @BindView(R.id.listLayout)
    LinearLayout listLayout;
    @BindView(R.id.connectingProgressBar)
    ProgressBar connectingProgressBar;
    @BindView(R.id.leftTimeTextView)
    TextView leftTimeTextView;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.titleActionBarTextView)
    TextView titleActionBarTextView;
    @BindView(R.id.buttonPlayImageView)
    ImageView buttonPlayImageView;
    //runtime
    private ApiFacade api;
    /**
     * Stays null until a non-empty response arrives, then holds the records sorted newest first;
     * setData and the listener only run after that.
     */
    private List<Record> records;
    private Record currentShow;//одна из записей
    /**
     * The two cases are told apart only by comparing title with the another_prog_string resource;
     * the synthetic Record built in onPlay carries that title and the service's current stream
     * URL.
     */
    private Record currentPlay;//два возможных значения - current show ИЛИ другая радиостанция
    private DownloadFileTask downloadFileTask;
    /**
     * List position of currentShow; starts at 0 to match the newest record chosen in setData.
     * onRequestPermissionsResult passes it as the row to report download progress on.
     */
    private int currentPlayPosition = 0;
    private RecordsAdapter adapter;
    private Program program;
    /**
     * URL last handed to the service for a record or station; StreamService.isPlayingStream is
     * asked about this URL to decide between starting and pausing.
     */
    private String urlAudio;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the ticker runnable can update views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the pending tick.
     */
    private final Runnable updatePositionRunnable = this::updateCurrentPosition;
    private MainViewModel mainViewModel;
    private MainViewModel.Listener listener;
    /**
     * Milliseconds, as reported by StreamService.getTotalDuration; while below 1000 the ticker
     * re-reads it on every tick.
     */
    private int totalDurationTime;
    private String loadUrl;
    /**
     * The launching intent must carry a Parcelable Program under this key;
     * getIntentDataAndSetupView reads its title, content, image and id.
     */
    public final static String PROGRAM_KEY = "PROGRAM_KEY";
    public static final int WRITE_STORAGE_REQUEST_CODE = 3333; // The request code
    /**
     * Set by updateTotalTime when the total is at least one hour, so the elapsed label uses the
     * same h:mm:ss or mm:ss form as the total label.
     */
    private boolean longProgram = false;
    /**
     * True only between onStart and onStop; updateCurrentPlayInfo skips all view and Glide work
     * outside that window.
     */
    private boolean isActivityStarted = false;//текущая активность запущена
    /**
     * Set by a play tap in the list; it makes playFromStorage or playFromStream start playback
     * instead of toggling, and each clears it once consumed.
     */
    private boolean startNow = false;
    /**
     * Raised when the user releases the seek bar so the next tick does not overwrite the dragged
     * position with the service's previous one; that tick clears it again, so exactly one tick is
     * skipped.
     */
    public static boolean freeze = false;
    /**
     * Extra key for the Record sent with ACTION_PLAY_IN_STORAGE.
     */
    public final static String RECORD_TAG = "RECORD_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
        // Must follow setContentView, because the @BindView ids are looked up in the inflated
        // layout; every later step in onCreate touches these fields.
        ButterKnife.bind(this);
        api = new ApiFacade();
        /**
         * Перемотка
         */
        setupSeekBar();
        /**
         * Данные программы
         */
        getIntentDataAndSetupView();
        /**
         * Загрузка записей
         */
        loadRecords();
        /**
         * Фильтр обновления состояния
         */
        setupIntentFilter();
        /**
         * Таймер для обновления состояния проигрывания
         */
        updateCurrentPosition();
        /**
         * Обновляем состояние кнопки, если воспроизведение записи уже было запущено до старта активности
         */
        updateControl(StreamService.isPlayingRecordStorage || StreamService.isPlayingRecordStream);
    }

    private void getIntentDataAndSetupView() {
        program = getIntent().getParcelableExtra(PROGRAM_KEY);
        titleActionBarTextView.setText(program.title);
        titleListeningProgramTextView.setText(program.title);
        descriptionListeningProgramTextView.setText(html2text(program.content));
        // Posted so the height is computed after the TextView has a layout; before layout
        // getLineCount returns 0 and the four-line check would never trigger.
        descriptionListeningProgramTextView.post(this::setHeightRecordDataLayout);
        float radius = getResources().getDimension(R.dimen.default_radius);
        programImageView.setRadius(radius, radius, radius, radius, radius, radius, radius, radius);
        setBackgroundShadow();
        Glide
                .with(this)
                .load(program.image)
                .into(programImageView);
    }

    /**
     * Html.fromHtml parses the markup into styled text and toString keeps only the characters, so
     * for example "<b>News &amp; talk</b>" becomes "News & talk".
     */
    @NonNull
    public static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Spinner and list are shown exclusively of each other; the list is hidden while the request
     * runs.
     */
    private void showProgressLoadingData(boolean showProgress) {
        if (showProgress) {
            loadingListProgressBar.setVisibility(View.VISIBLE);
            recordsList.setVisibility(View.GONE);
        } else {
            loadingListProgressBar.setVisibility(View.GONE);
            recordsList.setVisibility(View.VISIBLE);
        }
    }

    private void setupIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // The receiver is unregistered in onDestroy.
        filter.addAction(StreamService.UPDATE_CONTROLS_INTENT);
        // Registered only after the views are bound, because onReceive touches the spinner and
        // play button.
        registerReceiver(updateControlsReceiver, filter);
    }

    /**
     * Any UPDATE_CONTROLS_INTENT ends the connecting spinner started by playFromStream, then
     * recomputes the total time and button icon from the service state.
     */
    private BroadcastReceiver updateControlsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {//Обновление сосояния кнопок
            showProgressConnectingStream(false);
            updateControlStateFromRemote();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        isActivityStarted = true;
    }

    /**
     * Устанавливаем высоту окна с описанием программы
     */
    private void setHeightRecordDataLayout() {
        final ViewGroup.LayoutParams layoutParams = recordDataLayout.getLayoutParams();
        // The height is clamped to minHeight..maxHeight. Empty text gets minHeight, and more than
        // four lines get maxHeight.
        int minHeight = (int) getResources().getDimension(R.dimen.min_height_description);
        int maxHeight = (int) getResources().getDimension(R.dimen.max_height_description);
        int height = recordDataLayout.getHeight();
        if (descriptionListeningProgramTextView.getText().toString().isEmpty()) {
            layoutParams.height = minHeight;
        } else if (descriptionListeningProgramTextView.getLineCount() > 4) {
            layoutParams.height = maxHeight;
        } else {
            // Worked example with minHeight 100 and maxHeight 300: a current height of 50 becomes
            // 100, 150 stays 150, and 350 passes this line as 350 and is cut to 300 on the next.
            layoutParams.height = height > minHeight ? height : minHeight;
            layoutParams.height = maxHeight > height ? layoutParams.height : maxHeight;
        }
        recordDataLayout.setLayoutParams(layoutParams);
    }

    private void setBackgroundShadow() {
        // View.setBackground exists only from Jelly Bean, so older devices keep the layout's own
        // background; the drawable is painted on a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageRecordRelativeLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imageRecordRelativeLayout.setBackground(new CustomBackgroundDrawable(
                    getResources().getDimension(R.dimen.record_image_margin),
                    getResources().getDimension(R.dimen.record_image_margin),
                    getResources().getDimension(R.dimen.image_corner_radius)));
        }
    }

    private void loadRecords() {
        showProgressLoadingData(true);
        Log.d("program_tag", String.valueOf(program.id));
        api.getRecords(program.id, new retrofit.Callback<List<Record>>() {
            @Override
            public void success(List<Record> records, Response response) {
                // A null or empty response keeps records null and shows emptyListTextView instead
                // of a list.
                if (records != null && records.size() != 0) {
                    //подготовка данных
                    ProgramActivity.this.records = records;
                    for (Record rec : ProgramActivity.this.records
                            ) {
                        // Untitled records take the program title; onPlay calls title.equals on
                        // the chosen record, so a null title would fail there.
                        if (rec.title == null) {
                            rec.title = program.title;
                        }
                    }
                    // Sorts by date descending (seconds since the epoch, see getDate), so index 0
                    // is the newest and becomes the first currentShow.
                    Collections.sort(ProgramActivity.this.records, (lhs, rhs) -> (int) (rhs.date - lhs.date));
                    //подготовка данных
                    setupListener();//слушатель плейера
                    setData();
                    showProgressLoadingData(false);
                } else {
                    showProgressLoadingData(false);
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure records stays null and no adapter is attached; only a toast reports
                // the error.
                showProgressLoadingData(false);
                Toast.makeText(ProgramActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setData() {
        // Records is non-empty on the only call path, so this picks the newest record.
        currentShow = records.size() == 0 ? null : records.get(0);
        updateCurrentPlayInfo();
        mainViewModel = new MainViewModel(records, listener);
        adapter = new RecordsAdapter(this, mainViewModel);
        recordsList.setLayoutManager(new LinearLayoutManager(this));
        recordsList.setVerticalScrollBarEnabled(true);
        recordsList.setAdapter(adapter);
    }

    @OnClick(R.id.backButtonImage)
    void onBackImagePressed() {
        finish();
    }

    /**
     * Запуск и останов проигрывания
     * У нас могут играть 3 объекта - (two possible values - current show OR another station):
     * - текущая запись (currentShow) или запись программы слушателя (currentPlay)
     * - запись из хранилища
     * - онлайн поток
     */
    @OnClick(R.id.buttonPlayImageView)
    public void onPlay() {
        // A null currentPlay means this screen has not started anything. If the service is already
        // playing, the first tap pauses it and remembers it as another program with the service's
        // current stream URL, so the next tap resumes it through the station branch below.
        // Otherwise the selected record becomes currentPlay.
        if (currentPlay == null) {//если плеер не запущен
            if (StreamService.isPlayingRecordStream || StreamService.isPlayingRecordStorage) {
                switchToStopMode();
                //значит плейер включен и играет другая радиостанция нажимаем паузу (настраиваем другую  radio)
                currentPlay = new Record();
                currentPlay.title = getString(R.string.another_prog_string);
                currentPlay.url = StreamService.getCurrentStream();
                urlAudio = currentPlay.url;
                return;
            } else currentPlay = currentShow;
        }
        // Station branch: playingSourceName picks the resume path. Record branch: online, a
        // downloaded file that is not still loading plays from storage, otherwise the audio URL is
        // streamed; offline only a stored file can play.
        if (currentPlay != null) {//играет станция или запись программы
            //a) станция
            if (currentPlay.title.equals(getString(R.string.another_prog_string))) {
                if (StreamService.playingSourceName.equals(StreamService.RECORD_STORAGE)) {
                    // Cleared so playFromStorage toggles on the service's current state instead of
                    // forcing a fresh start.
                    startNow = false;
                    playFromStorage();
                    //играет запись из хранилища
                } else if (StreamService.playingSourceName.equals(StreamService.RECORD_STREAM)) playFromStream();
                //играет онлайн запись
                return;
            }
            //b) запись программы
            //если подключение доступно
            if (new CheckingInternetConnection(this).connected()) {
                //если файл успешно загружен, то воспроизведение - из хранилища,
                //если не загружен, то воспроизведение - из сети
                if (FileHelper.getInstance().isFileExists(currentPlay) && !mainViewModel.isRecordLoading()) playFromStorage();
                else playFromStream();
                //нет подключения
            } else {
                // из хранилища, если загрузка завершена или остановлена
                tryPlayFromStorage();
            }
        }
    }

    //connectingProgressBar спинируется, когда идет подключение к сети
    private void showProgressConnectingStream(boolean show) {
        // The spinner takes the button's place, so the user cannot tap play again while
        // connecting.
        if (show) {
            connectingProgressBar.setVisibility(View.VISIBLE);
            buttonPlayImageView.setVisibility(View.GONE);
        } else {
            connectingProgressBar.setVisibility(View.GONE);
            buttonPlayImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline path; checks the file of currentShow, the selected row, and otherwise stops storage
     * playback and shows the connection error.
     */
    private void tryPlayFromStorage() {
        if (FileHelper.getInstance().isFileExists(currentShow)) playFromStorage();
        else stopPlayInStorageAndShowMessage();
    }

    /**
     * With startNow it always starts and shows pause; otherwise it toggles, pausing if the service
     * reports storage playback and starting currentPlay if not.
     */
    private void playFromStorage() {//проигрываем запись из хранилища
        if (startNow) {//нажата кнопка play на списке записей
            startNow = false;
            buttonPlayImageView.setImageResource(R.drawable.ic_pause);
            playStorage(currentPlay);
            // Recorded so a later onPlay in the station branch knows to resume from storage rather
            // than stream.
            StreamService.setPlayingSourceName(StreamService.RECORD_STORAGE);
            return;
        }
        //если сейчас проигрывается запись из хранилища
        if (StreamService.isPlayingStorage()) switchToStopMode();
        //запускаем запись из хранилища
        else {
            updateControl(true);
            playStorage(currentPlay);
            StreamService.setPlayingSourceName(StreamService.RECORD_STORAGE);
        }
    }

    /**
     * Shows the play icon immediately rather than waiting for the service's broadcast.
     */
    private void switchToStopMode() {
        pause();
        buttonPlayImageView.setImageResource(R.drawable.ic_play);
    }

    /**
     * Three cases: a remembered station resumes its URL; a record starts by fetching its audio URL
     * when that URL is not playing or a list tap forced a start; otherwise the playing record is
     * paused.
     */
    private void playFromStream() {//проиграть онлайн радио и запись в онлайн
        //онлайн проигрывание радиостанции
        if (currentPlay.title.equals(getString(R.string.another_prog_string))) {
            play(currentPlay.url);
            StreamService.setPlayingSourceName(StreamService.RECORD_STREAM);
        //если онлайн запись и не нажата кнопка play на списке записей
        } else if (!StreamService.isPlayingStream(urlAudio) || startNow) {
            startNow = false;
            buttonPlayImageView.setImageResource(R.drawable.ic_pause);
            // The spinner stays up until the UPDATE_CONTROLS_INTENT broadcast or the failure callback
            // hides it.
            showProgressConnectingStream(true);
            api.getAudio(currentPlay.audio_id, new retrofit.Callback<List<Audio>>() {
                @Override
                public void success(List<Audio> audios, Response response) {
                    // Only the first Audio in the response is used; urlAudio is updated so later
                    // isPlayingStream checks compare against the URL now playing.
                    urlAudio = audios.get(0).url;
                    //запускаем проигрывание файла с сервера
                    play(audios.get(0).url);
                    StreamService.setPlayingSourceName(StreamService.RECORD_STREAM);
                    StreamService.recordStreamName = currentPlay.title;
                }

                @Override
                public void failure(RetrofitError error) {
                    // Hides the spinner and restores the play icon, since no broadcast will arrive
                    // to do so.
                    error.printStackTrace();
                    showProgressConnectingStream(false);
                    buttonPlayImageView.setImageResource(R.drawable.ic_play);
                }
            });
        //если сейчас проигрывается онлайн запись
        } else {
            switchToStopMode();
        }
    }

    /**
     * Sends ACTION_STOP to the service, restores the play icon and reports the missing connection.
     */
    private void stopPlayInStorageAndShowMessage() {
        stopPlayStorage();
        buttonPlayImageView.setImageResource(R.drawable.ic_play);
        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Слушаем события от вью моделей записей
     * Вот здесь начинаются чудеса...
     */
    private void setupListener() {//слушатель плейера
        // Callbacks from MainViewModel; they update the selected record, downloads and playback in
        // this activity.
        listener = new MainViewModel.Listener() {
            @Override
            public void onRecordChanged(RecordsViewModel recordsViewModel, int pos) {
                // Repeated reports of the same position are ignored so the panel is not reloaded;
                // since the counter starts at 0, selecting the first row at start changes nothing.
                if (currentPlayPosition != pos) {
                    currentShow = recordsViewModel.getRecord();
                    currentPlayPosition = pos;
                    updateCurrentPlayInfo();
                }
            }

            @Override
            public void downLoadRecord(Record record, int pos) {
                // The download target is currentShow, not the record argument; pos is the row that
                // receives progress updates.
                checkedReady(pos);
            }

            @Override
            public void deleteRecord(RecordsViewModel recordsViewModel, int pos) {
                // Only a successful delete updates the row; playback is stopped when the deleted
                // record is the very object being played (reference comparison).
                if (FileHelper.getInstance().isFileDelete(recordsViewModel.getRecord())) {
                    Toast.makeText(getBaseContext(), R.string.delete_audio_text, Toast.LENGTH_SHORT).show();
                    mainViewModel.deletedSuccess(pos);
                    if (currentPlay == recordsViewModel.getRecord()) stopPlayStorage();
                }
            }

            @Override
            public void playRecord(Record record, int pos) {
                // The record argument is unused; currentShow is forced into currentPlay, replacing
                // any remembered station, and startNow makes onPlay start rather than toggle.
                startNow = true;
                currentPlay = currentShow;
                onPlay();
            }
        };
    }

    /**
     * Connected with permission downloads now; connected without permission triggers the request,
     * and onRequestPermissionsResult finishes the job; offline remembers the row and shows an
     * error.
     */
    private void checkedReady(int pos) {//исследуем сеть на готовность загрузки
        CheckingInternetConnection internetConnection = new CheckingInternetConnection(this);
        if (internetConnection.connected() && isAccessUserPermission())
            loadFile(currentShow, pos);
        else if (!internetConnection.connected()) {
            currentPlayPosition = pos;
            Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false right after asking, so the caller does not download; the answer arrives
     * asynchronously.
     */
    private boolean isAccessUserPermission() {//запрос разрешения на запись записей
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(
                this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_STORAGE_REQUEST_CODE) {
            // A cancelled request delivers empty arrays, which fails the length check and shows
            // the error toast.
            if (permissions.length == 1 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                loadFile(currentShow, currentPlayPosition);

            else Toast.makeText(this, getString(R.string.error_preference_save), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadFile(final Record record, final int pos) {
        // The audio lookup uses currentShow.audio_id; the URL goes into the loadUrl field, which
        // startLoad reads.
        api.getAudio(currentShow.audio_id, new retrofit.Callback<List<Audio>>() {
            @Override
            public void success(List<Audio> audios, Response response) {
                loadUrl = audios.get(0).url;
                startLoad(record, pos);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), "Error. Please, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startLoad(Record record, int pos) {
        // Each call replaces the stored task reference with a new task for the given row.
        downloadFileTask = new DownloadFileTask(record, loadUrl, pos, new DownloadFileTask.FileLoaderListener() {
            @Override
            public void setProgress(int progress, int pos) {
                mainViewModel.updateProgressLoading(progress, pos);
            }

            @Override
            public void onSuccess(int pos) {
                mainViewModel.finishLoading(pos);
            }

            @Override
            public void onFailed(String err) {
                // Called on the download's thread. The row leaves its loading state.
                runOnUiThread(() -> {
                    // Ends the row's loading state so it can be tapped again.
                    mainViewModel.finishLoading(pos);
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                });
            }
        });
        // The thread-pool executor lets several downloads run side by side, unlike execute, which
        // runs AsyncTasks one at a time.
        downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupSeekBar() {
        // Progress values run 0..99; the same scale is sent as the seek position and read back
        // from getPlayerProgress.
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    //SEEK BAR
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // setProgress from the ticker also fires this callback with fromUser
                        // false; filtering on it keeps programmatic updates from issuing seeks.
                        if (fromUser) {
                            seekPlayer(progress);
                            seekBar.setProgress(progress);
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Log.d("LOG_TIME", "start");
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Log.d("LOG_TIME", "stop");
                        // Makes the next ticker pass leave the bar where the user dropped it.
                        freeze = true;
                    }
                });
    }

    /**
     * Обновление данных проигрываемой записи
     */
    private void updateCurrentPlayInfo() {
        if (currentShow != null) {
            if (isActivityStarted) {
                Glide
                        .with(this)
                        .load(currentShow.image)
                        .into(programImageView);
                titleListeningProgramTextView.setText(currentShow.title);
                // Newlines are stripped so the description runs as one paragraph; the height is
                // then recomputed after layout, as in getIntentDataAndSetupView.
                descriptionListeningProgramTextView.setText(currentShow.content.replace("\n", ""));
                // date is in seconds; getDate scales it to milliseconds.
                dateListeningProgramTextView.setText(getDate(currentShow.date));
                descriptionListeningProgramTextView.post(this::setHeightRecordDataLayout);
            }
        }
    }

    /**
     * Заполнение panel управления состоянием проигрывания
     */
    private void updateControlStateFromRemote() {
        updateTotalTime();
        // Follows the same source choice as onPlay, so the icon reflects the source a tap would
        // act on: station flags, stored file, or the stream at urlAudio.
        if (currentPlay != null && currentPlay.title != null && currentPlay.title.equals(getString(R.string.another_prog_string)))
            updateControl(StreamService.isPlayingRecordStream || StreamService.isPlayingRecordStorage);
        else {
            if (new CheckingInternetConnection(this).connected()) {
                // из хранилища, если загрузка завершена и остановлена
                if (FileHelper.getInstance().isFileExists(currentPlay) && !mainViewModel.isRecordLoading())
                    updateControl(StreamService.isPlayingStorage());
                else updateControl(StreamService.isPlayingStream(urlAudio));
            } else {
                // Offline without a stored file the icon is left as it was.
                if (FileHelper.getInstance().isFileExists(currentPlay))
                    updateControl(StreamService.isPlayingStorage());
            }
        }
    }

    /**
     * Кнопка play на panel
     */
    private void updateControl(boolean isPlaying) {
        if (isPlaying) buttonPlayImageView.setImageResource(R.drawable.ic_pause);
        else buttonPlayImageView.setImageResource(R.drawable.ic_play);
    }

    /**
     * Таймер для обновления времени проигрывания
     * Используется локально в данном активити + данные читаются из сервиса
     */
    @SuppressLint("DefaultLocale")
    private void updateCurrentPosition() {//таймер
        if (handler != null) {
            // Cancelling first keeps a single pending tick, even though onCreate, play and
            // playStorage all call this method.
            handler.removeCallbacks(updatePositionRunnable);//останавливаем предыдущий
            if (totalDurationTime < 1000) updateTotalTime();
            // During a live stream or right after a drag the labels and bar are left alone; the
            // else clears freeze so only one tick is skipped.
            if (!freeze && !StreamService.isPlayingLiveStream) {//если не бегунок не перетаскивается и играет не online
                seekBar.setProgress(StreamService.getPlayerProgress());
                Log.d("LOG_TIME", String.valueOf(StreamService.getPlayerProgress()));
                seekBar.setSecondaryProgress(StreamService.getLoadProgress());
                int currentPos = StreamService.getCurrentPos();
                //вычисление времени
                int hours = currentPos / (1000 * 60 * 60) % 24;
                int minutes = currentPos / (1000 * 60) % 60;
                int seconds = currentPos / 1000 % 60;
                String elapsedTime = longProgram ?
                        String.format("%01d:%02d:%02d", hours, minutes, seconds) :
                        String.format("%02d:%02d", minutes, seconds);
                passedTimeTextView.setText(elapsedTime);
                //end вычисление времени
            } else freeze = false;
            // Reschedules itself every second until onDestroy removes the callback.
            handler.postDelayed(updatePositionRunnable, 1000);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateTotalTime() {
        // Example: 754,000 ms gives 0 hours, 12 minutes, 34 seconds, so the label reads "12:34"
        // and longProgram becomes false.
        totalDurationTime = StreamService.getTotalDuration();
        //вычисление времени
        int hours = totalDurationTime / (1000 * 60 * 60) % 24;
        int minutes = totalDurationTime / (1000 * 60) % 60;
        int seconds = totalDurationTime / 1000 % 60;
        String totalTime;
        if (hours > 0) {
            totalTime = String.format("%01d:%02d:%02d", hours, minutes, seconds);
            longProgram = true;
        } else {
            totalTime = String.format("%02d:%02d", minutes, seconds);
            longProgram = false;
        }
        leftTimeTextView.setText(totalTime);
        //end вычисление времени
    }

    /**
     * Restarts the ticker, then hands the URL to the service under the "url" extra with no action
     * set.
     */
    private void play(String url) {
        updateCurrentPosition();
        Intent intent = new Intent(this, StreamService.class);
        intent.putExtra("url", url);
        startService(intent);
    }

    /**
     * The service receives the whole Record under RECORD_TAG together with the storage-play
     * action.
     */
    private void playStorage(Record record) {
        updateCurrentPosition();
        Intent intent = new Intent(this, StreamService.class);
        intent.setAction(StreamService.ACTION_PLAY_IN_STORAGE);
        intent.putExtra(RECORD_TAG, record);
        startService(intent);
    }

    /**
     * Every command to the player is a startService intent whose action tells StreamService what
     * to do, delivered to its onStartCommand.
     */
    private void pause() {
        Intent intent = new Intent(this, StreamService.class);
        intent.setAction(StreamService.ACTION_PAUSE);
        startService(intent);
    }

    private void stopPlayStorage() {
        Intent intent = new Intent(this, StreamService.class);
        intent.setAction(StreamService.ACTION_STOP);
        startService(intent);
    }

    /**
     * position is the seek bar value on the 0..99 scale.
     */
    private void seekPlayer(int position) {//изменение проигрываемого участка записи
        Intent intent = new Intent(this, StreamService.class);
        intent.setAction(StreamService.ACTION_SEEK);
        intent.putExtra("position", position);
        startService(intent);
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(long timestamp) {
        // Multiplies in long arithmetic, turning seconds into the milliseconds Date expects; the
        // result uses the device's time zone.
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setupIntentFilter; removing the callback stops the ticker that would
        // otherwise keep posting with this activity; the download task reference is dropped.
        unregisterReceiver(updateControlsReceiver);
        handler.removeCallbacks(updatePositionRunnable);
        downloadFileTask = null;
    }
}
