// Stand-in for the host runtime's table library: converts a script table to a Java list.
package com.solvavo.api;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

public class TableLib {
    /** The table's list part, in order, or null for a null table. */
    public static List convertToList(LuaTable table) {
        return table == null ? null : new ArrayList(table.list);
    }
}
