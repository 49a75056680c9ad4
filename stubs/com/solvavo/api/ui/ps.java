// Stand-in for the host runtime's form widget: the top-level container that keeps the widgets it
// must know of and a count of its input widgets.
package com.solvavo.api.ui;

import java.util.Vector;

public class ps extends LuaWidget {
    private static ps current;
    /** The number of counted input widgets in this form. */
    public int inputCount;
    /** The widgets registered with this form. */
    public final Vector registered = new Vector();

    public ps() {
        current = this;
    }

    /** The form created last, which is the one shown. */
    public static ps ly() {
        return current;
    }

    public void cz(int count) {
        inputCount += count;
    }

    public void cA(int count) {
        inputCount -= count;
    }

    public void b(LuaWidget widget) {
        if (!registered.contains(widget))
            registered.add(widget);
    }

    public void c(LuaWidget widget) {
        registered.remove(widget);
    }
}
