package net.selvobex.lk.vena.album.interfaces;

import net.selvobex.lk.vena.album.bean.FunctionBean;

/**
 * The panel that hosts the album's pages: it hands them the shared FunctionBean and closes.
 */
public interface AlbumPanelNode {

    FunctionBean getFunctionBean();

    void finish();

    void onBackPressed();
}
