/*
 * A fixed-size list item whose preferred height and width come from named dimensions, and whose
 * scroll lock reads the owning SegmentView's scrollLocked flag on each call.
 */
package animation;

import android.content.Context;

import com.solvavo.api.ui.BaseItemView;

final class SegmentItemView extends BaseItemView implements SizedItem, ScrollLockable {
    private SegmentView owner;

    public SegmentItemView(final SegmentView owner, final Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final long getPreferredHeight() {
        return DimensionUtils.getDimension("SegUIHeight");
    }

    @Override
    public final long getPreferredWidth() {
        return DimensionUtils.getDimension("SegUIWidth");
    }

    @Override
    public final boolean isScrollLocked() {
        return this.owner.scrollLocked;
    }
}
