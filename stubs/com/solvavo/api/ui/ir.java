// Stand-in for the host runtime's codes of the view operations a widget queues until its view exists.
package com.solvavo.api.ui;

public final class ir {
    /** Scroll to the beginning. */
    public static final int Hd = 1;
    /** Scroll to the end. */
    public static final int He = 2;
    /** Scroll to a pinned child. */
    public static final int Hg = 3;
}
