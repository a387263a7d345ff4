/*
 * Measuring and layout walk the children with the same row-break rule, so the positions set in
 * onLayout match the size computed in onMeasure. Each row is as tall as its tallest child, and
 * rows stack with no gap between them. The layout-params overrides give every child
 * MarginLayoutParams, which keeps the casts in both passes valid.
 */
package com.gardafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in child order, starting a new row when the next child
 * does not fit the width. GONE children take no space. Children's margins are kept.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit everything stays on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int rowWidth = 0;
		int rowHeight = 0;
		int contentWidth = 0;
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Each child is measured against the whole content area with nothing counted as used,
			// not against the space left in its row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// The rowWidth > 0 check puts a child wider than maxWidth on a row of its own instead
			// of leaving an empty row before it. With maxWidth 100, widths 60, 50 and 30 give the
			// rows [60] and [50, 30].
			if (rowWidth > 0 && rowWidth + childWidth > maxWidth) {
				contentHeight += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
			contentWidth = Math.max(contentWidth, rowWidth);
		}
		// Adds the last row, which the loop never closes; with no visible children this adds 0.
		contentHeight += rowHeight;

		int width = contentWidth + getPaddingLeft() + getPaddingRight();
		int height = contentHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize caps the size at an AT_MOST limit and uses the given size under EXACTLY.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows break against the width the parent finally assigns, which equals onMeasure's
		// maxWidth when that width matches the measured spec.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();

		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			if (x > 0 && x + childWidth > maxWidth) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			// x counts from the content's left edge. The left margin is added inside the child's
			// slot, and the measured size gives the right and bottom edges.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());

			x += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
				: new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
