/*
 * Holds a container, a scroll view and an axis so that a deferred scroll can be posted as a
 * Runnable. run only forwards them to the container's scrollToAxis.
 */
package animation;

import com.solvavo.api.ui.ScrollableView;

/**
 * Scrolls to the start along an axis, once the scroll view runs its queue.
 */
final class ScrollToAxisTask implements Runnable {
    private final FlexContainer container;
    private final ScrollableView scrollView;
    private final int axis;

    ScrollToAxisTask(FlexContainer container, ScrollableView scrollView, int axis) {
        this.container = container;
        this.scrollView = scrollView;
        this.axis = axis;
    }

    @Override
    public void run() {
        container.scrollToAxis(scrollView, axis);
    }
}
