// Replacement for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): what a pull asks for.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    /** Pulled down past the header: reload, then call finishRefreshing. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Pulled up past the bottom view: load the next page, then call finishLoadmore. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
