// Stand-in for the host runtime's interface of a container view: layout type, state listener,
// the scroll wrapper and its scroll settings. Only the members the project's files implement.
package com.solvavo.api.ui;

import android.view.ViewGroup;

public interface ContainerWidget {
    void setAlignment(int alignment);

    void setOrientation(int orientation);

    void setStateListener(StateObserver listener);

    ViewGroup getContentView();

    ViewGroup getScrollContainer();

    void setWrapped(boolean wrapped);

    void setScrollMode(int scrollMode);

    void scrollToPosition(long x, long y, boolean smooth);

    void scrollContentTo(int x, int y);

    void scrollToStartEdge();

    void scrollToEndEdge();

    void setScrollEnabled(boolean enabled);

    void setHorizontalScrollEnabled(boolean enabled);

    void setVerticalScrollEnabled(boolean enabled);

    void setNestedScrollEnabled(boolean enabled);

    void setFadingEdgeEnabled(boolean enabled);
}
