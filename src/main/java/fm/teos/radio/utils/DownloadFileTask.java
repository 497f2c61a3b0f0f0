/*
 * Downloads one URL into a new MP3 file on a worker thread and reports back through
 * FileLoaderListener. doInBackground streams the response into a file that FileHelper names from
 * the record's title and date. It publishes percentages, which onProgressUpdate forwards together
 * with the list position. onPostExecute signals success only when a file came back. FileHelper
 * must be initialised before the task runs.
 */
package fm.teos.radio.utils;

import android.os.AsyncTask;
import android.util.Log;

import fm.teos.radio.entity.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<Void, Integer, File> {
    private Record record;
    private String url;
    /**
     * Index in the caller's list, passed back unchanged with every progress and success callback.
     */
    private int position;
    private FileLoaderListener listener;


    public DownloadFileTask(Record record, String url, int position, FileLoaderListener listener) {
        this.url = url;
        this.record = record;
        this.position = position;
        this.listener = listener;

    }

    @SuppressWarnings("deprecation")
    @Override
    protected File doInBackground(Void... voids) {
        File file = null;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            // Only the read timeout is set; connecting uses the default timeout.
            connection.setReadTimeout(15 * 1000);
            connection.connect();
            // This is -1 when the server sends no length, and then no progress is published.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            file = FileHelper.getInstance().createDownloadFile(record.title + record.date);
            output = new FileOutputStream(file);
            int count;
            byte data[] = new byte[1024];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // The percentage is computed in long arithmetic: 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A partial file is removed, so that it is not taken for a complete download.
            if (file != null) {
                file.delete();
                file = null;
            }
            // Runs on the worker thread, unlike the progress and success callbacks, which run on
            // the UI thread.
            listener.onFailed(e.getMessage());
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ex) {
                // Closing errors are reported as well, even when the copy loop finished; the file
                // is then kept and still returned.
                listener.onFailed(ex.getMessage());
                Log.d("my_log", ex.getMessage());
                ex.printStackTrace();
            }

            if (connection != null) connection.disconnect();
        }

        // Null if the download failed.
        return file;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the single percentage passed to publishProgress.
        listener.setProgress(values[0], position);
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (file != null) listener.onSuccess(position);
    }

    public interface FileLoaderListener {
        void setProgress(int progress, int position);

        void onSuccess(int position);

        void onFailed(String messageError);
    }
}
