/*
 * Callback receiving the clicked view and the position ItemViewClickWrap bound.
 */
package com.gardafen.android.wrap;

import android.view.View;

public interface OnItemViewClickListener {

    void onClick(View v, int position);

}
