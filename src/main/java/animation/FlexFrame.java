/*
 * A plain mutable record that FlexLayoutStrategies rewrites for each visible child on every layout
 * pass.
 */
package animation;

/**
 * A child's place in its FlexContainer, in pixels, as the layout pass computed it, with the
 * margins the flow layouts add to its size.
 */
public final class FlexFrame {
    public int x;
    public int y;
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
}
