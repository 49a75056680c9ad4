package animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row in the segment that lets flex containers measure against the segment's visible height.
 */
final class SegmentRowLayout extends LinearLayout {
    ArrayList children = new ArrayList();
    ArrayList childItems;
    RowController controller;
    final SegmentView owner;
    private LinearLayout.LayoutParams childLayoutParams;

    public SegmentRowLayout(final SegmentView owner, final Context context) {
        super(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height from content.
        this.childLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.owner = owner;
        this.setLayoutParams(this.childLayoutParams);
    }

    @Override
    protected final void onMeasure(final int n, final int n2) {
        super.onMeasure(n, n2);
        final ViewGroup viewGroup = (ViewGroup)this.owner.getParent();
        // Only applies when the owner sits inside a FlexContainer two levels up.
        if (viewGroup != null && viewGroup.getParent() instanceof FlexContainer) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                final View child = this.getChildAt(i);
                if (child instanceof FlexContainer) {
                    // While scrolling is locked, the limit is left as it was. The child is still
                    // measured again with the row's specs.
                    if (!this.owner.scrollLocked) {
                        ((FlexContainer)child).setMeasureLimit(viewGroup.getMeasuredHeight());
                    }
                    child.measure(n, n2);
                }
            }
            // The row takes the size of its children as limited.
            super.onMeasure(n, n2);
        }
    }
}
