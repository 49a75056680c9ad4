/*
 * Robolectric tests for the FlexContainer view and FlexDimensions. Children get FlexLayoutParams
 * whose edges, centres and sizes are encoded dimension values made with dp, pc and px. The
 * container is measured and laid out with exact specs, and the resulting bounds are compared with
 * pixel numbers worked out by hand. Wrapped containers sit inside a ScrollableView returned by
 * getDisplayView; those tests drive scrolling, touch events, listeners and the main looper. The
 * remaining tests cover clipping passed to parents, backgrounds, gesture detectors, accessibility
 * and dimension parsing.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.api.ui.ScrollableView;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.StateObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Density 2, so 1dp is 2px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FlexContainerTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
        root = new FrameLayout(activity);
    }

    /**
     * Encodes a number and a unit into the long form the FlexLayoutParams fields hold; pc and px
     * do the same for percent and pixels.
     */
    static long dp(double v) {
        return FlexDimensions.withUnit(v, FlexDimensions.DP);
    }

    static long pc(double v) {
        return FlexDimensions.withUnit(v, FlexDimensions.PERCENT);
    }

    static long px(double v) {
        return FlexDimensions.withUnit(v, FlexDimensions.PX);
    }

    /**
     * The one FlexLayoutParams object is set both as the container's flex params and as its layout
     * params.
     */
    static FlexContainer container(Activity activity, long width, long height) {
        FlexContainer container = new FlexContainer(activity);
        FlexLayoutParams params = new FlexLayoutParams();
        params.widthValue = width;
        params.heightValue = height;
        container.setFlexParams(params);
        container.setLayoutParams(params);
        return container;
    }

    /**
     * Adds a plain View with the four main flex values. Callers set the other fields afterwards
     * through params(view), which works because the tests find the same object on the view.
     */
    private View child(FlexContainer container, long left, long top, long width, long height) {
        View view = new View(activity);
        FlexLayoutParams params = new FlexLayoutParams();
        params.left = left;
        params.top = top;
        params.widthValue = width;
        params.heightValue = height;
        container.addChild(view, params);
        return view;
    }

    private static FlexLayoutParams params(View view) {
        return (FlexLayoutParams) view.getLayoutParams();
    }

    /**
     * Exact specs at the given size, then layout at the origin, as a parent would do.
     */
    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void assertBounds(View view, int left, int top, int width, int height) {
        assertEquals("left", left, view.getLeft());
        assertEquals("top", top, view.getTop());
        assertEquals("width", width, view.getWidth());
        assertEquals("height", height, view.getHeight());
    }

    @Test
    public void childrenArePlacedByTheirFlexParameters() {
        FlexContainer container = container(activity, px(400), px(300));
        root.addView(container);
        // Left 10dp becomes 20 px, 50% of 400 gives a width of 200, and the 20dp height becomes
        // 40.
        View topLeft = child(container, dp(10), px(5), pc(50), dp(20));
        View bottomRight = child(container, FlexDimensions.UNSET, FlexDimensions.UNSET, px(100), px(50));
        // Right 10 px and bottom 10% of 300 put the view at left 400 - 10 - 100 = 290 and top 300
        // - 30 - 50 = 220.
        params(bottomRight).right = px(10);
        params(bottomRight).bottom = pc(10);
        View centred = child(container, FlexDimensions.UNSET, FlexDimensions.UNSET, px(40), px(40));
        // Centres at 50% give left 200 - 20 = 180 and top 150 - 20 = 130.
        params(centred).centerX = pc(50);
        params(centred).centerY = pc(50);
        // No width: both edges set stretch it; no height: its own measure, bounded by min and max.
        View stretched = child(container, px(20), px(100), FlexDimensions.UNSET, FlexDimensions.UNSET);
        // Edges at 20 and 30 would stretch the view to 350, capped at maxWidth 300; its height
        // becomes 15, the larger of minHeight and the view's own minimum of 8.
        params(stretched).right = px(30);
        params(stretched).maxWidth = px(300);
        params(stretched).minHeight = px(15);
        stretched.setMinimumHeight(8);
        View bounded = child(container, px(0), px(0), pc(90), px(500));
        // 90% of 400 is 360, raised to minWidth 380; the 500 px height is cut to maxHeight, 50% of
        // 300, which is 150.
        params(bounded).maxHeight = pc(50);
        params(bounded).minWidth = px(380);
        // Unit-less values take the container's default unit.
        container.setDefaultDimension(FlexDimensions.PX);
        View plain = child(container, FlexDimensions.fromNumber(7), FlexDimensions.fromNumber(9), px(1), px(1));

        // The root is larger, yet the container keeps its fixed 400 by 300.
        measure(root, 800, 600);
        assertBounds(container, 0, 0, 400, 300);
        assertBounds(topLeft, 20, 5, 200, 40);
        assertBounds(bottomRight, 290, 220, 100, 50);
        assertBounds(centred, 180, 130, 40, 40);
        assertBounds(stretched, 20, 100, 300, 15);
        assertBounds(bounded, 0, 0, 380, 150);
        assertBounds(plain, 7, 9, 1, 1);
    }

    @Test
    public void flowAlignmentsStackChildrenWithTheirMargins() {
        FlexContainer row = container(activity, px(400), px(100));
        // Under alignment 2, left acts as a gap after the previous child. first ends at 10 + 50 +
        // right 4 = 64, the gone view takes no room, so second starts at 64 + 6 = 70; bottom 0
        // places it at 100 - 20 = 80.
        row.setAlignment(2);
        View first = child(row, px(10), px(5), px(50), px(20));
        params(first).right = px(4);
        View gone = child(row, px(10), px(0), px(50), px(20));
        gone.setVisibility(View.GONE);
        View second = child(row, px(6), FlexDimensions.UNSET, px(30), px(20));
        params(second).bottom = px(0);
        measure(row, 400, 100);
        assertBounds(first, 10, 5, 50, 20);
        assertBounds(second, 70, 80, 30, 20);

        FlexContainer column = container(activity, px(100), px(400));
        // The same works along y under alignment 3: 10 + 50 + 4 + 6 = 70, while centerX 50 gives
        // left 50 - 10 = 40.
        column.setAlignment(3);
        View top = child(column, px(5), px(10), px(20), px(50));
        params(top).bottom = px(4);
        View below = child(column, FlexDimensions.UNSET, px(6), px(20), px(30));
        params(below).centerX = px(50);
        measure(column, 100, 400);
        assertBounds(top, 5, 10, 20, 50);
        assertBounds(below, 40, 70, 20, 30);
    }

    @Test
    public void zIndexOrdersDrawing() {
        FlexContainer container = container(activity, px(100), px(100));
        child(container, px(0), px(0), px(10), px(10));
        View raised = child(container, px(0), px(0), px(10), px(10));
        child(container, px(0), px(0), px(10), px(10));
        // Only the middle child is raised, so the drawing order is 0, 2, 1: children with equal z
        // indexes keep their order.
        params(raised).zIndex = 3;
        measure(container, 100, 100);
        assertEquals(0, container.getChildDrawingOrder(3, 0));
        assertEquals(2, container.getChildDrawingOrder(3, 1));
        assertEquals(1, container.getChildDrawingOrder(3, 2));
    }

    @Test
    public void containerSizeIsFixedPercentDefaultOrFromContent() {
        FlexContainer fixed = container(activity, dp(100), dp(30));
        FlexContainer percent = container(activity, pc(50), pc(10));
        FlexContainer unset = container(activity, FlexDimensions.UNSET, FlexDimensions.UNSET);
        FlexContainer auto = container(activity, px(300), FlexDimensions.UNSET);
        auto.markAutoHeight(true);
        auto.markWidthFixed(true);
        child(auto, px(0), px(40), px(10), px(100));
        FlexContainer limited = container(activity, px(300), pc(50));
        limited.setMeasureLimit(200);
        // Each container gets its own FrameLayout parent offering at most 600 by 900 px.
        for (FlexContainer container : new FlexContainer[]{fixed, percent, unset, auto, limited}) {
            FrameLayout parent = new FrameLayout(activity);
            parent.addView(container);
            parent.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        }
        // 100dp and 30dp double to 200 and 60.
        assertEquals(200, fixed.getMeasuredWidth());
        assertEquals(60, fixed.getMeasuredHeight());
        // A height in percent is of the available width.
        assertEquals(300, percent.getMeasuredWidth());
        // So 50% of 600 gives a width of 300, and 10% of 600 gives a height of 60.
        assertEquals(60, percent.getMeasuredHeight());
        // Unset: the whole width and 50dp.
        assertEquals(600, unset.getMeasuredWidth());
        assertEquals(100, unset.getMeasuredHeight());
        // The height follows the content: the child's top of 40 plus its height of 100 is 140.
        assertEquals(140, auto.getMeasuredHeight());
        // 50% is taken of the measure limit 200, giving 100, while the frame keeps its width of
        // 300.
        assertEquals(100, limited.getMeasuredHeight());
        assertEquals(300, limited.getFlexParams().frame.width);
    }

    /**
     * Four 250 px children placed along the diagonal make 1000 by 1000 of content inside a 200 by
     * 300 root.
     */
    private FlexContainer wrapped(int mode) {
        FlexContainer container = container(activity, pc(100), pc(100));
        container.setWrapped(true);
        container.setScrollMode(mode);
        for (int i = 0; i < 4; i++) {
            child(container, px(i * 250), px(i * 250), px(250), px(250));
        }
        root.addView(container.getDisplayView());
        measure(root, 200, 300);
        return container;
    }

    @Test
    public void wrappedContainerScrollsOnTheAxesOfItsMode() {
        // 1000 px of content in a 300 px viewport puts the end at 700, and x never moves.
        FlexContainer vertical = wrapped(2);
        ScrollableView scroll = (ScrollableView) vertical.getDisplayView();
        assertSame(vertical, scroll.getChildAt(0));
        assertEquals(1000, vertical.getMeasuredHeight());
        vertical.scrollToEnd(2);
        assertEquals(0, scroll.getScrollX());
        assertEquals(700, scroll.getScrollY());
        vertical.scrollToStart(2);
        assertEquals(0, scroll.getScrollY());
        // The third child starts at 500, so scrolling to it gives 500; pc(50) for y is half of the
        // 300 px viewport, 150.
        vertical.scrollToChild(vertical.getChildAt(2), false);
        assertEquals(500, scroll.getScrollY());
        vertical.scrollToPosition(px(0), pc(50), false);
        assertEquals(150, scroll.getScrollY());
        // scrollContentTo sets the offset directly, in pixels.
        vertical.scrollContentTo(0, 40);
        assertEquals(40, scroll.getScrollY());

        FlexContainer both = wrapped(3);
        scroll = (ScrollableView) both.getDisplayView();
        // x ends at 1000 - 200 = 800. With argument 1 the start and end calls move only x, and y
        // stays at 700.
        both.scrollToEnd(3);
        assertEquals(800, scroll.getScrollX());
        assertEquals(700, scroll.getScrollY());
        both.scrollToStart(1);
        assertEquals(0, scroll.getScrollX());
        assertEquals(700, scroll.getScrollY());
        both.scrollToEnd(1);
        assertEquals(800, scroll.getScrollX());
        assertEquals(700, scroll.getScrollY());
    }

    @Test
    public void smoothScrollsRunFromTheScrollViewsQueue() {
        FlexContainer container = wrapped(2);
        activity.setContentView(root, new ViewGroup.LayoutParams(200, 300));
        ScrollableView scroll = (ScrollableView) container.getDisplayView();
        container.smoothScroll = true;
        container.scrollToEnd(2);
        // Smooth scrolls take effect only after the looper runs: 0 right after the call, 700 two
        // seconds later, and scrollAction is back to 0.
        assertEquals(0, scroll.getScrollY());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(700, scroll.getScrollY());
        assertEquals(0, container.scrollAction);
        // Two smooth calls in a row: the later scrollToStart decides the end position, 0.
        container.scrollToChild(container.getChildAt(1), true);
        container.scrollToStart(2);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, scroll.getScrollY());
        container.scrollToPosition(px(0), px(300), true);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(300, scroll.getScrollY());
    }

    @Test
    public void scrollAskedBeforeLayoutIsReplayedBeforeDrawing() {
        FlexContainer container = container(activity, pc(100), pc(100));
        container.setWrapped(true);
        container.setScrollMode(2);
        child(container, px(0), px(0), px(100), px(1000));
        root.addView(container.getDisplayView());
        // scrollToEnd is called before any measuring; the pre-draw pass then applies it, landing
        // at 1000 - 300 = 700.
        container.scrollToEnd(2);
        measure(root, 200, 300);
        container.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(700, container.getDisplayView().getScrollY());
    }

    @Test
    public void contentSizeAndUserDragsAreReported() {
        final Map<String, Integer> state = new HashMap<>();
        final List<String> events = new ArrayList<>();
        FlexContainer container = container(activity, pc(100), pc(100));
        container.setStateListener(new StateObserver() {
            @Override
            public void updateState(String key, int value) {
                state.put(key, value);
            }
        });
        container.setDataListener(new FlexScrollCallbacks() {
            @Override
            public void setDragging(boolean dragging) {
                events.add("dragging " + dragging);
            }

            @Override
            public void setTracking(boolean tracking) {
                events.add("tracking " + tracking);
            }

            @Override
            public void fireScrollEvent(String eventName) {
                events.add(eventName);
            }
        });
        container.setWrapped(true);
        container.setScrollMode(2);
        child(container, px(0), px(0), px(100), px(1000));
        root.addView(container.getDisplayView());
        measure(root, 200, 300);
        // updateState received the content's measured size under FlexContainer2's keys: 200 wide
        // and 1000 tall.
        assertEquals(Integer.valueOf(200), state.get(FlexContainer2.contentMeasuredWidthKey));
        assertEquals(Integer.valueOf(1000), state.get(FlexContainer2.contentMeasuredHeightKey));

        View scroll = container.getDisplayView();
        long t = SystemClock.uptimeMillis();
        // The finger moves up by 100 twice, so y moves 200 while the sideways 50 px is ignored.
        // Tracking and dragging are set before onScrollStart and cleared before
        // onScrollTouchReleased and onScrollEnd.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 250, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 0, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 0, 50, 0));
        assertEquals(0, scroll.getScrollX());
        assertEquals(200, scroll.getScrollY());
        assertEquals("[tracking true, dragging true, onScrollStart, onScrolling, onScrolling, tracking false, "
                + "dragging false, onScrollTouchReleased, onScrollEnd]", events.toString());

        // Scrolling off: the content does not move.
        container.setScrollEnabled(false);
        // A repeated false still leaves scrolling off.
        container.setScrollEnabled(false);
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 50, 250, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 50, 0));
        assertEquals(200, scroll.getScrollY());
        container.setScrollEnabled(true);
        // With scrolling on again, a programmatic scroll reaches the end at 700.
        container.scrollToEnd(2);
        assertEquals(700, scroll.getScrollY());
    }

    @Test
    public void scrollContainerTakesItsOwnSizeAndHearsTouches() {
        // The width is 50% of the 600 root, 300; the scroll view, not the container, takes these
        // bounds.
        FlexContainer container = container(activity, pc(50), px(200));
        container.setWrapped(true);
        container.setScrollMode(2);
        child(container, px(0), px(0), px(100), px(1000));
        final List<Integer> handled = new ArrayList<>();
        container.setTouchListener(new FlexTouchHandler() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                handled.add(event.getActionMasked());
                return true;
            }
        });
        final List<String> gestures = new ArrayList<>();
        container.addGestureDetector(new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                gestures.add("tap");
                return true;
            }
        }), 1);
        root.addView(container.getDisplayView());
        measure(root, 600, 600);
        assertBounds(container.getDisplayView(), 0, 0, 300, 200);
        long t = SystemClock.uptimeMillis();
        container.getDisplayView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.getDisplayView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // ACTION_DOWN and ACTION_UP are 0 and 1: the touch listener sees both, and the gesture
        // detector reports one tap.
        assertEquals("[0, 1]", handled.toString());
        assertEquals("[tap]", gestures.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void childrenTakeThePixelsTheirValuesName() {
        FlexContainer container = container(activity, px(500), px(500));
        // Each percent of 500 comes out exact: 289, 63, 167 and 71.
        View decimal = child(container, pc(57.8), pc(12.6), pc(33.4), pc(14.2));
        TextView label = new TextView(activity);
        label.setText("one two three four five six seven eight nine ten");
        FlexLayoutParams params = new FlexLayoutParams();
        // Only the width is set, so the label's height comes from its text wrapped at 100 px,
        // which takes more than one line.
        params.widthValue = px(100);
        container.addChild(label, params);
        measure(container, 500, 500);
        assertBounds(decimal, 289, 63, 167, 71);
        label.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        assertTrue(label.getLineCount() > 1);
        assertEquals(label.getMeasuredHeight(), label.getHeight());
    }

    @Test
    public void clippingFollowsToTheParent() {
        FlexContainer outer = container(activity, px(100), px(100));
        root.addView(outer);
        // A container that stops clipping also turns off clipping in its parent, and turning it
        // back on restores it.
        outer.setClipEnabled(false);
        assertFalse(root.getClipChildren());
        outer.setClipEnabled(true);
        assertTrue(root.getClipChildren());
        FlexContainer first = container(activity, px(10), px(10));
        FlexContainer second = container(activity, px(10), px(10));
        outer.addChild(first);
        outer.addChild(second);
        first.setClipEnabled(false);
        second.setClipEnabled(false);
        // The parent clips again only when every flex child clips: first alone is not enough while
        // second still does not clip.
        assertFalse(outer.getClipChildren());
        assertFalse(first.getClipChildren());
        first.setClipEnabled(true);
        assertTrue(first.getClipChildren());
        assertFalse("a sibling still draws outside", outer.getClipChildren());
        second.setClipEnabled(true);
        assertTrue(outer.getClipChildren());
        // Once outer itself is set not to clip, a child's later true does not switch it back on.
        outer.setClipEnabled(false);
        first.setClipEnabled(false);
        first.setClipEnabled(true);
        assertFalse("a parent that does not clip stays so", outer.getClipChildren());

        FlexContainer wrapped = container(activity, px(10), px(10));
        wrapped.setWrapped(true);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(wrapped.getDisplayView());
        // For a wrapped container, both the scroll view and the scroll view's parent follow the
        // setting.
        wrapped.setClipEnabled(false);
        assertFalse(parent.getClipChildren());
        ViewGroup scroll = (ViewGroup) wrapped.getDisplayView();
        assertFalse(scroll.getClipChildren());
        wrapped.setClipEnabled(true);
        assertTrue(scroll.getClipChildren());
        assertTrue(parent.getClipChildren());
    }

    @Test
    public void backgroundsComeFromSkinsOrTheProvider() {
        FlexContainer container = container(activity, px(100), px(50));
        // The insets are read as left, top, right and bottom, as the outline check below shows.
        container.setClipInsets(new int[]{1, 2, 3, 4});
        container.setNormalBackground(new Skin(Color.RED, 4));
        container.updateBackground();
        PathDrawable normal = (PathDrawable) container.getBackground();
        // A focus skin makes the view focusable and turns the background into a StateListDrawable:
        // the focused state shows a new PathDrawable, and the plain enabled state shows the
        // earlier normal one.
        container.setFocusBackground(new Skin(Color.BLUE, 4));
        assertTrue(container.isFocusable());
        container.updateBackground();
        StateListDrawable states = (StateListDrawable) container.getBackground();
        states.setState(new int[]{android.R.attr.state_focused});
        assertTrue(states.getCurrent() instanceof PathDrawable);
        assertTrue(states.getCurrent() != normal);
        states.setState(new int[]{android.R.attr.state_enabled});
        assertSame(normal, states.getCurrent());
        // The outline a container clips to keeps inside the insets.
        normal.setBounds(0, 0, 100, 50);
        RectF outline = new RectF();
        normal.getPath().computeBounds(outline, true);
        // 100 by 50 minus insets 1, 2, 3 and 4 gives 1, 2, 100 - 3 = 97 and 50 - 4 = 46.
        assertEquals(new RectF(1, 2, 97, 46), outline);

        // Once the container is wrapped, the background moves to the scroll container and the
        // container's own background is null.
        container.setWrapped(true);
        ViewGroup scroll = container.getScrollContainer();
        assertTrue(scroll.getBackground() instanceof StateListDrawable);
        assertNull(container.getBackground());

        final Drawable ripple = new ColorDrawable(Color.GREEN);
        // The provider's drawable replaces the skin backgrounds on the next updateBackground and
        // makes the view clickable.
        container.setBackgroundProvider(new BackgroundProvider() {
            @Override
            public Drawable createBackground() {
                return ripple;
            }
        });
        container.updateBackground();
        assertSame(ripple, container.getBackground());
        assertTrue(container.isClickable());
        // cleanup drops both the background and the scroll container.
        container.cleanup();
        assertNull(container.getBackground());
        assertNull(container.scrollContainer);
    }

    @Test
    public void touchesReachTheHandlerAndDetectorsUnlessDisabled() {
        FlexContainer container = container(activity, px(100), px(100));
        final List<Integer> handled = new ArrayList<>();
        final List<String> gestures = new ArrayList<>();
        container.setTouchListener(new FlexTouchHandler() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                handled.add(event.getActionMasked());
                return true;
            }
        });
        GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                gestures.add("down");
                return true;
            }
        });
        container.addGestureDetector(detector, 1);
        View inner = child(container, px(0), px(0), px(100), px(100));
        final List<Integer> innerTouches = new ArrayList<>();
        inner.setOnTouchListener((view, event) -> innerTouches.add(event.getActionMasked()));
        measure(container, 100, 100);
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN reaches the touch listener, the gesture detector and the child under it.
        assertTrue(container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals("[0]", handled.toString());
        assertEquals("[down]", gestures.toString());
        assertEquals("the child still gets it", "[0]", innerTouches.toString());
        container.removeGestureDetector(detector, 1);
        // With the detector removed and the view disabled, a second down reaches none of them, yet
        // dispatch still reports it as handled.
        container.setEnabled(false);
        assertTrue(container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(1, handled.size());
        assertEquals(1, gestures.size());
        assertEquals(1, innerTouches.size());
    }

    @Test
    public void detectorsOfOneTypeStayUntilRemoved() {
        FlexContainer container = container(activity, px(100), px(100));
        final List<Integer> downs = new ArrayList<>();
        GestureDetector[] gestures = new GestureDetector[3];
        ScaleGestureDetector[] scales = new ScaleGestureDetector[3];
        for (int i = 0; i < 3; i++) {
            final int n = i;
            gestures[i] = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    return downs.add(n);
                }
            });
            scales[i] = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener());
        }
        // Detectors of one type stack, and removing one leaves the rest in order, so the down
        // reaches 1 and then 2.
        container.addGestureDetector(gestures[0], 1);
        container.addGestureDetector(gestures[1], 1);
        container.removeGestureDetector(gestures[0], 1);
        container.addGestureDetector(gestures[2], 1);
        container.addScaleGestureDetector(scales[0], 1);
        container.addScaleGestureDetector(scales[1], 1);
        container.removeScaleGestureDetector(scales[0], 1);
        container.addScaleGestureDetector(scales[2], 1);
        long t = SystemClock.uptimeMillis();
        container.observeTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("[1, 2]", downs.toString());
        container.removeScaleGestureDetector(scales[1], 1);
        container.removeScaleGestureDetector(scales[2], 1);
        // Removing every scale detector leaves the list empty.
        assertEquals(0, container.scaleDetectors.size());
    }

    @Test
    public void accessibilityLabelGoesToTheShownView() {
        FlexContainer container = container(activity, px(10), px(10));
        // A label sets contentDescription and marks the view important for accessibility; a null
        // label with true hides the view and its descendants.
        container.setAccessibilityLabel("Offers", false);
        assertEquals("Offers", container.getContentDescription());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, container.getImportantForAccessibility());
        container.setAccessibilityLabel(null, true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, container.getImportantForAccessibility());

        FlexContainer wrapped = container(activity, px(10), px(10));
        wrapped.setWrapped(true);
        // On a wrapped container the label goes to the scroll view, and the container's own
        // description stays null.
        wrapped.setAccessibilityLabel("Deals", true);
        View scroll = wrapped.getDisplayView();
        assertEquals("Deals", scroll.getContentDescription());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, scroll.getImportantForAccessibility());
        assertNull(wrapped.getContentDescription());
    }

    @Test
    public void dimensionsParseAndResolve() {
        // 25% of 200 is 50, and "10dp" at density 2 is 20 px even with PX as the default. Leading
        // spaces are allowed, and a bare Double 15 takes the default unit DP, giving 30.
        assertEquals(50.0, FlexDimensions.resolve(FlexDimensions.parse("25%"), FlexDimensions.DP, 200), 0.001);
        assertEquals(20.0, FlexDimensions.resolve(FlexDimensions.parse("10dp"), FlexDimensions.PX, 200), 0.001);
        assertEquals(10.5, FlexDimensions.resolve(FlexDimensions.parse(" 10.5px"), FlexDimensions.DP, 200), 0.001);
        assertEquals(30.0, FlexDimensions.resolve(FlexDimensions.parse(Double.valueOf(15)), FlexDimensions.DP, 200), 0.001);
        // Unparseable text and nil give UNSET, whose unit reads 0 and which resolves to NaN; a
        // negative percent keeps its unit.
        assertEquals(FlexDimensions.UNSET, FlexDimensions.parse("wide"));
        assertEquals(FlexDimensions.UNSET, FlexDimensions.parse(com.solvavo.vm.LuaNil.nil));
        assertEquals(0L, FlexDimensions.unitOf(FlexDimensions.UNSET));
        assertEquals(FlexDimensions.PERCENT, FlexDimensions.unitOf(pc(-12.5)));
        assertTrue(Double.isNaN(FlexDimensions.resolve(FlexDimensions.UNSET, FlexDimensions.PX, 100)));
    }
}
