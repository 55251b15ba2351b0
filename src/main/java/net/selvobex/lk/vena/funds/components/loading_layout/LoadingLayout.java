/*
 * Each show method inflates its state view on first use and reuses it afterwards. It then fills in
 * the text if one is set, and show() sets visibility across all children. A layout id set after
 * its state view exists is ignored. Text set later still applies on the next show of that state.
 * The M-prefixed getters and setters back the plain-named ones.
 */
package net.selvobex.lk.vena.funds.components.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.selvobex.lk.vena.R;

/**
 * 加载 / 空 / 错误 / 内容 四种状态。布局里的子 View 为内容，其余三种状态的 View 在第一次显示时加入。
 * 状态 View 中 id 为 g_base_state_text 的 TextView 显示文字，id 为 g_base_state_retry 的 View 点击重试。
 */
public class LoadingLayout extends FrameLayout {
    private int mLoadingLayoutId = R.layout.g_base_state_loading;
    private int mEmptyLayoutId = R.layout.g_base_state_empty;
    private int mErrorLayoutId = R.layout.g_base_state_error;
    private View mLoadingView, mEmptyView, mErrorView;
    private String mEmptyText, mErrorText;
    private Function0<Unit> mRetryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(int layoutId) {
        // Takes effect only if the loading view has not been inflated yet, because stateView
        // reuses an existing view.
        mLoadingLayoutId = layoutId;
    }

    public void setEmpty(int layoutId) {
        mEmptyLayoutId = layoutId;
    }

    public String getMEmptyText() {
        return mEmptyText;
    }

    public void setMEmptyText(String emptyText) {
        mEmptyText = emptyText;
    }

    public void setEmptyText(String emptyText) {
        setMEmptyText(emptyText);
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String errorText) {
        mErrorText = errorText;
    }

    public String getErrorText() {
        return mErrorText;
    }

    public void setErrorText(String errorText) {
        setMErrorText(errorText);
    }

    public Function0<Unit> getMRetryListener() {
        return mRetryListener;
    }

    public void setMRetryListener(Function0<Unit> retryListener) {
        mRetryListener = retryListener;
    }

    public void setRetryListener(Function0<Unit> retryListener) {
        setMRetryListener(retryListener);
    }

    public void showContent() {
        // null means no state view: show makes the content children visible and hides every state
        // view.
        show(null);
    }

    public void showLoading() {
        mLoadingView = stateView(mLoadingView, mLoadingLayoutId);
        show(mLoadingView);
    }

    public void showEmpty() {
        mEmptyView = stateView(mEmptyView, mEmptyLayoutId);
        setText(mEmptyView, mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        mErrorView = stateView(mErrorView, mErrorLayoutId);
        setText(mErrorView, mErrorText);
        show(mErrorView);
    }

    protected View stateView(View view, int layoutId) {
        if (view != null) return view;
        // Inflated with this layout as parent for its layout params but not attached. It is then
        // added last, so it draws above the content.
        view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        View retry = view.findViewById(R.id.g_base_state_retry);
        // The click reads mRetryListener when it fires, so a listener set after the view was
        // created still runs.
        if (retry != null) retry.setOnClickListener(v -> {
            if (mRetryListener != null) mRetryListener.invoke();
        });
        addView(view);
        return view;
    }

    private static void setText(View stateView, String text) {
        TextView textView = stateView.findViewById(R.id.g_base_state_text);
        // A null text keeps whatever the layout or an earlier call put there.
        if (textView != null && text != null) textView.setText(text);
    }

    /**
     * state 为 null 时显示内容
     */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is either one of the three state views, which is visible only if it is
            // the requested one, or content, which is visible only for null. For example,
            // showError shows just the error view and hides the content.
            boolean isState = child == mLoadingView || child == mEmptyView || child == mErrorView;
            child.setVisibility((isState ? child == state : state == null) ? VISIBLE : GONE);
        }
    }
}
