// Stand-in for the host runtime's size helpers. Only the member the project's files call.
package com.solvavo.api.ui;

public final class SizeUtils {
    /** Adds the top and bottom of margins ordered left, top, right, bottom to a height. */
    public static int addMargins(int height, int[] margins) {
        return height + margins[1] + margins[3];
    }
}
