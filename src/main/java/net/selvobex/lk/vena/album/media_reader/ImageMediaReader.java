/*
 * getAllMediaFile creates an all-images folder marked checked, and scanMediaFile adds every
 * external image row both to it and to one folder per bucket name. Each folder's files are then
 * sorted newest first, and the all-images folder goes ahead of the bucket folders. The same
 * AlbumFile object sits in two lists, so a checked flag set through one shows in the other. The
 * content query blocks, so MediaSuspendingTask runs this on the IO dispatcher.
 */
package net.selvobex.lk.vena.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.album.bean.AlbumFile;
import net.selvobex.lk.vena.album.bean.AlbumFolder;
import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.global.AlbumAppGlobals;

public class ImageMediaReader implements AlbumMediaReader {

    /**
     * The order here sets the cursor indexes read below: 0 path, 1 bucket, 2 MIME type, 3 date
     * added, 4 size.
     */
    private static final String[] IMAGES = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.SIZE,
    };

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> folderMap, AlbumFolder allImages) {
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGES, null, null, null);
        // With a null cursor, both the map and the all-images folder stay empty.
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            AlbumFile albumFile = new AlbumFile();
            // 1 = image
            albumFile.setMediaType(1);
            albumFile.setPath(cursor.getString(0));
            String bucketDisplayName = cursor.getString(1);
            albumFile.setBucketName(bucketDisplayName);
            albumFile.setMimeType(cursor.getString(2));
            albumFile.setAddDate(cursor.getLong(3));
            albumFile.setSize(cursor.getLong(4));
            allImages.addAlbumFile(albumFile);

            // Folders are keyed by display name, so directories with the same name share one
            // folder, and a null name gets a folder under the null key.
            AlbumFolder albumFolder = folderMap.get(bucketDisplayName);
            if (albumFolder == null) {
                albumFolder = new AlbumFolder();
                albumFolder.setName(bucketDisplayName);
                folderMap.put(bucketDisplayName, albumFolder);
            }
            albumFolder.addAlbumFile(albumFile);
        }
        cursor.close();
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> folderMap = new HashMap<>();
        AlbumFolder allImages = new AlbumFolder();
        allImages.setChecked(true);
        allImages.setName(AlbumAppGlobals.getContext().getString(R.string.lk_album_all_images));

        scanMediaFile(folderMap, allImages);

        List<AlbumFolder> albumFolders = new ArrayList<>();
        // Sorting uses AlbumFile.compareTo, so the newest addDate comes first.
        Collections.sort(allImages.getAlbumFiles());
        albumFolders.add(allImages);
        // HashMap iteration order means the bucket folders after the first entry follow no fixed
        // order.
        for (AlbumFolder albumFolder : folderMap.values()) {
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolders.add(albumFolder);
        }
        return albumFolders;
    }

    // Pictures have no filters.
    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        return this;
    }
}
