/*
 * Holds a container, a scroll view and a target child so that a deferred scroll can be posted as a
 * Runnable. run only forwards them to the container's scrollToView.
 */
package animation;

import android.view.View;

import com.solvavo.api.ui.ScrollableView;

/**
 * Scrolls to a child, once the scroll view runs its queue.
 */
final class ScrollToViewTask implements Runnable {
    private final FlexContainer container;
    private final ScrollableView scrollView;
    private final View target;

    ScrollToViewTask(FlexContainer container, ScrollableView scrollView, View target) {
        this.container = container;
        this.scrollView = scrollView;
        this.target = target;
    }

    @Override
    public void run() {
        container.scrollToView(scrollView, target);
    }
}
