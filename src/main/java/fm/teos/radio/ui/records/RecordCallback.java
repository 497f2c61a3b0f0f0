/*
 * Lets a view follow one RecordsViewModel's selection, download progress and end, playback start
 * and deletion.
 */
package fm.teos.radio.ui.records;

public interface RecordCallback {
    void onSelectRecord(RecordsViewModel model);

    void onFinishDownload(RecordsViewModel model);

    void onStartDownload(RecordsViewModel model, int progress);

    void onStartPlaying(RecordsViewModel model);

    void onDeletedSuccess();
}
