// Stand-in for the host runtime's skin built from a script value: a colour ("#RRGGBB", "RRGGBB" or
// an ARGB number) or a table whose backgroundColor is one.
package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solvavo.vm.LuaTable;

public class jy extends Skin {
    private final Object value;

    public jy(Object value) {
        this.value = value;
    }

    @Override
    public Drawable toDrawable() {
        Object colour = value instanceof LuaTable ? ((LuaTable) value).getTable("backgroundColor") : value;
        if (colour instanceof Number)
            return new ColorDrawable(((Number) colour).intValue());
        if (colour instanceof String)
            return new ColorDrawable(Color.parseColor(((String) colour).startsWith("#") ? (String) colour : "#" + colour));
        return null;
    }
}
