// Stand-in for the host runtime's text area widget, one of the input widgets a form counts.
package com.solvavo.api.ui;

public class vd extends LuaWidget {
    /** True while the widget is shown, so its form counts it. */
    public boolean mD() {
        return !Boolean.FALSE.equals(getTable(ATTR_WIDGET_ISVISIBLE));
    }
}
