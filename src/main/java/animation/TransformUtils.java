/*
 * Sets the pivot from the measured sizes: anchor 0.5 on a 200-pixel-wide view gives pivot x 100,
 * and before measuring the pivot is 0.
 */
package animation;

import android.view.View;

/**
 * Transforms of a view turn about its anchor point, given as a fraction of its size.
 */
public final class TransformUtils {
    public static void applyAnchor(View view, float anchorX, float anchorY) {
        view.setPivotX(anchorX * view.getMeasuredWidth());
        view.setPivotY(anchorY * view.getMeasuredHeight());
    }
}
