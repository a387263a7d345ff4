/*
 * Long-click callback; returning true marks the long click as consumed.
 */
package com.gardafen.android.wrap;

import android.view.View;

public interface OnItemViewLongClickListener {

    boolean onLongClick(View v, int position);
}
