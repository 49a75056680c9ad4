/*
 * Implementers that can lock scrolling override the default, which always answers false.
 */
package animation;

/**
 * A view whose scrolling may be locked. Unless it says otherwise, it is not.
 */
public interface ScrollLockable {
    default boolean isScrollLocked() {
        return false;
    }
}
