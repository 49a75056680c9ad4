// Stand-in for the host runtime's widget kinds: which variant a container built from one table is.
package com.solvavo.api.ui;

public final class xl {
    /** A plain container. */
    public static int nx() {
        return 0;
    }

    /** A scroll container. */
    public static int ny() {
        return 1;
    }
}
