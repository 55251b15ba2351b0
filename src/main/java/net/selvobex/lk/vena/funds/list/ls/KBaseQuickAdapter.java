/*
 * Single-layout list adapter built on BaseQuickAdapter with the load-more module mixed in, binding
 * items through KBaseViewHolder. The default convert binds nothing, so a subclass must override it
 * to show data.
 */
package net.selvobex.lk.vena.funds.list.ls;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 * 单类型列表适配器（支持加载更多）。Java 写成，子类的 convert 可按可空或非空参数复写
 */
public abstract class KBaseQuickAdapter<T> extends BaseQuickAdapter<T, KBaseViewHolder> implements LoadMoreModule {

    public KBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
    }

    public KBaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(KBaseViewHolder holder, T item) {
    }

    /**
     * 清空列表
     */
    public void clears() {
        // Empties the backing list in place and then redraws the whole list instead of sending
        // per-item removals.
        getData().clear();
        notifyDataSetChanged();
    }
}
