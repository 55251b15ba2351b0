/*
 * Holds the settings for picking videos: the list of video files plus optional duration, size and
 * type filters, and a flag for whether files that fail them are still shown. The constructor sets
 * mediaType to "video", and withVideoList loads the list, tagging each file with media type 2. The
 * filters stay null until their setters are called.
 */
package net.selvobex.lk.vena.album.bean;

import java.util.ArrayList;
import java.util.List;

public class FunctionVideoBean extends FunctionBean {

    // 视频时长过滤
    private Filter<Long> mVideoDurationFilter;

    /**
     * Final and changed in place; getVideoList returns this same list, so changes a caller makes
     * to it show up here.
     */
    private final List<AlbumFile> mVideoList=new ArrayList<>();

    // 视频大小过滤
    private Filter<Long> mVideoMaxSizeFilter;

    // 视频类型过滤
    private Filter<String> mVideoTypeFilter;

    // 是否显示不满足条件的文件
    private boolean mFilterVisibility;

    public FunctionVideoBean() {
        mediaType="video";
    }

    public void withVideoList(List<AlbumFile> videoList) {
        // Clearing first makes each call replace the list rather than add to it; the caller's
        // AlbumFile objects are stored and changed directly.
        mVideoList.clear();
        for (AlbumFile albumFile : videoList) {
            // 2：视频
            albumFile.setMediaType(2);
            mVideoList.add(albumFile);
        }
    }

    public boolean getFilterVisibility() {
        return mFilterVisibility;
    }

    public void filterVisibility(boolean filterVisibility) {
        this.mFilterVisibility = filterVisibility;
    }

    public Filter<Long> getVideoDurationFilter() {
        return mVideoDurationFilter;
    }

    public List<AlbumFile> getVideoList() {
        return mVideoList;
    }

    public Filter<Long> getVideoSizeFilter() {
        return mVideoMaxSizeFilter;
    }

    public Filter<String> getVideoTypeFilter() {
        return mVideoTypeFilter;
    }

    public void videoDurationFilter(Filter<Long> videoDurationFilter) {
        this.mVideoDurationFilter = videoDurationFilter;
    }

    public void videoMaxSizeFilter(Filter<Long> videoMaxSizeFilter) {
        this.mVideoMaxSizeFilter = videoMaxSizeFilter;
    }

    public void videoTypeFilter(Filter<String> videoTypeFilter) {
        this.mVideoTypeFilter = videoTypeFilter;
    }
}
