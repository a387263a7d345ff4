package com.gardafen.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * The project's staggered grid: the Etsy staggered grid (an AbsListView) under the name the
 * screens use, with the adapter set through setListAdapter.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

	public StaggeredGridView(Context context) {
		super(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The screens replace their whole list with notifyDataSetInvalidated, after which the Etsy grid
	 * shows nothing until it is given the adapter again: so it is given it again then.
	 */
	public void setListAdapter(final ListAdapter adapter) {
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				setAdapter(adapter);
			}
		});
		setAdapter(adapter);
	}
}
