/*
 * Each chained call forwards to the source's own FunctionVideoBean and returns this, so settings
 * add up before the album opens. The size filter gets Long values and the type filter gets
 * Strings; a filter returning true marks a video to leave out.
 */
package net.selvobex.lk.vena.album.impl;

import net.selvobex.lk.vena.album.bean.Filter;
import net.selvobex.lk.vena.album.bean.FunctionVideoBean;

public class VideoAlbumSource extends AnAlbumSource<FunctionVideoBean> {

    public VideoAlbumSource() {
        functionBean = new FunctionVideoBean();
    }

    // true: 不满足条件的视频也显示
    public VideoAlbumSource filterVisibility(boolean visibility) {
        functionBean.filterVisibility(visibility);
        return this;
    }

    public VideoAlbumSource videoMaxSizeFilter(Filter<Long> filter) {
        functionBean.videoMaxSizeFilter(filter);
        return this;
    }

    public VideoAlbumSource videoTypeFilter(Filter<String> filter) {
        functionBean.videoTypeFilter(filter);
        return this;
    }
}
