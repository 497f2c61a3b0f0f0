/*
 * Keeps one RecordsViewModel per Record and coordinates them. Item view models report select,
 * download, delete and play requests here. Each request finds the item's index by audio_id and is
 * passed to the Listener. Progress, finish and delete results come back by index and are pushed to
 * the matching item. Selection deselects every item with a different audio_id. The shared
 * isRecordLoading flag is set when a download is requested, and cleared when playback starts or a
 * download finishes.
 */
package fm.teos.radio.ui.records;

import fm.teos.radio.entity.Record;

import java.util.ArrayList;
import java.util.List;

public class MainViewModel {

    private boolean isRecordLoading;
    /**
     * Order matches the records passed in, and positions sent to the Listener or taken by
     * updateProgressLoading, finishLoading and deletedSuccess are indexes into this list.
     */
    private List<RecordsViewModel> recordsViewModels = new ArrayList<>();
    private Listener listener;

    public MainViewModel(List<Record> records, Listener listener) {
        this.listener = listener;
        for (Record record : records)
            recordsViewModels.add(new RecordsViewModel(record, this));
    }

    /**
     * Items with a different audio_id are deselected, and each matching item is reported to the
     * listener with its index, so duplicate ids give several onRecordChanged calls.
     */
    void onRecordSelect(RecordsViewModel selectViewModel) {
        for (int i = 0; i < recordsViewModels.size(); i++) {
            if (recordsViewModels.get(i).getRecord().audio_id != selectViewModel.getRecord().audio_id)
                recordsViewModels.get(i).disableRecord();
            else
                listener.onRecordChanged(recordsViewModels.get(i), i);
        }
    }

    /**
     * Unlike onRecordSelect, the matching item is selected here directly and the listener is not
     * told.
     */
    public void onRecordPlaying(Record selectRecord) {
        for (int i = 0; i < recordsViewModels.size(); i++) {
            if (recordsViewModels.get(i).getRecord().audio_id != selectRecord.audio_id)
                recordsViewModels.get(i).disableRecord();
            else
                recordsViewModels.get(i).enableRecord();
        }
    }

    void onDownLoadRecord(RecordsViewModel selectRecord) {
        // Falls back to 0 when no audio_id matches, and with duplicate ids the last match wins;
        // for example ids [5, 7, 5] and a selection of 5 give position 2.
        int position = 0;
        for (int i = 0; i < recordsViewModels.size(); i++) {
            if (recordsViewModels.get(i).getRecord().audio_id == selectRecord.getRecord().audio_id) {
                position = i;
            }
        }

        listener.downLoadRecord(selectRecord.getRecord(), position);
        isRecordLoading = true;
    }

    void onDeleteRecord(RecordsViewModel selectRecord) {
        int position = 0;
        for (int i = 0; i < recordsViewModels.size(); i++) {
            if (recordsViewModels.get(i).getRecord().audio_id == selectRecord.getRecord().audio_id) {
                position = i;
            }
        }

        listener.deleteRecord(selectRecord, position);

    }

    void onRecordStartPlayingCommand(RecordsViewModel selectRecord) {
        int position = 0;
        for (int i = 0; i < recordsViewModels.size(); i++) {
            if (recordsViewModels.get(i).getRecord().audio_id == selectRecord.getRecord().audio_id) {
                position = i;
            }
        }

        listener.playRecord(selectRecord.getRecord(), position);
        isRecordLoading = false;
    }

    public boolean isRecordLoading() {
        return isRecordLoading;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    public void updateProgressLoading(int progress, int position) {
        recordsViewModels.get(position).onStartLoading(progress);
    }

    /**
     * Clears the shared loading flag whichever position finished.
     */
    public void finishLoading(int position) {
        recordsViewModels.get(position).onFinishLoading();
        isRecordLoading = false;
    }

    public void deletedSuccess(int position) {
        recordsViewModels.get(position).onDeleteSuccess();
    }

    /**
     * Returns the internal list itself, so changes through it affect the positions used above.
     */
    public List<RecordsViewModel> getRecordsViewModels() {
        return recordsViewModels;
    }

    public interface Listener {
        void onRecordChanged(RecordsViewModel recordsViewModel, int position);

        void playRecord(Record selectRecord, int position);

        void deleteRecord(RecordsViewModel selectRecord, int position);

        void downLoadRecord(Record selectRecord, int position);
    }
}
