// Stand-in for the host runtime's skin: a background colour with rounded corners, turned into the
// drawable a view shows. Only the members the project's files call; it keeps what it is given.
package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import animation.PathDrawable;

public class Skin {
    private final int backgroundColor;
    private final float cornerRadius;

    /** cornerRadius is in pixels. */
    public Skin(int backgroundColor, float cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
    }

    /** Converts density-independent pixels to pixels. */
    public static int toPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Lets go of a drawable made from a skin. */
    public static void release(Drawable drawable) {
        drawable.setCallback(null);
        drawable.setVisible(false, false);
    }

    public Drawable toDrawable() {
        return new PathDrawable(backgroundColor, cornerRadius);
    }
}
