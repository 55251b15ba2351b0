/*
 * Holds one media-store row's fields as ImageMediaReader fills them, plus selection state
 * (checked, disable) for the album pages. Because equals and hashCode use only path, two entries
 * with the same path but different dates count as one in sets and in list lookups or removals,
 * while compareTo orders by addDate alone.
 */
package net.selvobex.lk.vena.album.bean;

import java.util.Objects;

/**
 * One picture or video of the device's media store. Files are equal when their paths are, and sort
 * newest first.
 */
public class AlbumFile implements Comparable<AlbumFile> {

    // 1：图片 2：视频
    private int mediaType;
    /**
     * Drives equals, hashCode and isFormLocal; two null paths count as equal.
     */
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;
    private long duration;
    private boolean disable;
    private boolean isChecked;
    private String editorPath;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getEditorPath() {
        return editorPath;
    }

    // 本地文件，不是网络地址
    public boolean isFormLocal() {
        // Any path beginning with "http", including "https", counts as remote, and a null path
        // counts as not local.
        return path != null && !path.startsWith("http");
    }

    @Override
    public int compareTo(AlbumFile o) {
        // The arguments are swapped to sort descending: with addDate 200 against 100 the result is
        // negative, so the file added at 200 comes first.
        return Long.compare(o.addDate, addDate);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and other types, and subclasses are also compared by path only.
        return o instanceof AlbumFile && Objects.equals(path, ((AlbumFile) o).path);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing only the path, giving 0 when it is null.
        return Objects.hashCode(path);
    }
}
