/*
 * Holds one Record's view state: whether its file exists, is downloading, is playing and is
 * selected. User actions (select, download, delete, play) go up to the owning MainViewModel.
 * Results come back through package-private methods that update the flags and notify the optional
 * RecordCallback. The callback may be unset, so every notify is null-checked.
 */
package fm.teos.radio.ui.records;

import fm.teos.radio.entity.Record;
import fm.teos.radio.utils.FileHelper;

public class RecordsViewModel {

    private Record record;
    private boolean isRecordPlaying;
    private boolean isRecordExist;
    private boolean isRecordLoading;
    private boolean isRecordSelect;
    private RecordCallback callback;
    private MainViewModel mainViewModel;

    RecordsViewModel(Record record, MainViewModel mainViewModel) {
        this.record = record;
        this.mainViewModel = mainViewModel;
        // File existence is read here at construction and read again after a download finishes.
        setupState();
    }

    private void clearRecordExist() {
        isRecordExist = false;
    }

    public boolean isRecordLoading() {
        return isRecordLoading;
    }

    public boolean isRecordPlaying() {
        return isRecordPlaying;
    }

    public boolean isRecordExist() {
        return isRecordExist;
    }

    /**
     * The own callback fires before MainViewModel deselects the others; the matching item is then
     * reported through the listener rather than enabled again.
     */
    public void setRecordSelect() {
        isRecordSelect = true;
        if (callback != null)
            callback.onSelectRecord(this);
        mainViewModel.onRecordSelect(this);
    }

    void enableRecord() {
        isRecordSelect = true;
        if (callback != null)
            callback.onSelectRecord(this);
    }

    void disableRecord() {
        isRecordSelect = false;
        if (callback != null)
            callback.onSelectRecord(this);
    }

    public boolean isRecordSelect() {
        return isRecordSelect;
    }

    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
    }

    private void setupState() {
        isRecordExist = FileHelper.getInstance().isFileExists(record);

    }

    public Record getRecord() {
        return record;
    }

    public void startDownload() {
        mainViewModel.onDownLoadRecord(this);
    }

    public void deleteRecord() {
        mainViewModel.onDeleteRecord(this);
    }

    void onStartLoading(int progress) {
        isRecordLoading = true;
        if (callback != null)
            callback.onStartDownload(this, progress);
    }

    /**
     * isRecordPlaying is set here and no method in this class clears it.
     */
    public void onStartPlaying() {
        isRecordPlaying = true;
        if (mainViewModel != null)
            mainViewModel.onRecordStartPlayingCommand(this);
    }

    void onFinishLoading() {
        // Re-checking the file means a download that left no file keeps isRecordExist false.
        setupState();
        isRecordLoading = false;
        if (callback != null)
            callback.onFinishDownload(this);
    }

    /**
     * Deleting also drops the selection; the loading and playing flags keep their values.
     */
    void onDeleteSuccess() {
        clearRecordExist();
        isRecordSelect = false;
        if (callback != null)
            callback.onDeletedSuccess();
    }
}
