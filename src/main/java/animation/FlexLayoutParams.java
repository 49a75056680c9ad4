/*
 * Extends Android layout params with flex fields. Every dimension starts UNSET, so the layout
 * strategies can tell given values from absent ones, and each params object owns a frame that the
 * layout pass rewrites.
 */
package animation;

import android.view.ViewGroup;

/**
 * The flex parameters of a view: encoded dimensions (see FlexDimensions), unset until given, the
 * frame the layout pass computes, the drawing layer and the anchor point as a fraction of the size.
 */
public class FlexLayoutParams extends ViewGroup.LayoutParams {
    /** A per-widget hook run after the layout pass has set the frame. */
    public interface LayoutHandler {
        void doLayout();
    }

    public long left = FlexDimensions.UNSET;
    public long top = FlexDimensions.UNSET;
    public long right = FlexDimensions.UNSET;
    public long bottom = FlexDimensions.UNSET;
    public long centerX = FlexDimensions.UNSET;
    public long centerY = FlexDimensions.UNSET;
    public long widthValue = FlexDimensions.UNSET;
    public long heightValue = FlexDimensions.UNSET;
    public long minWidth = FlexDimensions.UNSET;
    public long minHeight = FlexDimensions.UNSET;
    public long maxWidth = FlexDimensions.UNSET;
    public long maxHeight = FlexDimensions.UNSET;
    public long contentWidth = FlexDimensions.UNSET;
    public long contentHeight = FlexDimensions.UNSET;
    /**
     * Children start on layer 1.
     */
    public int zIndex = 1;
    /**
     * 0.5 on both axes puts the anchor at the centre of the view.
     */
    public float anchorX = 0.5f;
    public float anchorY = 0.5f;
    public FlexFrame frame = new FlexFrame();
    /**
     * Null unless a widget sets one.
     */
    public LayoutHandler layoutHandler;

    public FlexLayoutParams() {
        // The flex values decide the size.
        super(WRAP_CONTENT, WRAP_CONTENT);
    }
}
