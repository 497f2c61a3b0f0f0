/*
 * Creates and locates downloaded MP3 files in an app-specific music folder. initInstance creates
 * the singleton once, and it holds the context. getAlbumDir makes the folder and saves its path in
 * SharedPreferences. isFileExists, isFileDelete and getFilePath rebuild a file path from that
 * saved folder plus the record's title and date. These lookups can only find a folder after
 * createDownloadFile has run at least once.
 */
package fm.teos.radio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import fm.teos.radio.entity.Record;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    private static final String FILE_PREFIX = "Audio_";
    private static final String PATH_FILE = "PATH_FILE";
    private static final String TYPE_FILE = ".mp3";
    private static final String MY_FOLDER = "TEOS";

    @SuppressLint("StaticFieldLeak")
    private static FileHelper instance;
    private Context context;

    /**
     * Later calls keep the first context; this must run before getInstance, which otherwise
     * returns null.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new FileHelper(context);
        }
    }

    private FileHelper(Context context) {
        this.context = context;
    }

    public static FileHelper getInstance() {
        return instance;
    }

    public File createDownloadFile(String name) throws IOException {

        // Spaces become underscores: title "Night Talk" with date 42 gives
        // "Audio_Night_Talk42.mp3".
        String fileName = FILE_PREFIX + name.replaceAll(" ", "_") + TYPE_FILE;

        File file = new File(getAlbumDir(), fileName);
        // createNewFile returns false when the file already exists; that file is still returned,
        // and a FileOutputStream opened on it truncates it.
        boolean newFile = file.createNewFile();
        if (!newFile) Log.e(FileHelper.class.getSimpleName(), "file not created");
        return file;
    }

    @SuppressLint("CommitPrefEdits")
    private File getAlbumDir() {
        ContextWrapper wrapper = new ContextWrapper(context);
        File musicDir = wrapper.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File albumsDir = new File(musicDir, MY_FOLDER);
        // mkdirs returns false when the folder already exists, so this log also appears on every
        // call after the first.
        boolean dirsCreated = albumsDir.mkdirs();
        if (!dirsCreated) Log.e(FileHelper.class.getSimpleName(), "Directory not created");
        // The folder path is saved on every call, so the lookup methods below can rebuild file
        // paths without creating the folder.
        SharedPreferences preferences = context.getSharedPreferences(PATH_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PATH_FILE, albumsDir.getPath());
        editor.apply();
        return albumsDir;
    }

    public boolean isFileExists(Record record) {
        boolean result = false;
        // A date of 0 counts as missing and gives false.
        if (record != null && record.title != null && record.date != 0) {
            String title = (record.title + record.date).replaceAll(" ", "_");
            String path = "";
            SharedPreferences preferences = context.getSharedPreferences(PATH_FILE, Context.MODE_PRIVATE);
            String location = preferences.getString(PATH_FILE, null);
            if (location != null) {
                path = location + "/" + FILE_PREFIX + title + TYPE_FILE;
            }
            File file = new File(path);
            result = file.exists();
        }
        return result;
    }

    public boolean isFileDelete(Record record) {
        // Expects a non-null record; the name is built the same way as in createDownloadFile.
        String title = (record.title + record.date).replace(" ", "_");
        String path = "";
        SharedPreferences preferences = context.getSharedPreferences(PATH_FILE, Context.MODE_PRIVATE);
        String location = preferences.getString(PATH_FILE, null);
        if (location != null) {
            path = location + "/" + FILE_PREFIX + title + TYPE_FILE;
        }
        File file = new File(path);
        // False when nothing was deleted.
        return file.delete();
    }

    public String getFilePath(Record record) {
        String path = "";
        if (record != null) {
            String title = (record.title + record.date).replace(" ", "_");
            SharedPreferences preferences = context.getSharedPreferences(PATH_FILE, Context.MODE_PRIVATE);
            String location = preferences.getString(PATH_FILE, null);
            if (location != null) {
                path = location + "/" + FILE_PREFIX + title + TYPE_FILE;
            }
            File file = new File(path);
            // A null record gives an empty string.
            path = file.getPath();
        }
        return path;
    }
}
