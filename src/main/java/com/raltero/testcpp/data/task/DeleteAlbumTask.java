/*
 * Removes a client record through the AlbumRemover and then, when a folder path was given, deletes
 * that folder's files through the media content provider and finally the folder itself. It runs as
 * a Runnable and reports no result back to the caller.
 */
package com.raltero.testcpp.data.task;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.raltero.testcpp.database.AlbumRemover;
import com.raltero.testcpp.core.model.ClientSession;

import java.io.File;

public class DeleteAlbumTask implements Runnable {

    private AlbumRemover store;
    private String folderPath;
    private final Context context;
    private final ClientSession album;

    public DeleteAlbumTask(Context context, ClientSession album, AlbumRemover store, String folderPath) {
        this.context = context;
        this.album = album;
        this.store = store;
        this.folderPath = folderPath;
    }

    @Override
    public void run() {
        Log.i("DeleteAlbumTask","run");
        store.removeClient(album);
        // A null path skips the file cleanup, but the store removal above has already run either
        // way.
        if(folderPath!=null) {
            removeFolder(folderPath);
        }
    }

    private void removeFolder(String pathFolder) {
        Log.i("DeleteAlbumTask"," removeFolder pathFolder "+pathFolder);
        File dir = new File(pathFolder);
        // A missing folder is not treated as an error, and nothing on disk is touched.
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            // Only the direct children are handled, each through the media store, and the outcome
            // of each delete is only logged.
            for (File child : dir.listFiles()) {
                boolean isRemove = deleteFile(context, child);
                Log.i("DeleteAlbumTask","isRemove="+isRemove);
            }
        }
        // The folder delete runs even if some children remain, and File.delete returns false
        // rather than throwing on a non-empty directory.
        dir.delete();
    }

    /**
     * Deletes by matching the DATA column of the external files content URI against the absolute
     * path. If the file still exists afterwards it tries once more, and it reports success only
     * when the file is gone from disk.
     */
    private static boolean deleteFile(Context context, File file) {
        String where = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = new String[] { file.getAbsolutePath() };
        final ContentResolver contentResolver = context.getContentResolver();
        Uri URI = MediaStore.Files.getContentUri("external");
        contentResolver.delete(URI, where, selectionArgs);
        if (file.exists()) {
            contentResolver.delete(URI, where, selectionArgs);
        }
        return !file.exists();
    }
}
