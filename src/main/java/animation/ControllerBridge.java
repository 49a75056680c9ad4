/*
 * Dispatches script callbacks to named controllers. The static controllers table maps a name to a
 * table of actions; invoke finds the name on the container table, looks up the action and runs it,
 * and release clears the entry.
 */
package animation;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Runs the actions of the script controllers that drive flex containers. The VM keeps each loaded
 * controller here under its name, as a table of action Functions.
 */
public final class ControllerBridge {
    /**
     * Static, so every container shares one space of controller names.
     */
    public static final LuaTable controllers = new LuaTable();

    /**
     * Runs the action callbackId of the controller named by the container in args[0], with args
     * (the container and the event).
     */
    public static void invoke(Object callbackId, Object[] args) throws Exception {
        // args[0] must be a LuaTable, or the cast throws ClassCastException; the controller name
        // is read from its controller-name key.
        Object name = ((LuaTable) args[0]).getTable("_konyControllerName");
        Object controller = controllers.getTable(name);
        if (controller == LuaNil.nil)
            throw new IllegalStateException("No controller " + name);
        Object action = ((LuaTable) controller).getTable(callbackId);
        // An action that is missing or is not a Function raises IllegalArgumentException naming
        // both the controller and the action.
        if (!(action instanceof Function))
            throw new IllegalArgumentException("Controller " + name + " has no action " + callbackId);
        ((Function) action).execute(args);
    }

    /** Drops a controller whose container was destroyed. */
    public static void release(Object controllerName) {
        controllers.setTable(controllerName, LuaNil.nil);
    }
}
