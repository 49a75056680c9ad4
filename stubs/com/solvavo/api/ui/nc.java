// Stand-in for the host runtime's box widget, which lays its children out by weight.
package com.solvavo.api.ui;

public class nc extends LuaWidget {
    /** Lays the box out again after a child's weight changed. */
    public void eY() {
        if (Mo != null)
            Mo.requestLayout();
    }
}
