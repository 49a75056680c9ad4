/*
 * A LinearLayout row owned by a SegmentView. It measures normally, except when the SegmentView's
 * parent sits directly inside a FlexContainer: then it caps each FlexContainer child at that
 * parent's measured height, unless scrolling is locked, and measures itself again.
 */
package animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

final class SegmentRowLayout extends LinearLayout {
    ArrayList children = new ArrayList();
    ArrayList childItems;
    RowController controller;
    final SegmentView owner;
    private LinearLayout.LayoutParams childLayoutParams;

    public SegmentRowLayout(final SegmentView owner, final Context context) {
        super(context);
        // One params object: full parent width, content height, also used as the row's own layout
        // params.
        this.childLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.owner = owner;
        this.setLayoutParams(this.childLayoutParams);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // This first pass sizes the row; when the nesting check below fails, it is the only pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ViewGroup viewGroup = (ViewGroup)this.owner.getParent();
        if (viewGroup != null && viewGroup.getParent() instanceof FlexContainer) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                final View child = this.getChildAt(i);
                if (child instanceof FlexContainer) {
                    // With scroll locked, the child's existing limit is left as it was.
                    if (!this.owner.scrollLocked) {
                        ((FlexContainer)child).setMeasureLimit(viewGroup.getMeasuredHeight());
                    }
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
            // The row takes the size of its children as limited.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
