/*
 * Declares one callback per Activity lifecycle step and per activity event, such as results, key
 * presses, back presses, permission answers and focus changes, so a listener can follow an
 * activity without subclassing it.
 */
package com.caldario.and;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * activity生命周期事件监听
 */
public interface ActListener {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onStart();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onBackPressed();

    /**
     * @return true 表示已处理该按键
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * grantResults[i] is the answer for permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);
}
