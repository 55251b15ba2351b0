/*
 * Builds the video album from the device media store: one folder holding every accepted video plus
 * one folder per bucket name. getAllMediaFile creates the all-videos folder, has scanMediaFile
 * fill it and the bucket map from a single query, then sorts each folder's files and returns the
 * all-videos folder first. Filtering happens only when withFunctionBean has supplied a video bean
 * before the scan.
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
import net.selvobex.lk.vena.album.bean.Filter;
import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.bean.FunctionVideoBean;
import net.selvobex.lk.vena.album.global.AlbumAppGlobals;

public class VideoMediaReader implements AlbumMediaReader {

    /**
     * Projection order matters: scanMediaFile reads columns by index 0 to 7 in exactly this order,
     * so adding or moving a column means updating those indices too.
     */
    private static final String[] VIDEOS = new String[]{
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.LATITUDE,
            MediaStore.Video.VideoColumns.LONGITUDE,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
    };

    /**
     * Null until withFunctionBean runs; while null every video is listed and none is disabled.
     */
    private FunctionVideoBean mVideoBean;

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> folderMap, AlbumFolder allVideos) {
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEOS, null, null, null);
        // A null cursor leaves both the map and the all-videos folder empty.
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            boolean needFilter = false;

            String videoPath = cursor.getString(0);
            String bucketDisplayName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long size = cursor.getLong(6);
            long duration = cursor.getLong(7);

            AlbumFile albumFile = new AlbumFile();

            // 2 = video
            albumFile.setMediaType(2);
            albumFile.setPath(videoPath);
            albumFile.setBucketName(bucketDisplayName);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(size);
            albumFile.setDuration(duration);
            // Each filter whose filter call returns true marks the file disabled; when filter
            // visibility is off, any such match also drops the file from every folder. Example: if
            // the size filter returns true for this size, visibility off skips the file, while
            // visibility on lists it but disabled.
            if(mVideoBean != null) {
                Filter<Long> videoSizeFilter = mVideoBean.getVideoSizeFilter();
                //是否显示不满足条件的文件
                boolean isFilterVisibility = mVideoBean.getFilterVisibility();
                if(videoSizeFilter != null && videoSizeFilter.filter(size)) {
                    if(!isFilterVisibility) {
                        needFilter = true;
                    }
                    albumFile.setDisable(true);
                }

                Filter<String> videoTypeFilter = mVideoBean.getVideoTypeFilter();
                if(videoTypeFilter != null && videoTypeFilter.filter(mimeType)) {
                    if(!isFilterVisibility) {
                        needFilter = true;
                    }
                    albumFile.setDisable(true);
                }

                Filter<Long> videoDurationFilter = mVideoBean.getVideoDurationFilter();
                if(videoDurationFilter != null && videoDurationFilter.filter(duration)) {
                    if(!isFilterVisibility) {
                        needFilter = true;
                    }
                    albumFile.setDisable(true);
                }
                // All three filters are checked before skipping, so a listed file carries the
                // disabled flag from any of them.
                if(needFilter) {
                    continue;
                }
            }

            allVideos.addAlbumFile(albumFile);

            // Files are grouped by bucket display name, so two directories sharing a name end up
            // in one folder.
            AlbumFolder albumFolder = folderMap.get(bucketDisplayName);
            if (albumFolder != null) albumFolder.addAlbumFile(albumFile);
            else {
                albumFolder = new AlbumFolder();
                albumFolder.setName(bucketDisplayName);
                albumFolder.addAlbumFile(albumFile);
                folderMap.put(bucketDisplayName, albumFolder);
            }
        }
        cursor.close();
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> folderMap = new HashMap<>();
        AlbumFolder allVideos = new AlbumFolder();
        allVideos.setChecked(true);
        allVideos.setName(AlbumAppGlobals.getContext().getString(R.string.lk_album_all_videos));

        scanMediaFile(folderMap, allVideos);

        List<AlbumFolder> albumFolders = new ArrayList<>();
        // The all-videos folder is added first; bucket folders follow in HashMap iteration order,
        // which is unspecified.
        Collections.sort(allVideos.getAlbumFiles());
        albumFolders.add(allVideos);
        for (Map.Entry<String, AlbumFolder> entry : folderMap.entrySet()) {
            AlbumFolder albumFolder = entry.getValue();
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolders.add(albumFolder);
        }
        return albumFolders;
    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // The cast requires a FunctionVideoBean; any other FunctionBean subtype throws
        // ClassCastException here.
        this.mVideoBean = (FunctionVideoBean) functionBean;
        return this;
    }

}
