/*
 * Computes child frames for a FlexContainer. forAlignment picks one of three shared Strategy
 * instances, which hold only their alignment. layout walks the visible children in order, resolves
 * margins, sizes and positions through FlexDimensions against the container's flex size, measures
 * each child exactly to its frame and then runs the container's per-child step. The flow
 * alignments carry a cursor from child to child, so child order decides placement, and
 * measureHeight reads the frames that layout has just written.
 */
package animation;

import android.view.View;

/**
 * How a FlexContainer places its children, by its alignment: 1 each child on its own, 2 children
 * flowing left to right, 3 children flowing top to bottom. In a flow the child's left and right
 * (or top and bottom) are its margins from its neighbours; otherwise they are its distances from
 * the container's edges, and centerX or centerY place the child's centre. A width or height that
 * is unset comes from both edges when both are set, else from the child's own measure. Min and
 * max bound the size. Percentages are of the container's size.
 */
public final class FlexLayoutStrategies {
    /**
     * The index is the alignment minus one; the instances keep no per-container state, so one
     * instance serves every container.
     */
    private static final Strategy[] STRATEGIES = {new Strategy(1), new Strategy(2), new Strategy(3)};

    /** An unknown alignment places each child on its own. */
    public static Strategy forAlignment(int alignment) {
        // 0, 1, negative values and anything above 3 all get the first strategy.
        return alignment == 2 || alignment == 3 ? STRATEGIES[alignment - 1] : STRATEGIES[0];
    }

    public static final class Strategy {
        private final int alignment;

        Strategy(int alignment) {
            this.alignment = alignment;
        }

