/*
 * Binds a fixed row position to a long-click handler; onLongClick returns the handler's result,
 * which tells Android whether the long click was consumed.
 */
package com.gardafen.android.wrap;

import android.view.View;

public class ItemViewLongClickWrap implements View.OnLongClickListener {

    private int mPosition;
    private OnItemViewLongClickListener mListener;

    public ItemViewLongClickWrap(int position, OnItemViewLongClickListener listener) {
        mPosition = position;
        mListener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        return mListener.onLongClick(v, mPosition);
    }

}
