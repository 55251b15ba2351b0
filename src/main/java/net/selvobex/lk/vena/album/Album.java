package net.selvobex.lk.vena.album;

import net.selvobex.lk.vena.album.impl.ImageAlbumSource;
import net.selvobex.lk.vena.album.impl.VideoAlbumSource;

/**
 * Entry to the album: each call starts a new source, configured by chaining, then opened with
 * execute(paper).
 */
public class Album {

    private static final Album INSTANCE = new Album();

    public static Album getInstance() {
        return INSTANCE;
    }

    public ImageAlbumSource singleImage(boolean useCamera) {
        return new ImageAlbumSource(useCamera);
    }

    public ImageAlbumSource multipleImageAlbum(boolean useCamera) {
        return new ImageAlbumSource(useCamera);
    }

    public VideoAlbumSource singleVideo() {
        return new VideoAlbumSource();
    }
}
