/*
 * A listener that FlexScrollView's drag handling feeds with touch state changes and with scroll
 * event keys from FlexContainer2.
 */
package animation;

/**
 * Told by a FlexScrollView how the user scrolls it: the finger is down (tracking), the content
 * is being dragged, and the named scroll events.
 */
public interface FlexScrollCallbacks {
    void setDragging(boolean dragging);

    void setTracking(boolean tracking);

    void fireScrollEvent(String eventName);
}
