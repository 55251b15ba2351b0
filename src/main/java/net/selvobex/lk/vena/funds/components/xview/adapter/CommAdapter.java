/*
 * An XBaseAdapter over an in-memory list that inflates one layout per item and passes the view and
 * its item to the subclass's convert. Each mutator changes the list and then calls
 * notifyDataSetChanged, so the observing layout rebuilds all of its views.
 */
package net.selvobex.lk.vena.funds.components.xview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 每项一个 layoutId 布局，由 convert 绑定
 */
public abstract class CommAdapter<T> extends XBaseAdapter {
    protected final Context mContext;
    private final int mLayoutId;
    /**
     * getData returns this list itself. Changing it directly sends no notification, so the layout
     * keeps its old views until a mutator or notifyDataSetChanged runs.
     */
    private final List<T> mData = new ArrayList<>();

    public CommAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public abstract void convert(XQuickViewHolder holder, T item, int position);

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        // Inflating with the parent but attachToRoot false lets the parent build the layout params
        // from XML, MarginLayoutParams for XFlowLayout, while fillViews does the actual add.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        convert(new XQuickViewHolder(view), mData.get(position), position);
        return view;
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(T item) {
        mData.add(0, item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> data) {
        mData.clear();
        // A null list just leaves the adapter empty.
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }
}
