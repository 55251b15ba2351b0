// Replacement for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): the view shown below the list while pulling up.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    /** fraction: the pull so far over the distance that starts a load (1 and more: release loads). */
    default void onPullingUp(float fraction) {
    }

    /** The load has started. */
    default void startAnim() {
    }

    /** The load is over or the pull was let go short. */
    default void reset() {
    }
}
