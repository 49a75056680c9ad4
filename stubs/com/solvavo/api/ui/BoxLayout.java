// Stand-in for the host runtime's box layout: a LinearLayout whose children may share space by weight.
// Only the members the project's files call.
package com.solvavo.api.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BoxLayout extends LinearLayout {
    public BoxLayout(Context context) {
        super(context);
    }

    /** True when a child takes its share of the space by weight. */
    public boolean isWeighted() {
        for (int index = 0; index < getChildCount(); ++index) {
            ViewGroup.LayoutParams params = getChildAt(index).getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).weight > 0) {
                return true;
            }
        }
        return false;
    }
}
