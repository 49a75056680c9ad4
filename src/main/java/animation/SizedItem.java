/*
 * Both sizes default to FlexDimensions.UNSET, so implementers override only the dimension they
 * prefer.
 */
package animation;

/**
 * A view with a preferred size, as encoded dimensions. Without one of its own it has none (unset).
 */
public interface SizedItem {
    default long getPreferredHeight() {
        return FlexDimensions.UNSET;
    }

    default long getPreferredWidth() {
        return FlexDimensions.UNSET;
    }
}
