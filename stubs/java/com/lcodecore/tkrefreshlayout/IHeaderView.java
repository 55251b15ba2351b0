// Replacement for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: the view shown above the list while pulling down.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** fraction: the pull so far over the distance that starts a refresh (1 and more: release refreshes). */
    default void onPullingDown(float fraction) {
    }

    /** The refresh has started. */
    default void startAnim() {
    }

    /** The refresh is over or the pull was let go short. */
    default void reset() {
    }
}
