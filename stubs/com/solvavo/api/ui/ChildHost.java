// Stand-in for the host runtime's interface of a view that holds child widget views.
// Only the members the project's files call or implement.
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

public interface ChildHost {
    void addChild(View child);

    void addChild(View child, int index);

    void addChild(View child, int index, ViewGroup.LayoutParams params);

    void addChild(View child, ViewGroup.LayoutParams params);

    void removeChild(View child);

    View getChildAt(int index);

    int getChildCount();
}
