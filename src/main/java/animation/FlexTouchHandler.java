/*
 * Base for touch observers; handleTouch is final and only forwards to the subclass's onTouchEvent,
 * returning its result.
 */
package animation;

import android.view.MotionEvent;

/**
 * Sees every touch that reaches a FlexContainer; it cannot take the touch from the children.
 */
public abstract class FlexTouchHandler {
    public final boolean handleTouch(MotionEvent event) {
        return onTouchEvent(event);
    }

    public abstract boolean onTouchEvent(MotionEvent event);
}
