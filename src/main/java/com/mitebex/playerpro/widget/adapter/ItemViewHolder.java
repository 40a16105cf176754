/*
 * Wraps a row view inflated from a layout and stores itself in the view's R.id.item_holder tag, so
 * ItemAdapter can get it back from a recycled view. Helpers look up child views by id, and the
 * setters can be chained.
 */
package com.mitebex.playerpro.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.playerpro.R;

/**
 * Holds one inflated row, for ItemAdapter lists and for RecyclerView adapters alike.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflated with the parent so it gets layout params, but not attached, because ListView
        // and RecyclerView attach rows themselves.
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        itemView.setTag(R.id.item_holder, this);
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * findViewById runs on every call. An id missing from the layout gives null, and the setters
     * below then throw.
     */
    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public ItemViewHolder setText(int id, CharSequence text) {
        getTextView(id).setText(text);
        return this;
    }

    /**
     * Applies the same visibility to each id; for example, setVisibility(View.GONE, a, b) hides
     * both.
     */
    public ItemViewHolder setVisibility(int visibility, int... ids) {
        for (int id : ids) {
            getView(id).setVisibility(visibility);
        }
        return this;
    }
}
