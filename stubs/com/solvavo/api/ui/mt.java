// Stand-in for the host runtime's registry of the current form's footer widgets, keyed by widget id.
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public final class mt {
    private static final LuaTable widgets = new LuaTable();

    public static LuaTable kc() {
        return widgets;
    }
}
