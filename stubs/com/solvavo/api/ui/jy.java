// Stand-in for the host runtime's skin built from a script value: a colour ("#RRGGBB", "RRGGBB" or
// an ARGB number) or a table whose backgroundColor is one.
package com.solvavo.api.ui;

import android.graphics.Color;

import com.solvavo.vm.LuaTable;

public class jy extends Skin {
    public jy(Object value) {
        super(colourOf(value instanceof LuaTable ? ((LuaTable) value).getTable("backgroundColor") : value), 0f);
    }

    private static int colourOf(Object colour) {
        if (colour instanceof Number)
            return ((Number) colour).intValue();
        String text = String.valueOf(colour);
        return Color.parseColor(text.startsWith("#") ? text : "#" + text);
    }
}
