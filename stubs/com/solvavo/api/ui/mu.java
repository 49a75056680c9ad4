// Stand-in for the host runtime's registry of the current form's header widgets, keyed by widget id.
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public final class mu {
    private static final LuaTable widgets = new LuaTable();

    public static LuaTable kd() {
        return widgets;
    }
}
