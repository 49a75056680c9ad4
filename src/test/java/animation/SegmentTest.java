/*
 * Exercises SegmentView inside a live UKONNECT activity. Items added to a segment take their
 * preferred size from named dimensions and follow the segment's scroll lock. Rows added with a
 * FlexContainer cell get the cell's measureLimit from the segment's parent when that parent sits
 * in a FlexContainer, and -1 when it does not. A scroll lock freezes that limit across remeasures,
 * and the last case runs a full layout through the main looper to check rows already have their
 * cell heights after the first pass.
 */
package animation;

import static animation.FlexContainerTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvonia.ukonnect.UKONNECT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SegmentTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so views get a real
        // context and the resources behind the named dimensions.
        activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
    }

    @Test
    public void itemSizeComesFromNamedDimensionsAndItsLockFromTheSegment() {
        SegmentView segment = new SegmentView(activity);
        SizedItem item = (SizedItem) segment.addItem(new View(activity));
        // Both preferred sizes must equal the named dimensions as stored, and the height resolves
        // to 50 px.
        assertEquals(DimensionUtils.getDimension("SegUIHeight"), item.getPreferredHeight());
        assertEquals(DimensionUtils.getDimension("SegUIWidth"), item.getPreferredWidth());
        assertEquals(50.0, FlexDimensions.resolve(item.getPreferredHeight(), FlexDimensions.PX, 0), 0.001);
        ScrollLockable lockable = (ScrollLockable) item;
        assertFalse(lockable.isScrollLocked());
        // The state is read back from the item, so setting the lock on the segment must reach
        // items already added, in both directions.
        segment.setScrollLocked(true);
        assertTrue(lockable.isScrollLocked());
        segment.setScrollLocked(false);
        assertFalse(lockable.isScrollLocked());
    }

    /**
     * Exact specs force the given size whatever the view's own layout params ask for.
     */
    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void rowsLimitTheirFlexContainersToTheSegmentsParentInsideAFlexContainer() {
        FlexContainer outer = container(activity, FlexDimensions.withUnit(300.0, FlexDimensions.PX),
                FlexDimensions.withUnit(400.0, FlexDimensions.PX));
        FrameLayout parent = new FrameLayout(activity);
        outer.addChild(parent, new FlexLayoutParams());
        SegmentView segment = new SegmentView(activity);
        parent.addView(segment);
        FlexContainer cell = container(activity, FlexDimensions.withUnit(100.0, FlexDimensions.PERCENT),
                FlexDimensions.withUnit(100.0, FlexDimensions.PERCENT));
        // In LinearLayout params -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        cell.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        View row = segment.addRow(null, cell);
        // The parent is measured first, so its height of 200 is what the row passes on to the cell
        // as measureLimit.
        measure(parent, 300, 200);
        measure(row, 300, 200);
        assertEquals(200, cell.measureLimit);
        assertEquals(200, cell.getMeasuredHeight());

        segment.setScrollLocked(true);
        // With the lock on, a shorter 120 remeasure must leave the limit at 200.
        measure(parent, 300, 120);
        measure(row, 300, 120);
        assertEquals("left as it was while locked", 200, cell.measureLimit);

        SegmentView alone = new SegmentView(activity);
        new FrameLayout(activity).addView(alone);
        FlexContainer free = container(activity, FlexDimensions.withUnit(100.0, FlexDimensions.PERCENT),
                FlexDimensions.withUnit(10.0, FlexDimensions.PX));
        // This parent FrameLayout sits in no FlexContainer, so the cell's limit stays at -1.
        measure(alone.addRow(null, free), 300, 200);
        assertEquals(-1, free.measureLimit);
    }

    @Test
    public void rowsInAFlexContainerTakeTheirCellsHeightOnTheFirstLayout() {
        FlexContainer outer = container(activity, FlexDimensions.withUnit(300.0, FlexDimensions.PX),
                FlexDimensions.withUnit(400.0, FlexDimensions.PX));
        FrameLayout parent = new FrameLayout(activity);
        FlexLayoutParams params = new FlexLayoutParams();
        params.widthValue = FlexDimensions.withUnit(300.0, FlexDimensions.PX);
        params.heightValue = FlexDimensions.withUnit(200.0, FlexDimensions.PX);
        // The parent gets a fixed 300 x 200 px from outer, so each 50% cell works out to 100 high.
        outer.addChild(parent, params);
        SegmentView segment = new SegmentView(activity);
        parent.addView(segment);
        View[] rows = new View[2];
        for (int i = 0; i < rows.length; i++) {
            FlexContainer cell = container(activity, FlexDimensions.withUnit(100.0, FlexDimensions.PERCENT),
                    FlexDimensions.withUnit(50.0, FlexDimensions.PERCENT));
            cell.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            rows[i] = segment.addRow(null, cell);
        }
        activity.setContentView(outer);
        // Idling the main looper runs the pending layout pass; reading sizes right after it checks
        // the first layout, giving a first row 100 high and a second starting at 100.
        ShadowLooper.idleMainLooper();
        assertEquals(100, rows[0].getHeight());
        assertEquals(100, rows[1].getTop());
    }
}
