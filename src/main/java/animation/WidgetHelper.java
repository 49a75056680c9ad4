/*
 * Static helpers for the flex container widget. ensureLifecycle walks a container tree with a
 * reentry guard. coerce, toIndex and toDimensionValue convert between script and Java values.
 * registerWidget stores widgets by id in a given table or in the shared registry.
 */
package animation;

import android.content.res.Resources;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

/** What the flex container widget shares: its lifecycle, script values, indexes and the widget registry. */
public final class WidgetHelper {
    /** Widgets registered by id, such as clones. */
    public static final LuaTable registry = new LuaTable();
    /**
     * Compared by identity, so two distinct containers that are equal both count. It holds the
     * containers whose lifecycle is in progress on any thread.
     */
    private static final Set<FlexContainer2> running = Collections.newSetFromMap(new IdentityHashMap<FlexContainer2, Boolean>());

    /**
     * Runs addWidgets and then init once, then the same for the children that have them. While
     * this runs for a container, its callbacks may read its properties without entering again.
     */
    public static void ensureLifecycle(FlexContainer2 container) {
        if (!container.isLifecycleEnabled())
            return;
        synchronized (running) {
            // A container already in progress returns at once, so a callback that reaches this
            // again for the same container neither repeats nor loops.
            if (!running.add(container))
                return;
        }
        try {
            container.dispatchAddWidgets();
            container.init();
            Vector children = container.getLifecycleChildren();
            for (int i = 0; i < children.size(); i++)
                ensureLifecycle((FlexContainer2) children.get(i));
        } finally {
            synchronized (running) {
                // Runs in finally, so the container is freed even when a callback throws, and a
                // later call can run it again.
                running.remove(container);
            }
        }
    }

    /** A script value as a Boolean (kind 0), a Double (1) or a String (2), or null when it is none. */
    public static Object coerce(Object value, int kind) {
        if (kind == 0) {
            if (value instanceof Boolean)
                return value;
            // Only the exact lower-case strings pass, so 'TRUE' or 1 give null.
            return "true".equals(value) || "false".equals(value) ? Boolean.valueOf((String) value) : null;
        }
        if (kind == 1) {
            if (value instanceof Number)
                return Double.valueOf(((Number) value).doubleValue());
            try {
                // Double.valueOf accepts forms such as ' 2.5 ' or '1e3'; unparsable text gives
                // null instead of throwing.
                return value instanceof String ? Double.valueOf((String) value) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Any kind other than 0 or 1 lands here, so a Double 3.0 becomes "3.0".
        return value instanceof String || value instanceof Number ? value.toString() : null;
    }

    /** A script index counted from base as an index counted from 0. */
    public static int toIndex(int index, int base) {
        // With base 1, script index 1 becomes 0.
        return index - base;
    }

    /** Registers a widget under its id in scope, or in the registry when scope is not a table. */
    public static void registerWidget(LuaWidget widget, Object scope, boolean replace) {
        LuaTable table = scope instanceof LuaTable ? (LuaTable) scope : registry;
        // Without replace, an existing entry under the id is kept.
        if (replace || table.getTable(widget.getID()) == LuaNil.nil)
            table.setTable(widget.getID(), widget);
    }

    /** A measured size in pixels as the script sees it, in dp. */
    public static Object toDimensionValue(int px) {
        // Uses the system display density, so 300 px at density 2.0 gives 150.0.
        return Double.valueOf(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
