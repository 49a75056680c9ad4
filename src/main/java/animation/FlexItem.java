/*
 * Lets a container hand a view its flex params, scroll listener and default unit, and read back
 * the container dimensions, the auto-height flag and the pixel size.
 */
package animation;

/**
 * A view laid out from flex parameters.
 */
public interface FlexItem {
    void setFlexParams(FlexLayoutParams params);

    void setDataListener(FlexScrollCallbacks listener);

    void setDefaultDimension(long dimension);

    long getDefaultDimension();

    long getFlexContainerWidth();

    long getFlexContainerHeight();

    boolean isAutoHeight();

    int getFlexWidth();

    int getFlexHeight();
}
