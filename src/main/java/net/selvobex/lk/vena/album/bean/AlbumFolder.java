/*
 * A named group of AlbumFiles with a checked flag; ImageMediaReader builds one per bucket plus an
 * all-images folder.
 */
package net.selvobex.lk.vena.album.bean;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolder {

    private String name;
    private boolean checked;
    private final List<AlbumFile> albumFiles = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the live list, not a copy; the reader sorts it in place.
     */
    public List<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
