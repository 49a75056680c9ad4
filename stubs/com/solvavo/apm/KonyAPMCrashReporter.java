// Stand-in for the host runtime's crash reporter: it holds the one stored crash record.
package com.solvavo.apm;

public class KonyAPMCrashReporter {
    static a stored;

    /** The stored crash record, or null. */
    public static a qf() {
        return stored;
    }

    /** Clears the stored crash record. */
    public static void qg() {
        stored = null;
    }
}
