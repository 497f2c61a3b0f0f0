/*
 * Declares the server calls as a Retrofit interface. The paths are relative to the endpoint set
 * when the RestAdapter is built. Each method returns void and delivers its parsed result or error
 * through the Callback. The method names don't always match the paths: getCurrentStreamInfo
 * requests get-schedule, while getSchedule requests get-broadcasts_section.
 */
package fm.teos.radio.api;

import fm.teos.radio.entity.Audio;
import fm.teos.radio.entity.InfoLink;
import fm.teos.radio.entity.Program;
import fm.teos.radio.entity.Record;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface Api {

    @GET("/v2/get-schedule.php")
    void getCurrentStreamInfo(Callback<List<Program>> callback);

    @GET("/v2/get-broadcasts_section.php")
    void getSchedule(Callback<List<Program>> callback);

    @GET("/v2/get-broadcasts.php")
    void getRecords(@Query("section_id") int sectionId, Callback<List<Record>> callback);

    @GET("/v2/get-audio.php")
    void getAudio(@Query("audio_id") int audioId, Callback<List<Audio>> callback);

    /**
     * The three fields are sent form-encoded in a POST body, not in the query string.
     */
    @FormUrlEncoded
    @POST("/v2/send-mail.php")
    void sendMail(@Field("message") String message,
                  @Field("name") String name,
                  @Field("contact") String contact,
                  Callback<Object> callback);

    @GET("/v2/get-links.php")
    void getMInfoLinks(Callback<List<InfoLink>> callback);

    /**
     * Same path name as getMInfoLinks, but under v3 rather than v2.
     */
    @GET("/v3/get-links.php")
    void getTeosInfoLinks(Callback<List<InfoLink>> callback);
}
