/*
 * Backs a ListView with a list of items. getView gets a row of the single layout from
 * ListviewViewHolder.get and leaves the binding to the subclass's convert. The list given to the
 * constructor is kept and changed in place, so replace and addAll also change the caller's list.
 */
package net.selvobex.lk.vena.funds.util.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 通用适配器：每行一个 layoutId 布局，由 convert 绑定
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final List<T> mData;
    private final int mLayoutId;

    public CommonListviewAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    public abstract void convert(ListviewViewHolder viewHolder, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes whenever replace or addAll shifts
        // the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on so ListviewViewHolder.get can reuse a recycled row.
        ListviewViewHolder holder = ListviewViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public void replace(List<T> data) {
        // replace clears the list and lets addAll add the new items and call notifyDataSetChanged
        // once.
        mData.clear();
        addAll(data);
    }

    public void addAll(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }
}
