/*
 * Holds a container, a scroll view and a direction so that a deferred scroll can be posted as a
 * Runnable. run only forwards them to the container's scrollToEnd.
 */
package animation;

import com.solvavo.api.ui.ScrollableView;

/**
 * Scrolls to the far edge in a direction, once the scroll view runs its queue.
 */
final class ScrollToEndTask implements Runnable {
    private final FlexContainer container;
    private final ScrollableView scrollView;
    private final int direction;

    ScrollToEndTask(FlexContainer container, ScrollableView scrollView, int direction) {
        this.container = container;
        this.scrollView = scrollView;
        this.direction = direction;
    }

    @Override
    public void run() {
        container.scrollToEnd(scrollView, direction);
    }
}
