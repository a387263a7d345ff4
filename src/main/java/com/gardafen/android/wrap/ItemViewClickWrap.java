/*
 * Binds a fixed row position to a click handler, so one OnItemViewClickListener can serve every
 * row and learn which was clicked.
 */
package com.gardafen.android.wrap;

import android.view.View;

public class ItemViewClickWrap implements View.OnClickListener {

    private int mPosition;
    private OnItemViewClickListener mListener;

    public ItemViewClickWrap(int position, OnItemViewClickListener listener) {
        mPosition = position;
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mListener.onClick(v, mPosition);
    }

}
