package net.selvobex.lk.vena.album.provider;

import android.net.Uri;

import java.io.File;

public class FileProviderHelper {

    /**
     * The uri the album's own image loader reads a local file through; it does not leave the app.
     */
    public static Uri getFormFileUri(File file) {
        return Uri.fromFile(file);
    }
}
