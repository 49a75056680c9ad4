// Stand-in for the host runtime's local-notification service: nothing is posted to the device; it
// keeps the notifications created, by id, and the callbacks set.
package com.solvavo.notification;

import com.solvavo.vm.LuaTable;

public final class LocalNotificationManager {
    private static final LuaTable notifications = new LuaTable();
    public static LuaTable callbacks;

    /** create(id, ...): keeps all arguments under the id. */
    public static void create(Object[] args) {
        LuaTable notification = new LuaTable();
        for (Object arg : args)
            notification.add(arg);
        notifications.setTable(args[0], notification);
    }

    /** cancel(ids): the list part of the table holds the ids to drop. */
    public static void cancel(Object[] args) {
        for (Object id : ((LuaTable) args[0]).list)
            notifications.setTable(id, null);
    }

    /** setCallbacks(table of functions): 1400 for a wrong argument count, 1401 for a non-table, else 0. */
    public static int setCallbacks(Object[] args) {
        if (args == null || args.length != 1)
            return 1400;
        if (!(args[0] instanceof LuaTable))
            return 1401;
        callbacks = (LuaTable) args[0];
        return 0;
    }

    public static Object[] getNotifications() {
        return new Object[] { notifications };
    }
}
