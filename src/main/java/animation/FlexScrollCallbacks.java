package animation;

/**
 * Told by a FlexScrollView how the user scrolls it: the finger is down (tracking), the content
 * is being dragged, and the named scroll events.
 */
public interface FlexScrollCallbacks {
    void be(boolean dragging);

    void bf(boolean tracking);

    void cu(String eventName);
}
