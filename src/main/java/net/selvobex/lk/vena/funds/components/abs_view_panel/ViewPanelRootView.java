/*
 * Stacks panels in a FrameLayout root. The first panel is added by letting it attach itself
 * through its own addToParent with the proxy.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * panel 的容器：panel 按加入顺序叠放，最后一个在最上层
 */
public class ViewPanelRootView extends FrameLayout {

    public ViewPanelRootView(Context context) {
        this(context, null);
    }

    public ViewPanelRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加入第一个 panel，proxy 为它的创建者
     */
    public void addViewHolder(ViewPanelProxy proxy, AbsViewPanel panel) {
        panel.addToParent(proxy);
    }

    public ViewPanelView getLastViewHolderContentView() {
        // Scans from the last child down, skipping children that are not ViewPanelView, and
        // returns null when none is found.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ViewPanelView) return (ViewPanelView) child;
        }
        return null;
    }
}
