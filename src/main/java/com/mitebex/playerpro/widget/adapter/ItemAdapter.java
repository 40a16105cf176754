/*
 * Generic BaseAdapter that turns a list into rows of one layout. getView reuses the ItemViewHolder
 * of a recycled row or creates a new one, then calls the subclass's bind with that holder and the
 * item at the position.
 */
package com.mitebex.playerpro.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitebex.playerpro.R;

import java.util.List;

/**
 * List adapter over items, each row inflated from one layout and filled by bind.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    /**
     * The list is not copied. Subclasses may replace or change it, and must then call
     * notifyDataSetChanged.
     */
    protected List<T> items;

    public ItemAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    public abstract void bind(ItemViewHolder holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must come from this adapter, because its holder is read back from the
        // R.id.item_holder tag that ItemViewHolder sets.
        ItemViewHolder holder = convertView == null ? new ItemViewHolder(context, parent, layoutId)
                : (ItemViewHolder) convertView.getTag(R.id.item_holder);
        bind(holder, getItem(position));
        return holder.getConvertView();
    }
}
