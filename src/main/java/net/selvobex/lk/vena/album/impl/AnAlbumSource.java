/*
 * Configures a shared function bean through chained setters and then opens an album panel that
 * reads it. Subclasses assign functionBean; while it is null, useCamera, onSuccess and onFailed
 * silently do nothing. execute finishes any panel it started earlier before starting a new one,
 * and onDismiss drops that reference.
 */
package net.selvobex.lk.vena.album.impl;

import android.content.DialogInterface;

import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.interfaces.AlbumSource;
import net.selvobex.lk.vena.album.interfaces.FailedCallback;
import net.selvobex.lk.vena.album.interfaces.SuccessCallback;
import net.selvobex.lk.vena.album.ui.AlbumPanel;
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper;

public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener {

    protected T functionBean;

    protected AlbumPanel albumPanel = null;

    public void useCamera() {
        if(functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback onSuccess) {
        if(functionBean != null) {
            functionBean.setSuccessCallback(onSuccess);
        }
        return this;
    }

    @Override
    public AnAlbumSource<T> onFailed(FailedCallback onFailed) {
        if(functionBean != null) {
            functionBean.setFailedCallback(onFailed);
        }
        return this;
    }

    /**
     * The new panel gets the same bean object, so settings changed here after execute are seen by
     * the running panel too.
     */
    public void execute(KBasePaper paper) {
        if(albumPanel != null) {
            albumPanel.finish();
        }
        albumPanel = AlbumPanel.newInstance();
        albumPanel.setFunctionBean(functionBean);
        paper.start(albumPanel);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        albumPanel = null;
    }
}
