// Replacement for XPopup (com.lxj.xpopup), which no registry serves: the base of every popup.
package com.lxj.xpopup.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A popup shows in its own full-screen window over the activity: this view is the window's
 * content (its background is the shadow), the implementation layout sits in it where the kind of
 * popup puts it and enters and leaves with an animation. A tap outside the layout or Back
 * dismisses it (unless the callback keeps it on Back).
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private View content;
    private Dialog dialog;
    private boolean entering;
    private boolean dismissing;
    private int keyboardHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = this::checkKeyboard;

    public BasePopupView(Context context) {
        super(context);
        // Every tap on the shadow dismisses; this stub has no dismissOnTouchOutside option to turn
        // that off, unlike XPopup.
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    /** Once, after the implementation layout is inflated: look its views up here. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** The soft keyboard's height over the popup, 0 once it closes. */
    protected void onKeyboardHeightChange(int height) {
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    /** A fixed width for the layout (px or MATCH_PARENT); 0 keeps the layout's own. */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /** Where the kind of popup puts its layout. */
    int contentGravity() {
        return Gravity.CENTER;
    }

    /** Shows the layout at fraction f of its entrance (0 hidden, 1 in place). */
    void place(View content, float f) {
        // XPopup's center popups scale from the middle as they fade; this stub only changes the
        // alpha.
        content.setAlpha(f);
    }

    public Activity getActivity() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The popup's window while it shows. */
    public Window getHostWindow() {
        return dialog == null ? null : dialog.getWindow();
    }

    public BasePopupView show() {
        if (dialog != null) return this;
        if (content == null) {
            content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.gravity = contentGravity();
            if (getPopupWidth() != 0) lp.width = getPopupWidth();
            if (getPopupHeight() != 0) lp.height = getPopupHeight();
            content.setClickable(true);
            addView(content, lp);
            onCreate();
            if (popupInfo.callback != null) popupInfo.callback.onCreated(this);
        }
        setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : 0);
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                // Back always dismisses unless the callback keeps the popup; XPopup's
                // dismissOnBackPressed option has no counterpart here.
                if (popupInfo.callback == null || !popupInfo.callback.onBackPressed(BasePopupView.this)) BasePopupView.this.dismiss();
            }
        };
        Window w = dialog.getWindow();
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        w.setSoftInputMode(popupInfo.moveUpToKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (!popupInfo.hasStatusBar) w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (popupInfo.hasStatusBarShadow) w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        if (!popupInfo.hasNavigationBar) w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // XPopup blurs a snapshot of the activity on any Android version; here hasBlurBg only asks
        // the system to blur behind the window, from Android 12, and has no effect before that.
        if (popupInfo.hasBlurBg && Build.VERSION.SDK_INT >= 31) {
            w.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            w.getAttributes().setBlurBehindRadius(25);
        }
        dialog.setContentView(this);
        if (popupInfo.callback != null) popupInfo.callback.beforeShow(this);
        entering = true;
        dialog.show();
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!entering) return;
        entering = false;
        place(content, 0f);
        animate(true, () -> {
            onShow();
            if (popupInfo.callback != null) popupInfo.callback.onShow(this);
            EditText edit = popupInfo.autoOpenSoftInput ? firstEdit(content) : null;
            if (edit != null && edit.requestFocus()) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
            }
        });
    }

    public void dismiss() {
        if (dialog == null || dismissing) return;
        dismissing = true;
        entering = false;
        if (popupInfo.callback != null) popupInfo.callback.beforeDismiss(this);
        animate(false, () -> {
            dialog.dismiss();
            dialog = null;
            dismissing = false;
            ((ViewGroup) getParent()).removeView(this);
            if (popupInfo.isDestroyOnDismiss) {
                removeView(content);
                content = null;
            }
            onDismiss();
            if (popupInfo.callback != null) popupInfo.callback.onDismiss(this);
        });
    }

    private void animate(boolean in, Runnable end) {
        // Fixed at 250 ms; XPopup's setAnimationDuration has no counterpart in this stub.
        ValueAnimator va = ValueAnimator.ofFloat(in ? 0f : 1f, in ? 1f : 0f).setDuration(250);
        va.addUpdateListener(a -> place(content, (float) a.getAnimatedValue()));
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        va.start();
    }

    /** Keeps the layout within getMaxWidth / getMaxHeight. */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        super.measureChildWithMargins(child, atMost(widthSpec, getMaxWidth()), widthUsed, atMost(heightSpec, getMaxHeight()), heightUsed);
    }

    private static int atMost(int spec, int max) {
        return max > 0 && MeasureSpec.getSize(spec) > max ? MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST) : spec;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        super.onDetachedFromWindow();
    }

    /** The keyboard covers the bottom of the screen below the window's visible frame. */
    private void checkKeyboard() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int screen = getRootView().getHeight();
        int h = screen - r.bottom > screen / 5 ? screen - r.bottom : 0;
        if (h == keyboardHeight) return;
        keyboardHeight = h;
        onKeyboardHeightChange(h);
        if (popupInfo.callback != null) popupInfo.callback.onKeyBoardStateChanged(this, h);
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
