/*
 * Album sources build this object, and pages reach it through AlbumPanelNode. MediaSuspendingTask
 * reads mediaType to choose its reader: any value other than "video" means images. Image sources
 * set useCamera and selectCount.
 */
package net.selvobex.lk.vena.album.bean;

import java.util.ArrayList;
import java.util.List;

import net.selvobex.lk.vena.album.interfaces.FailedCallback;
import net.selvobex.lk.vena.album.interfaces.SuccessCallback;

/**
 * What one opening of the album shows and allows, shared by all its pages, with the files checked so
 * far and the caller's callbacks.
 */
public class FunctionBean {

    // "image" / "video"
    protected String mediaType = "image";

    /**
     * Taken from the image source's constructor argument; false by default.
     */
    private boolean useCamera;

    // 最多可选个数
    private int selectCount = 1;

    /**
     * Final and handed out live by getCheckedFiles, so callers change the selection through that
     * list.
     */
    private final List<AlbumFile> checkedFiles = new ArrayList<>();

    /**
     * Stays null until setSuccessCallback is called.
     */
    private SuccessCallback successCallback;

    private FailedCallback failedCallback;

    public String getMediaType() {
        return mediaType;
    }

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public List<AlbumFile> getCheckedFiles() {
        return checkedFiles;
    }

    public SuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailedCallback(FailedCallback failedCallback) {
        this.failedCallback = failedCallback;
    }
}
