/*
 * Called with the list of AlbumFiles the album hands back.
 */
package net.selvobex.lk.vena.album.interfaces;

import java.util.List;

import net.selvobex.lk.vena.album.bean.AlbumFile;

public interface SuccessCallback {
    void onSuccess(List<AlbumFile> result);
}
