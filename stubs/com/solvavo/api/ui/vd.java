// Stand-in for one of the host runtime's input widgets, which a form counts while they are shown.
package com.solvavo.api.ui;

public class vd extends LuaWidget {
    /** True while the widget is shown, so its form counts it. */
    public boolean mD() {
        return !Boolean.FALSE.equals(getTable(ATTR_WIDGET_ISVISIBLE));
    }
}
