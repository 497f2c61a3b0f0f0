package fm.teos.radio.api;

import fm.teos.radio.BuildConfig;
import fm.teos.radio.entity.Audio;
import fm.teos.radio.entity.InfoLink;
import fm.teos.radio.entity.Program;
import fm.teos.radio.entity.Record;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Thin wrapper: every method forwards its arguments to Api unchanged.
 */
public class ApiFacade {
    /**
     * Same value as BuildConfig.ENDPOINT but held separately, so changing one does not change the
     * other.
     */
    private static final String ENDPOINT = "https://api.example/mobile/api";
    /**
     * Only a debug build logs headers and bodies of every request and response, which include the
     * sendMail form fields; a release build logs none of them.
     */
    private Api api = new RestAdapter.Builder()
            // The teos.endpoint system property, when set, points the app at another server.
            .setEndpoint(System.getProperty("teos.endpoint", ENDPOINT))
            .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
            .build()
            .create(Api.class);

    public void getCurrentStreamInfo(Callback<List<Program>> callback) {
        api.getCurrentStreamInfo(callback);
    }

    public void getSchedule(Callback<List<Program>> callback) {
        api.getSchedule(callback);
    }

    public void getRecords(int sectionId, Callback<List<Record>> callback) {
        api.getRecords(sectionId, callback);
    }

    public void getAudio(int audioId, Callback<List<Audio>> callback) {
        api.getAudio(audioId, callback);
    }

    public void sendMail(String message, String name, String contact, Callback<Object> callback) {
        api.sendMail(message, name, contact, callback);
    }

    public void getInfoLinks(Callback<List<InfoLink>> callback) {
        if (BuildConfig.APPLICATION_ID.equals("ua.radiom")){
            api.getMInfoLinks(callback);
        }else {
            api.getTeosInfoLinks(callback);
        }
    }
}
