/*
 * A callback interface with one notification, sent after a container's children are placed.
 */
package animation;

/**
 * Told when a FlexContainer has placed all its children.
 */
public interface FlexLayoutListener {
    void onLayoutComplete();
}
