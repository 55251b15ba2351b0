/*
 * A chainable source: onSuccess and onFailed register callbacks and return the source for more
 * calls.
 */
package net.selvobex.lk.vena.album.interfaces;

import net.selvobex.lk.vena.album.bean.FunctionBean;

public interface AlbumSource<T extends FunctionBean> {

    AlbumSource<T> onSuccess(SuccessCallback onSuccess);

    AlbumSource<T> onFailed(FailedCallback onFailed);
}
