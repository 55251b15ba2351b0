// Replacement for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: pull to refresh and to load more.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling child (its first, from XML). Dragging down when the child is at its top (or up
 * when at its end) moves the child with the finger and shows the header (bottom) view; letting go
 * past that view's height starts a refresh (load) and holds the view open until
 * finishRefreshing (finishLoadmore), else the child slides back.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private final int touchSlop;
    private final int defaultSpan;
    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true, enableLoadmore = true;
    private int state = IDLE;
    private float downY;
    /** Where the child is moved to: positive shows the header, negative the bottom view. */
    private float offset;
    private boolean dragging;
    private boolean pullDown;
    private ValueAnimator anim;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultSpan = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(IHeaderView header) {
        if (this.header != null) removeView(this.header.getView());
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        header.getView().setVisibility(INVISIBLE);
    }

    public void setBottomView(IBottomView bottom) {
        if (this.bottom != null) removeView(this.bottom.getView());
        this.bottom = bottom;
        addView(bottom.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottom.getView().setVisibility(INVISIBLE);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishRefreshing() {
        if (state != REFRESHING) return;
        state = IDLE;
        if (header != null) header.reset();
        slideTo(0);
    }

    public void finishLoadmore() {
        if (state != LOADING) return;
        state = IDLE;
        if (bottom != null) bottom.reset();
        slideTo(0);
    }

    /** The pull distance that starts a refresh or a load: the view's height, 60dp without one. */
    private int span(View v) {
        return v != null && v.getHeight() > 0 ? v.getHeight() : defaultSpan;
    }

    private View headerView() {
        return header == null ? null : header.getView();
    }

    private View bottomView() {
        return bottom == null ? null : bottom.getView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    /** Follows a gesture until it turns into a pull (true from then on). */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE && getChildAt(0) != null) {
            View child = getChildAt(0);
            float dy = ev.getY() - downY;
            pullDown = dy > 0;
            dragging = pullDown ? dy > touchSlop && enableRefresh && !child.canScrollVertically(-1)
                    : -dy > touchSlop && enableLoadmore && !child.canScrollVertically(1);
            if (dragging) downY = ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Keeps a gesture that no child took, so an empty list can be pulled too.
        if (!track(ev)) return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                moveTo(pullDown ? Math.max(dy, 0) : Math.min(dy, 0));
                if (offset > 0 && header != null) header.onPullingDown(offset / span(headerView()));
                if (offset < 0 && bottom != null) bottom.onPullingUp(-offset / span(bottomView()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= span(headerView())) {
                    state = REFRESHING;
                    slideTo(span(headerView()));
                    if (header != null) header.startAnim();
                    if (listener != null) listener.onRefresh(this);
                } else if (-offset >= span(bottomView())) {
                    state = LOADING;
                    slideTo(-span(bottomView()));
                    if (bottom != null) bottom.startAnim();
                    if (listener != null) listener.onLoadMore(this);
                } else {
                    if (header != null) header.reset();
                    if (bottom != null) bottom.reset();
                    slideTo(0);
                }
                break;
        }
        return true;
    }

    private void moveTo(float y) {
        offset = y;
        getChildAt(0).setTranslationY(y);
        View h = headerView(), b = bottomView();
        if (h != null) {
            h.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
            h.setTranslationY(y - h.getHeight());
        }
        if (b != null) {
            b.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
            b.setTranslationY(y + b.getHeight());
        }
    }

    private void slideTo(float y) {
        if (anim != null) anim.cancel();
        anim = ValueAnimator.ofFloat(offset, y).setDuration(200);
        anim.addUpdateListener(a -> moveTo((float) a.getAnimatedValue()));
        anim.start();
    }
}
