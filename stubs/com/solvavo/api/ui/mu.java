// Stand-in for a host runtime registry: widgets by id that belong to the current form without being its children.
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public final class mu {
    private static final LuaTable widgets = new LuaTable();

    public static LuaTable kd() {
        return widgets;
    }
}
