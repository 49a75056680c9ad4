/*
 * A vertical LinearLayout that builds its own rows and items and hands each one this view, so they
 * can read the scrollLocked flag. addRow and addItem append at the bottom in call order.
 */
package animation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A segment's view: its rows and items stacked top to bottom. While scrollLocked is set, its rows
 * leave the measure limit of their flex containers as it is and its items report themselves locked.
 */
public final class SegmentView extends LinearLayout {
    /**
     * Package-visible so that the row and item classes read it without a getter.
     */
    boolean scrollLocked;

    public SegmentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setScrollLocked(boolean scrollLocked) {
        this.scrollLocked = scrollLocked;
    }

    /** Adds a row holding the cells in order, run by the controller. */
    public LinearLayout addRow(RowController controller, View... cells) {
        SegmentRowLayout row = new SegmentRowLayout(this, getContext());
        row.controller = controller;
        for (View cell : cells) {
            // The row keeps its cells in its own children list as well as in the view tree, in the
            // same order. An empty cell list still adds an empty row.
            row.children.add(cell);
            row.addView(cell);
        }
        addView(row);
        return row;
    }

    /** Adds an item holding the content. */
    public com.solvavo.api.ui.BaseItemView addItem(View content) {
        SegmentItemView item = new SegmentItemView(this, getContext());
        item.addView(content);
        addView(item);
        return item;
    }
}
