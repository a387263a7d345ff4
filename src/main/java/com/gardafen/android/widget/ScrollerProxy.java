/*
 * Gives callers one scroller type for flings and timed scrolls, and picks the concrete
 * implementation from the device's Android API level when it is created. Callers start motion with
 * fling or startScroll, step it with computeScrollOffset, and read positions from the getters.
 */
package com.gardafen.android.widget;

import android.content.Context;

public abstract class ScrollerProxy {

    /**
     * Below GINGERBREAD (API 9) this returns PreGingerScroller, otherwise GingerScroller. For
     * example, API 8 gets the former and API 9 or later gets the latter.
     */
    public static ScrollerProxy getScroller(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            return new PreGingerScroller(context);
        } else {
            return new GingerScroller(context);
        }
    }

    public abstract boolean computeScrollOffset();

    /**
     * The min and max values bound where the fling may end on each axis.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY,
                               int minX, int maxX, int minY, int maxY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract int getFinalX();

    public abstract int getFinalY();

	public abstract boolean isFinished();

    public abstract int getStartX();

	public abstract int getStartY();

    public abstract void startScroll(int startX, int startY, int dx, int dy, int duration);
}
