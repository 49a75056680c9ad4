// Stand-in for the host runtime's scroll view base: a FrameLayout whose scroll offsets stay inside its
// single child, with an animated smoothScrollTo. Only the members the project's files call.
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class ScrollableView extends FrameLayout {
    private final OverScroller scroller;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    public ScrollableView(Context context) {
        super(context);
        scroller = new OverScroller(context);
    }

    /** Keeps the offsets between 0 and the part of the child that does not fit. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(clamp(x, true), clamp(y, false));
    }

    private int clamp(int offset, boolean horizontal) {
        if (getChildCount() == 0) {
            return offset;
        }
        View child = getChildAt(0);
        int room = horizontal ? child.getMeasuredWidth() - getMeasuredWidth() + getPaddingLeft() + getPaddingRight()
                : child.getMeasuredHeight() - getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        return Math.max(0, Math.min(offset, room));
    }

    public void smoothScrollTo(int x, int y) {
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), clamp(x, true) - getScrollX(), clamp(y, false) - getScrollY());
        removeCallbacks(step);
        postOnAnimation(step);
    }
}
