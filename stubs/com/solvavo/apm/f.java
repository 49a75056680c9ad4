// Stand-in for the host runtime's metrics dispatcher: it hands messages to the g handler on the main looper.
// Only the members the project's files call.
package com.solvavo.apm;

public class f {
    private static g handler;

    /** Sends message {@code what} with {@code obj} to the g handler, which runs it on the main looper. */
    public static synchronized void b(int what, Object[] obj) {
        if (handler == null) {
            handler = new g(new f());
        }
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
