/*
 * Reads the container's pending scroll request (scrollAction with its target, child or offsets)
 * and replays the matching scroll call on the first pre-draw after registration.
 */
package animation;

import android.view.ViewTreeObserver;

/**
 * Before the container is drawn, once, replays the scroll it was last asked for, now that the
 * scroll view has its size.
 */
final class FlexPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final FlexContainer container;

    FlexPreDrawListener(FlexContainer container) {
        this.container = container;
    }

    @Override
    public boolean onPreDraw() {
        // Removed before scrolling, so it fires once even if the scroll causes another draw pass.
        container.getViewTreeObserver().removeOnPreDrawListener(this);
        switch (container.scrollAction) {
        case 1:
            container.scrollToStart(container.scrollTarget);
            break;
        case 2:
            container.scrollToEnd(container.scrollTarget);
            break;
        case 3:
            container.scrollToChild(container.pendingChild, container.smoothChildScroll);
            break;
        case 4:
            container.scrollToPosition(container.fixedX, container.fixedY, false);
            break;
        default:
            // Any other action code, 0 included, replays nothing.
            break;
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
