/*
 * Static file-system helpers that check external storage and paths, create and delete files and
 * folders, and empty app directories. They also list or delete entries whose names contain a
 * keyword, write bytes, copy streams, resolve a content Uri to a path and ask the media scanner to
 * index a file. Most failures are caught and printed rather than thrown, so callers see a false,
 * empty or unchanged result instead of an exception. The media-scanner Client and its connection
 * refer to each other and drive the scan through callbacks.
 */
package com.lorvelia.android.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileHelper {

    public static boolean isSdcardAvailable() {
        // True only for MEDIA_MOUNTED; a read-only mount returns false.
        return (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSdcardPath() {
        return (Environment.getExternalStorageDirectory()).toString();
    }

    /**
     * The context is not used; the name is taken as a path.
     */
    public static boolean isFolderExist(Context context, String directoryName) {
        File dir = new File(directoryName);
        return dir.exists() && dir.isDirectory();
    }

    public static boolean isFileExist(String filename) {
        File dir = new File(filename);
        return dir.exists();
    }

    public static void makeFolder(String folderPath) {
        // Creates any missing parent folders too; the boolean result of mkdirs is dropped.
        new File(folderPath).mkdirs();
    }

    public static void makeFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() == false) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearFilesDir(Context context) {
        cleanDir(context.getFilesDir());
    }

    public static void clearExternalFilesDir(Context context) {
        cleanDir(context.getExternalFilesDir(null));
    }

    public static void clearExternalCacheDir(Context context) {
        cleanDir(context.getExternalCacheDir());
    }

    private static void cleanDir(File dir) {
        // A null directory, which getExternalFilesDir or getExternalCacheDir can return, is
        // treated like an unreadable one.
        File[] dirList = dir == null ? null : dir.listFiles();
        if (dirList == null) {
            // Directory unavailable or file list could not be read
            return;
        }
        for (File child : dirList) {
            // Only direct children are removed; File.delete fails on a non-empty subdirectory,
            // which is then left in place.
            child.delete();
        }
    }

    public static void cleanDir(File dir, String keyword) {
        File[] dirList = dir.listFiles();
        if (dirList == null) {
            // Fail to get file list
            return;
        }
        for (File child : dirList) {
            // Matches on the file name only, so the directory path does not affect the match.
            if (child.getName().contains(keyword)) {
                child.delete();
            }
        }
    }

    public static ArrayList<String> getFilesPath(File dir, String keyword) {
        ArrayList<String> filesPath = new ArrayList<String>();

        // listFiles returns null for a missing or unreadable directory; the list is then empty.
        File[] dirList = dir.listFiles();
        if (dirList == null) {
            return filesPath;
        }
        for (File child : dirList) {
            if (child.getName().contains(keyword)) {
                filesPath.add(child.getPath());
            }
        }

        return filesPath;
    }

    public static void removeFile(String filePath) {
        new File(filePath).delete();
    }

    public static boolean writeToFile(byte[] file, String path) {
        boolean success = false;

        try {
            // FileOutputStream without append truncates an existing file, so the bytes replace its
            // contents.
            FileOutputStream out = new FileOutputStream(path);
            out.write(file);
            out.flush();
            out.close();
            // Reached only if open, write, flush and close all succeed; any exception leaves the
            // result false.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Get a file path from a Uri by reading its _data column; falls back to the
     * Uri's own path if the query fails.
     * 
     * @param context
     *            The context.
     * @param contentUri
     *            The Uri to query.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // If the cursor is empty, moveToFirst returns false and getString throws, which also
            // falls back to the Uri path. A null cursor fails the same way at the line above.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The context is not used; both paths are opened as files, and the bytes are copied by the
     * stream overload.
     */
    public static void copyFile(Context context, String oldPath, String newPath) {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(oldPath);
            out = new FileOutputStream(newPath);

            copyFile(in, out);

            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is flushed or closed here,
     * so the caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void scanFile(Context context, String path, String mimeType) {
        Client client = new Client(path, mimeType);
        MediaScannerConnection connection = new MediaScannerConnection(context, client);
        // The connection must be stored on the client before connect(), since
        // onMediaScannerConnected calls scanFile on it.
        client.connection = connection;
        connection.connect();
    }

    /**
     * connect() leads to onMediaScannerConnected, which starts the scan; onScanCompleted then
     * disconnects, so each Client handles one file.
     */
    final private static class Client implements MediaScannerConnection.MediaScannerConnectionClient {
        private final String path;
        private final String mimeType;
        MediaScannerConnection connection;

        public Client(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Scan completed
            connection.disconnect();
        }
    }
}