        /** Fills each visible child's frame and measures the child to it. */
        public void layout(FlexContainer container) {
            int width = container.getFlexWidth();
            int height = container.getFlexHeight();
            // The container's default unit applies to every value given without a unit of its own.
            long unit = container.getDefaultDimension();
            // The flow cursors hold the far edge of the previous child plus its trailing margin.
            int nextX = 0;
            int nextY = 0;
            for (int index = 0; index < container.getChildCount(); ++index) {
                View child = container.getChildAt(index);
                FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
                // A GONE child gets no frame update and does not move the flow cursors.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                FlexFrame frame = params.frame;
                // An unset edge counts as a 0 px margin.
                frame.leftMargin = pixels(params.left, unit, width, 0);
                frame.rightMargin = pixels(params.right, unit, width, 0);
                frame.topMargin = pixels(params.top, unit, height, 0);
                frame.bottomMargin = pixels(params.bottom, unit, height, 0);
                int[] measured = {0, 0};
                // When both width and height are set, measuring is skipped and measured stays {0,
                // 0}; size never reads it then, because both values are given.
                if (params.widthValue == FlexDimensions.UNSET || params.heightValue == FlexDimensions.UNSET) {
                    // The child measures itself: exactly at a width or height it is given, else
                    // within the container's size.
                    frame.width = given(params.widthValue, params.minWidth, params.maxWidth, unit, width);
                    frame.height = given(params.heightValue, params.minHeight, params.maxHeight, unit, height);
                    // measureChild is called while frame.width and frame.height hold what given
                    // returned; the frame receives its pixel sizes afterwards.
                    measured = FlexContainer.measureChild(child, params);
                }
                // alignment != 2 lets left and right stretch the width only outside a horizontal
                // flow, where they would be margins. Example: width unset, left and right 10 px,
                // container 300 → between is 280, and a maxWidth of 200 px caps the width at 200.
                int childWidth = size(params.widthValue, params.left, params.right, alignment != 2, params.minWidth, params.maxWidth,
                        width - frame.leftMargin - frame.rightMargin, measured[0], unit, width);
                int childHeight = size(params.heightValue, params.top, params.bottom, alignment != 3, params.minHeight, params.maxHeight,
                        height - frame.topMargin - frame.bottomMargin, measured[1], unit, height);
                if (alignment == 2) {
                    // Example: the previous child ends at 120 and leftMargin is 10, so x is 130; a
                    // width of 50 with a rightMargin of 5 moves the cursor to 185.
                    frame.x = nextX + frame.leftMargin;
                    nextX = frame.x + childWidth + frame.rightMargin;
                } else {
                    frame.x = position(params.left, params.centerX, params.right, childWidth, unit, width);
                }
                if (alignment == 3) {
                    frame.y = nextY + frame.topMargin;
                    nextY = frame.y + childHeight + frame.bottomMargin;
                } else {
                    frame.y = position(params.top, params.centerY, params.bottom, childHeight, unit, height);
                }
                frame.width = childWidth;
                frame.height = childHeight;
                child.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY));
                // Runs after the exact measure, so the frame it sees is final.
                container.runChildLayout(child);
            }
        }

        /** Lays the children out at the given height and gives the height their content needs. */
        public int measureHeight(FlexContainer container, int height) {
            layout(container);
            int contentHeight = 0;
            for (int index = 0; index < container.getChildCount(); ++index) {
                View child = container.getChildAt(index);
                if (child.getVisibility() != View.GONE) {
                    FlexFrame frame = ((FlexLayoutParams) child.getLayoutParams()).frame;
                    // Content height is the lowest child bottom. Only a vertical flow adds the
                    // trailing bottom margin; elsewhere bottom is a distance from the edge, not
                    // space after the child.
                    contentHeight = Math.max(contentHeight, frame.y + frame.height + (alignment == 3 ? frame.bottomMargin : 0));
                }
            }
            return contentHeight;
        }

        private static int pixels(long value, long unit, int parentSize, int unset) {
            // UNSET gives the caller's fallback instead of the NaN that resolve would return;
            // other values are truncated to int.
            return value == FlexDimensions.UNSET ? unset : (int) FlexDimensions.resolve(value, unit, parentSize);
        }

        /** The measure spec of a size: exact when the value is set, else the container's size. */
        private static int given(long value, long min, long max, long unit, int parentSize) {
            // For a set value the size is computed with no stretching and a measure of 0, then
            // wrapped as an EXACTLY spec; an unset value returns the container size unchanged.
            return value == FlexDimensions.UNSET ? parentSize : View.MeasureSpec.makeMeasureSpec(
                    size(value, 0L, 0L, false, min, max, 0, 0, unit, parentSize), View.MeasureSpec.EXACTLY);
        }

        private static int size(long value, long start, long end, boolean edgesStretch, long min, long max,
                                int between, int measured, long unit, int parentSize) {
            // Precedence: an explicit value first, then both edges when stretching is allowed,
            // then the child's measured size.
            int size = value != FlexDimensions.UNSET ? pixels(value, unit, parentSize, 0)
                    : edgesStretch && start != FlexDimensions.UNSET && end != FlexDimensions.UNSET ? between : measured;
            // Max is applied before min, so a min larger than max wins. An unset max counts as
            // Integer.MAX_VALUE and an unset min as 0, and the result never drops below 0.
            size = Math.min(size, pixels(max, unit, parentSize, Integer.MAX_VALUE));
            return Math.max(Math.max(size, pixels(min, unit, parentSize, 0)), 0);
        }

        private static int position(long start, long center, long end, int size, long unit, int parentSize) {
            // The start edge beats the centre, which beats the end; with none set the child sits
            // at 0. Example: parent 300, end 20 px and size 100 give 300 − 20 − 100 = 180.
            if (start != FlexDimensions.UNSET) {
                return pixels(start, unit, parentSize, 0);
            }
            if (center != FlexDimensions.UNSET) {
                // The centre is the child's middle, so half the size is taken off: centre 150 with
                // size 100 gives 100.
                return pixels(center, unit, parentSize, 0) - size / 2;
            }
            return end != FlexDimensions.UNSET ? parentSize - pixels(end, unit, parentSize, 0) - size : 0;
        }
    }
}
