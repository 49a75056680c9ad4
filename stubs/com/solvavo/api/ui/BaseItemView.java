// Stand-in for the host runtime's base of an item view shown in a segment. Only the member the
// project's files call.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseItemView extends FrameLayout {
    public BaseItemView(Context context) {
        super(context);
    }
}
