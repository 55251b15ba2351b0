/*
 * Each image source starts a fresh FunctionBean holding the camera flag, and setMaxSelectCount
 * sets how many pictures can be checked.
 */
package net.selvobex.lk.vena.album.impl;

import net.selvobex.lk.vena.album.bean.FunctionBean;

public class ImageAlbumSource extends AnAlbumSource<FunctionBean> {

    public ImageAlbumSource(boolean useCamera) {
        functionBean = new FunctionBean();
        functionBean.setUseCamera(useCamera);
    }

    public ImageAlbumSource setMaxSelectCount(int count) {
        functionBean.setSelectCount(count);
        return this;
    }
}
