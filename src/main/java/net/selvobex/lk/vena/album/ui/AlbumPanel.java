/*
 * Hosts the album screen as a fragment page: it holds the function bean given by its creator and,
 * once lazily initialised, loads the album content page into its container only after media
 * permissions are granted. Back presses and finish both pop this page off the stack.
 */
package net.selvobex.lk.vena.album.ui;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.example.qiwan_sdk_album.utils.AlbumUtils;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode;
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper;

public class AlbumPanel extends KBasePaper implements AlbumPanelNode {

    /**
     * Set by AnAlbumSource.execute before the panel is started and exposed through the
     * AlbumPanelNode interface.
     */
    private FunctionBean functionBean;

    public static AlbumPanel newInstance() {

        Bundle args = new Bundle();

        AlbumPanel fragment = new AlbumPanel();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lk_album_panel_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyInit() {
        super.lazyInit();
        // Without permission a request is made: if all are granted the same page is loaded, if any
        // are denied forever the app's system settings screen opens so the user can grant them,
        // and otherwise the panel closes itself via the back handler.
        if (AlbumUtils.INSTANCE.isPermissionGranted(_mActivity)) {
            loadRootFragment(R.id.mContainer, AlbumPaper.newInstance());
        } else {
            PermissionUtils.permissionGroup(AlbumUtils.INSTANCE.permissions())
                    .callback((isAllGranted, granted, deniedForever, denied) -> {
                        if(isAllGranted) {
                            loadRootFragment(R.id.mContainer, AlbumPaper.newInstance());
                        } else {
                            if (deniedForever.size() > 0) {
                                //拒绝并勾选了不在询问
                                AppUtils.launchAppDetailsSettings();
                            } else {
                                onBackPressedSupport();
                            }
                        }
                    }).request();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Always reports the press as handled; when the base class does not consume it, the panel
        // pops itself.
        if (!super.onBackPressedSupport()) pop();
        return true;
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    @Override
    public void finish() {
        pop();
    }

    @Override
    public FunctionBean getFunctionBean() {
        return functionBean;
    }

    public void setFunctionBean(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }
}
