/*
 * Describes one item type in a multi-type list: the view type it answers to, the layout it
 * inflates, and how it binds items and handles taps. Every callback except convert has an empty or
 * false default, so subclasses override only what they use. getAdapter and getContext return null
 * until setAdapter and setContext are called. The getters for click ids return the live lists, not
 * copies.
 */
package net.selvobex.lk.vena.funds.list.multi.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder;
import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型列表中一种类型的 item：布局、绑定与点击
 */
public abstract class KBaseItemProvider<T extends KNewMultiItemEntity, H extends BaseViewHolder> {

    private KBaseProviderMultiAdapter<T, H> adapter;
    private Context context;
    private final ArrayList<Integer> childClickViewIds = new ArrayList<>();
    private final ArrayList<Integer> childLongClickViewIds = new ArrayList<>();

    public abstract int getItemViewType();

    public abstract int getLayoutId();

    public abstract void convert(H helper, T item);

    /**
     * Variant for partial updates with payloads. It is empty by default, so a payload update binds
     * nothing unless a subclass overrides it.
     */
    public void convert(H helper, T item, List<Object> payloads) {
    }

    @SuppressWarnings("unchecked")
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always builds a KBaseViewHolder and casts it to H without checking. A provider whose H
        // is a different holder type must override this method, or the failure shows up later
        // where the holder is used as H.
        return (H) new KBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    public void onViewHolderCreated(H viewHolder, int viewType) {
    }

    public void onViewAttachedToWindow(H holder) {
    }

    public void onViewDetachedFromWindow(H holder) {
    }

    public void onClick(H helper, View view, T data, int position) {
    }

    /**
     * Returning false leaves the long click unconsumed; onChildLongClick below behaves the same
     * way.
     */
    public boolean onLongClick(H helper, View view, T data, int position) {
        return false;
    }

    /**
     * Takes a plain BaseViewHolder, unlike the other callbacks, which take H.
     */
    public void onChildClick(BaseViewHolder helper, View view, T data, int position) {
    }

    public boolean onChildLongClick(H helper, View view, T data, int position) {
        return false;
    }

    /**
     * Appends the ids in order and keeps duplicates.
     */
    public void addChildClickViewIds(int... ids) {
        for (int id : ids) childClickViewIds.add(id);
    }

    public List<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public List<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }

    public KBaseProviderMultiAdapter<T, H> getAdapter() {
        return adapter;
    }

    public void setAdapter(KBaseProviderMultiAdapter<T, H> adapter) {
        this.adapter = adapter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
