/*
 * Extends Unity's player activity to set the window up for edge-to-edge display and to pass each
 * overridden lifecycle, input, result and permission callback on to ActManager's static handlers.
 * onCreate sets the window flags, stores the AssetManager in a static field, gives ActManager the
 * activity and its base context before forwarding onCreate, then hands the Unity player to
 * Spatter. LoadAssetBundleBytes reads a packaged asset into a byte array through readAllBytes, and
 * depends on onCreate having set the static assetManager first. Most overrides call super before
 * forwarding, but onDestroy forwards first and onKeyDown lets ActManager consume a key before the
 * base class sees it.
 */
package com.caldario.u3d;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;
import com.caldario.and.ActManager;
import com.caldario.sys.WGLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaldaRioPlayerActivity extends UnityPlayerActivity{
	private static final String tag = "UnityPlayerActivity";

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕长时间点亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 布局延伸到状态栏和导航栏区域
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// 全屏，去除刘海
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// layoutInDisplayCutoutMode exists only from API 28 (P), hence the version guard; the
			// attributes object is edited and then set back, because changing the copy alone has
			// no effect on the window.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		// Stored in a static field so LoadAssetBundleBytes can read assets; it stays null until
		// onCreate has run.
		assetManager = this.getAssets();

		// The activity and context are handed over before ActManager.onCreate, so its handler can
		// already use them.
		ActManager.setActivity(this);
		ActManager.setContext(this.getBaseContext());
		ActManager.onCreate(savedInstanceState);

		// mUnityPlayer is created by super.onCreate, so this call must stay after it.
		Spatter.getInstance().ShowSplash(mUnityPlayer);
	}

	/**
	 * Unlike onCreate, which only lays content out behind the system bars, this also hides the
	 * status and navigation bars.
	 */
	private void setFullScreen() {
		// 保持屏幕长时间点亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 全屏，去除状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 全屏，隐藏状态栏和导航栏
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		// 全屏，去除刘海
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}

	protected void onResume() {
		WGLog.debug(tag, "onResume");
		super.onResume();
		ActManager.onResume();
	}

	protected void onPause() {
		WGLog.debug(tag, "onPause");
		super.onPause();
		ActManager.onPause();
	}

	protected void onStop() {
		WGLog.debug(tag, "onStop");
		super.onStop();
		ActManager.onStop();
	}

	protected void onStart() {
		WGLog.debug(tag, "onStart");
		super.onStart();
		ActManager.onStart();

		// 恢复 Unity 播放器并设置窗口焦点
		mUnityPlayer.resume();
		mUnityPlayer.windowFocusChanged(true);
	}

	protected void onRestart() {
		WGLog.debug(tag, "onRestart");
		super.onRestart();
		ActManager.onRestart();
	}

	protected void onDestroy() {
		WGLog.debug(tag, "onDestroy");
		// ActManager is notified before super.onDestroy, while the activity has not yet been torn
		// down.
		ActManager.onDestroy();
		super.onDestroy();
	}

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActManager.onNewIntent(intent);
        
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActManager.onConfigurationChanged(newConfig);
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActManager.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ActManager.onRestoreInstanceState(savedInstanceState);
    }

    public void onBackPressed() {
        // ActManager is notified only after the default back handling has run.
        super.onBackPressed();
        ActManager.onBackPressed();
    }
    
    public boolean onKeyDown(int keycode, KeyEvent keyevent) {
    	// A true result marks the key as handled, so neither the base class nor Unity receives it.
    	if(ActManager.onKeyDown(keycode, keyevent)){
    		return true;
    	}
        return super.onKeyDown(keycode, keyevent);
        
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	WGLog.debug(tag, "onWindowFocusChanged : " + hasFocus);
    	super.onWindowFocusChanged(hasFocus);
    	ActManager.onWindowFocusChanged(hasFocus);
	}

    private static AssetManager assetManager;

    /**
     * Reads in 1024-byte chunks until read returns -1, writing only len bytes each time because
     * the last read may fill the buffer partly; a 2500-byte asset takes reads of 1024, 1024 and
     * 452. An IOException ends the loop and the bytes collected so far are returned.
     */
    private byte[] readAllBytes(InputStream is){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            baos.close();
            is.close();

        } catch (IOException e) {
        }
        return  baos.toByteArray();
    }
    /**
     * Loads the whole asset into memory at once, so the array is as large as the file. An asset
     * that cannot be opened gives an empty array.
     */
    public byte[] LoadAssetBundleBytes(String asset_bundle_name) {
        InputStream is = null;
        try {
            is = assetManager.open(asset_bundle_name);
        } catch (IOException e) {
            WGLog.debug("LoadAB Error,", e.getMessage());
            return new byte[0];
        }
        // The stream opened above is closed inside readAllBytes once it has been read to the end.
        return readAllBytes(is);
    }
}
