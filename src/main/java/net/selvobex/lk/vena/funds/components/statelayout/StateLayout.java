/*
 * Extends LoadingLayout by giving each state view a background when it is handed out. It also adds
 * MRetryAction aliases for the retry listener and an error-text setter with a default.
 */
package net.selvobex.lk.vena.funds.components.statelayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout;

/**
 * 带背景的状态布局：状态 View 默认盖住内容（不透明背景），setNoBackground(true) 时透明
 */
public class StateLayout extends LoadingLayout {
    private boolean mNoBackground;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoBackground(boolean noBackground) {
        // Read in stateView, so a change takes effect at the next show call.
        mNoBackground = noBackground;
    }

    public Function0<Unit> getMRetryAction() {
        return getMRetryListener();
    }

    public void setMRetryAction(Function0<Unit> retryAction) {
        setMRetryListener(retryAction);
    }

    /**
     * 错误提示，空内容时用默认提示
     */
    public void setErrorTextEx(String errorText) {
        setMErrorText(TextUtils.isEmpty(errorText) ? getContext().getString(R.string.g_base_state_layout_error) : errorText);
    }

    @Override
    protected View stateView(View view, int layoutId) {
        // This runs on every show, not only the first, so the background is reapplied each time
        // from the current flag.
        view = super.stateView(view, layoutId);
        if (mNoBackground) view.setBackgroundColor(Color.TRANSPARENT);
        else view.setBackgroundResource(R.color.g_base_state_bg);
        return view;
    }
}
