/*
 * Robolectric tests for FlexContainer2, the script-facing container. Each test builds it from
 * LuaTables and lays it out with show in a 400 by 800 root, then checks the child list, the built
 * FlexContainer view, property writes, lifecycle callbacks, scrolling, cloning and controller
 * calls. Script callbacks are fn instances that append "name:first argument" to calls, so every
 * assertion on calls checks both which callbacks ran and in what order. Many view changes and late
 * callbacks are posted to the main looper, so the tests call idle before they compare them.
 */
package animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nc;
import com.solvavo.api.ui.ps;
import com.solvavo.api.ui.uy;
import com.solvavo.api.ui.vd;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlexContainer2Test {
    private UKONNECT activity;
    /**
     * Shared by every fn in a test; JUnit makes a new test object for each test, so the list
     * starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
    }

    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2)
            table.setTable(pairs[i], pairs[i + 1]);
        return table;
    }

    /**
     * Array-style table: the values go in through add, in order, the form the margin list uses.
     */
    private static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values)
            table.add(value);
        return table;
    }

    /**
     * Builds the container from its basic table only; the layout and platform tables are passed as
     * null.
     */
    private static FlexContainer2 flex(String id, Object... pairs) {
        LuaTable basic = table(pairs);
        basic.setTable("id", id);
        return new FlexContainer2(basic, null, null);
    }

    /**
     * Copies the layout pairs straight into the widget's map and gives it a plain View, so it can
     * be added without building anything.
     */
    private LuaWidget leaf(String id, Object... layout) {
        LuaWidget widget = new LuaWidget();
        widget.map.putAll(table(layout).map);
        widget.setTable("id", id);
        widget.Mo = new View(activity);
        return widget;
    }

    /** A script function that records "name:first argument" and runs body. */
    private Function fn(final String name, final Runnable body) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                calls.add(name + ":" + args[0]);
                if (body != null)
                    body.run();
                return null;
            }
        };
    }

    /**
     * Runs every task posted to the main looper; deferred child-view changes and the later
     * lifecycle callbacks happen there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the container's view in a 400x800 root and lays it out. */
    private View show(FlexContainer2 container) {
        // getWidget builds the view on its first call. A root is added only when the view has no
        // parent, so calling show again lays out the same tree again without moving the view to a
        // new parent.
        View view = container.getWidget();
        ViewGroup root = (ViewGroup) view.getParent();
        if (root == null)
            (root = new FrameLayout(activity)).addView(view);
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);
        return view;
    }

    private static List<View> childViews(FlexContainer2 container) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < container.flexView.getChildCount(); i++)
            views.add(container.flexView.getChildAt(i));
        return views;
    }

    @Test
    public void createsFromConfigTablesAndLaysOutChildren() {
        // The three tables are the basic properties, the layout and platformSpecific; the third
        // comes back as the platformSpecific property.
        FlexContainer2 container = new FlexContainer2(table("id", "flexMain", "skin", "ff0000"), table("left", "10%", "width", "100%", "height", "300px"), table("showFadingEdges", true));
        LuaWidget child = leaf("label", "left", "20px", "top", "30px", "width", "50%", "height", "40px");
        container.add(new Object[] { null, child });
        assertEquals("FlexContainer", container.getType());
        assertEquals("ff0000", container.getTable("skin"));
        assertEquals(table("showFadingEdges", true).map, ((LuaTable) container.getTable("platformSpecific")).map);

        show(container);
        assertSame(container.flexView, child.getWidget().getParent());
        // The child sits at 20,30 and is 200 px wide, which is 50% of the container's width of
        // 100% of 400; the 300px height is taken as given.
        assertEquals(20, child.getWidget().getLeft());
        assertEquals(30, child.getWidget().getTop());
        assertEquals(200, child.getWidget().getWidth());
        assertEquals(300, container.flexView.getHeight());
        assertEquals(View.VISIBLE, container.flexView.getVisibility());

        // With the boolean constructor, true gives a FlexScrollContainer whose view is a
        // FlexScrollView holding flexView as its only child.
        FlexContainer2 scroll = new FlexContainer2(table("id", "scroller"), true);
        View display = show(scroll);
        assertEquals("FlexScrollContainer", scroll.getType());
        assertTrue(display instanceof FlexScrollView);
        assertSame(scroll.flexView, ((ViewGroup) display).getChildAt(0));
        assertEquals("FlexContainer", new FlexContainer2(table("id", "plain"), false).getType());
    }

    @Test
    public void childOperationsKeepModelAndViewTogether() {
        FlexContainer2 container = flex("flexMain");
        LuaWidget a = leaf("a"), b = leaf("b"), c = leaf("c"), d = leaf("d");
        // Only a and b become children: the leading container and the nil are not added.
        container.add(new Object[] { container, a, LuaNil.nil, b });
        show(container);
        container.insertAt(c, 1);
        // The nc instance never joins So; the list afterwards is a, c, b.
        container.insertAt(new nc(), 0);
        // The view order catches up only after idle, so both lists are compared after it.
        idle();
        assertEquals(List.of(a, c, b), container.So);
        assertEquals(List.of(a.Mo, c.Mo, b.Mo), childViews(container));
        assertSame(c, container.getChildWidget("c"));
        // skin is a property key, not a child id, so the lookup gives null.
        assertNull(container.getChildWidget("skin"));

        // Replacing returns the removed widget in a one-element array. Index 3 is past the end of
        // three children, so the call returns null and e is not added.
        assertArrayEquals(new Object[] { c }, container.replaceWidgetAt(d, 1));
        assertNull(container.replaceWidgetAt(leaf("e"), 3));
        idle();
        assertEquals(List.of(a, d, b), container.So);
        assertEquals(List.of(a.Mo, d.Mo, b.Mo), childViews(container));
        // The replaced child loses its parent, and the container's table no longer answers to its
        // id.
        assertNull(c.getParent());
        assertSame(LuaNil.nil, container.getTable("c"));

        // Same array-or-null contract as replaceWidgetAt; 5 is out of range.
        assertArrayEquals(new Object[] { a }, container.removeWidgetAt(0));
        assertNull(container.removeWidgetAt(5));
        idle();
        assertEquals(List.of(d, b), container.getChildWidgets());
        assertEquals(List.of(d.Mo, b.Mo), childViews(container));
        // getChildrenTable puts the same children in the list part of a LuaTable.
        assertEquals(List.of(d, b), ((LuaTable) container.getChildrenTable()[0]).list);

        // Clears both the model list and the view, and detaches the last remaining child.
        container.removeAll();
        idle();
        assertTrue(container.So.isEmpty());
        assertEquals(0, container.flexView.getChildCount());
        assertNull(b.getParent());
    }

    @Test
    public void removingAChildTwiceChangesNothing() {
        FlexContainer2 container = flex("flexMain");
        LuaWidget a = leaf("a"), b = leaf("b");
        container.add(new Object[] { null, a, b });
        // The same call is repeated on a, and the second one leaves So as the first left it,
        // holding only b.
        container.i(a, null);
        container.i(a, null);
        assertEquals(List.of(b), container.So);
        show(container);
        // Mixing removeWidgetAt with a call for b after the view exists still ends with an empty
        // list and an empty view.
        container.removeWidgetAt(0);
        container.i(b, null);
        idle();
        assertTrue(container.So.isEmpty());
        assertEquals(0, container.flexView.getChildCount());
    }

    @Test
    public void detachingAScrollContainerTakesItsWrapperFromTheGroup() {
        FlexContainer2 scroll = new FlexContainer2(table("id", "scroller"), true);
        View display = show(scroll);
        // group is the FrameLayout that show made, because the new display view had no parent.
        ViewGroup group = (ViewGroup) display.getParent();
        scroll.b(group);
        // Afterwards the wrapper is gone from group and flexView is null, so code that runs later
        // cannot count on a built view.
        assertEquals(0, group.getChildCount());
        assertNull(scroll.flexView);
    }

    @Test
    public void insertClampsTheIndexAndNestedChildrenAreFoundById() {
        FlexContainer2 outer = flex("outer"), inner = flex("inner");
        LuaWidget deep = leaf("deep"), first = leaf("first"), last = leaf("last");
        inner.add(new Object[] { null, deep });
        outer.add(new Object[] { null, inner });
        // -2 is clamped to the front and 7 to the end of the two-child list.
        outer.insertAt(first, -2);
        outer.insertAt(last, 7);
        assertEquals(List.of(first, inner, last), outer.So);
        assertSame(deep, outer.getChildWidget("deep"));
        // getChildWidgets lists the direct children first and the nested ones after them, so deep
        // comes after last.
        assertEquals(List.of(first, inner, last, deep), outer.getChildWidgets());

        outer.i(inner, null);
        // After the call with inner, lookups no longer reach deep and Sp is empty.
        assertNull(outer.getChildWidget("deep"));
        assertTrue(outer.Sp.isEmpty());
    }

    @Test
    public void formCountsFollowInputChildren() {
        ps form = new ps();
        FlexContainer2 outer = flex("outer"), inner = flex("inner");
        outer.setParent(form);
        uy field = new uy();
        field.setTable("id", "field");
        // field sits two levels below outer, and the count still reaches 1 through inner while the
        // form's registered set gains field.
        inner.add(new Object[] { null, field });
        outer.add(new Object[] { null, inner });
        assertEquals(1, outer.kr());
        assertEquals(1, form.inputCount);
        assertTrue(form.registered.contains(field));

        // After the call with inner, kr(), inputCount and the registered set all drop back.
        outer.i(inner, null);
        assertEquals(0, outer.kr());
        assertEquals(0, form.inputCount);
        assertFalse(form.registered.contains(field));

        // A widget with isVisible set to false adds nothing to inputCount.
        vd hidden = new vd();
        hidden.setTable("isVisible", false);
        outer.insertAt(hidden, 0);
        assertEquals(0, form.inputCount);
    }

    @Test
    public void dragAndDropRegistrationsReachTheViewAndTemplateCopies() {
        FlexContainer2 container = flex("flexMain");
        LuaTable drag = table("axis", "x"), drop = table("accept", "card");
        // These registrations happen before show, yet the built view holds them under keys 1 and
        // 2.
        container.b(1, "card", drag);
        container.b(2, "slot", drop);
        show(container);
        assertSame(drag, container.flexView.draggables.get(1));
        assertSame(drop, container.flexView.dropTargets.get(2));

        // The copy made by e keeps the id and has one entry in Sy. In its first Sx entry, owner is
        // the copy, not the original, and pJ is the same drag table.
        FlexContainer2 copy = (FlexContainer2) container.e(null);
        com.solvavo.api.ui.dm source = (com.solvavo.api.ui.dm) ((android.util.SparseArray) copy.Sx.get(1)).valueAt(0);
        assertSame(copy, source.owner);
        assertSame(drag, source.pJ);
        assertEquals("flexMain", copy.getID());
        assertEquals(1, copy.Sy.size());
    }

    @Test
    public void propertyWritesReachTheBuiltView() {
        // layoutType given as the string "2" still sets alignment 2; later the double 3.0 sets 3.
        FlexContainer2 container = flex("flexMain", "layoutType", "2");
        show(container);
        FlexContainer view = container.flexView;
        assertEquals(2, view.getAlignment());

        container.setTable("isVisible", false);
        assertEquals(View.GONE, view.getVisibility());
        container.setTable("skin", "00ff00");
        assertTrue(view.getBackground() instanceof PathDrawable);
        // rippleBackground swaps in a RippleDrawable and clears skin; a later skin brings back a
        // PathDrawable.
        container.setTable("rippleBackground", table("rippleColor", "00ff00"));
        assertTrue(view.getBackground() instanceof android.graphics.drawable.RippleDrawable);
        assertSame(LuaNil.nil, container.getTable("skin"));
        container.setTable("skin", "0000ff");
        assertTrue(view.getBackground() instanceof PathDrawable);
        // The margin list's second value is the top margin, converted with Skin.toPixels.
        container.setTable("margin", list(1.0, 2.0, 3.0, 4.0));
        assertEquals(com.solvavo.api.ui.Skin.toPixels(2), ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
        container.setTable("clipBounds", false);
        assertFalse(view.isClipEnabled());
        container.setTable("layoutType", 3.0);
        assertEquals(3, view.getAlignment());
        container.setTable("left", "25px");
        // getFlexLeft(-1) returns the encoded value as parsed, not pixels.
        assertEquals(FlexDimensions.parse("25px"), container.getFlexLeft(-1));

        // The click callback gets the container, whose string form is "LuaFlexContainer:
        // flexMain".
        container.setTable("onClick", fn("click", null));
        assertTrue(view.performClick());
        assertEquals(List.of("click:LuaFlexContainer: flexMain"), calls);
        // A Java exception thrown by the callback reaches the caller as LuaError 605 with the same
        // message.
        container.setTable("onClick", fn("fail", () -> {
            throw new IllegalStateException("boom");
        }));
        try {
            view.performClick();
            fail();
        } catch (LuaError e) {
            assertEquals(605, e.code);
            assertEquals("boom", e.getMessage());
        }

        // addWidgets written after the view is built is not stored, so reading it gives nil.
        container.setTable("addWidgets", fn("late", null));
        assertSame(LuaNil.nil, container.getTable("addWidgets"));
    }

    @Test
    public void scrollPropertiesReachTheWrapper() {
        // Scrolling is off from the start; a contentOffset set while it is off shows up as
        // scrollAction 4 and fixedY 50px.
        FlexContainer2 scroll = new FlexContainer2(table("id", "scroller", "isScrollContainer", true, "enableScrolling", false), null, null);
        scroll.add(new Object[] { null, leaf("tall", "height", "2000px", "width", "100%") });
        View display = show(scroll);
        scroll.setTable("contentOffset", table("x", "0px", "y", "50px"));
        assertEquals(4, scroll.flexView.scrollAction);
        assertEquals(FlexDimensions.parse("50px"), scroll.flexView.fixedY);
        scroll.setTable("enableScrolling", true);
        // Once scrolling is enabled the offset is applied at once: a 2000 px child in an 800 px
        // root leaves room for a scrollY of 120.
        scroll.setContentOffset(table("x", "0px", "y", "120px"), false);
        assertEquals(120, display.getScrollY());
    }

    @Test
    public void flexGettersAndSettersResolveAgainstTheParent() {
        FlexContainer2 parent = flex("parent", "width", "400px", "height", "800px");
        FlexContainer2 child = flex("child", "left", "10%", "top", "5%", "width", "50%", "height", "100px");
        parent.add(new Object[] { null, child });
        // Before any layout there is nothing to resolve a percent against, and the getter gives
        // -1.
        assertEquals(-1, child.getFlexLeft(FlexDimensions.PERCENT));
        // This write, made before show, does not last: after show the top is 40, which is 5% of
        // the parent's 800.
        child.setFlexTop(20f, FlexDimensions.PX);
        show(parent);

        assertEquals(FlexDimensions.parse("10%"), child.getFlexLeft(-1));
        // 10% of 400 is 40, and 50% of 400 is 200.
        assertEquals(40.0, child.getFlexLeft(0));
        assertEquals(40.0, child.getFlexTop(0));
        assertEquals(200.0, child.getFlexWidth(0));
        child.setFlexTop(20f, FlexDimensions.PX);
        child.setFlexMaxWidth(FlexDimensions.parse("75%"), -1);
        // The same call made after show does last: the top is 20, and maxWidth is 75% of 400,
        // which is 300.
        assertEquals(20.0, child.getFlexTop(0));
        assertEquals(300.0, child.getFlexMaxWidth(0));

        child.setHeight(60);
        child.setWidth(120);
        child.setZIndex(3.7f);
        // The z index is truncated: 3.7 reads back as 3.
        assertEquals(3f, child.getZIndex(), 0f);
        show(parent);
        View view = child.getWidget();
        assertEquals(60, view.getHeight());
        assertEquals(120, view.getWidth());
        child.setVisibility(false);
        child.setEnabled(false);
        // Disabling also blocks focus for the descendants.
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isEnabled());
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, ((ViewGroup) view).getDescendantFocusability());
    }

    @Test
    public void lifecycleRunsEachCallbackOnceInOrder() {
        // The addWidgets callback needs the container, which does not exist until flex returns, so
        // it reaches it through this array.
        final FlexContainer2[] holder = new FlexContainer2[1];
        final LuaWidget added = leaf("added");
        FlexContainer2 container = flex("master",
                "addWidgets", fn("addWidgets", () -> {
                    holder[0].getTable("id");
                    holder[0].add(new Object[] { null, added });
                }),
                "init", fn("init", null),
                "preShow", fn("preShow", null), "postShow", fn("postShow", null),
                "onHide", fn("onHide", null), "onDestroy", fn("onDestroy", null),
                "doLayoutEnd", fn("doLayoutEnd", null));
        holder[0] = container;
        show(container);
        container.getTable("id");
        // show and getTable both run, yet addWidgets and init each run once, addWidgets first, and
        // the widget added in addWidgets ends up in the built view.
        assertEquals(List.of("addWidgets:LuaFlexContainer: master", "init:LuaFlexContainer: master"), calls);
        assertSame(container.flexView, added.getWidget().getParent());
        idle();
        // doLayoutEnd arrives only after the looper runs.
        assertEquals("doLayoutEnd:LuaFlexContainer: master", calls.get(2));

        calls.clear();
        container.dispatchPreShow();
        container.dispatchPostShow();
        container.dispatchHide();
        container.dispatchDestroy();
        // preShow runs at once; postShow, onHide and onDestroy wait for the looper and then run in
        // the order they were called.
        assertEquals(List.of("preShow:LuaFlexContainer: master"), calls);
        idle();
        assertEquals(List.of("preShow:LuaFlexContainer: master", "postShow:LuaFlexContainer: master",
                "onHide:LuaFlexContainer: master", "onDestroy:LuaFlexContainer: master"), calls);

        calls.clear();
        // destroy runs addWidgets and init again, and So still holds added only once.
        container.destroy();
        assertEquals(List.of("addWidgets:LuaFlexContainer: master", "init:LuaFlexContainer: master"), calls);
        assertEquals(List.of(added), container.So);
    }

    @Test
    public void failingLifecycleCallbacksRaise605AndRunAgain() {
        final int[] runs = new int[1];
        // Throws on its first run only.
        FlexContainer2 container = flex("master", "addWidgets", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                if (++runs[0] == 1)
                    throw new IllegalStateException("no widgets");
                return null;
            }
        }, "preShow", fn("preShow", () -> {
            throw new LuaError("script", 100);
        }));
        try {
            // A Java exception from addWidgets comes out as LuaError 605, and the callback is not
            // treated as done: the next read runs it again.
            container.getTable("id");
            fail();
        } catch (LuaError e) {
            assertEquals(605, e.code);
        }
        container.getTable("id");
        assertEquals(2, runs[0]);
        try {
            // A LuaError thrown by a callback keeps its own code, 100, instead of becoming 605.
            container.dispatchPreShow();
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
    }

    @Test
    public void scrollCallsWaitForTheView() {
        FlexContainer2 scroll = new FlexContainer2(table("id", "scroller"), true);
        LuaWidget row = leaf("row");
        scroll.add(new Object[] { null, row });
        // Scroll calls made before show are kept and show up in scrollAction once the view exists.
        scroll.scrollTo(1);
        show(scroll);
        assertEquals(1, scroll.flexView.scrollAction);

        FlexContainer2 smooth = new FlexContainer2(table("id", "smooth"), true);
        smooth.scrollToSmooth(2);
        show(smooth);
        assertEquals(2, smooth.flexView.scrollAction);

        FlexContainer2 pinned = new FlexContainer2(table("id", "pinned"), true);
        LuaWidget pin = leaf("pin");
        pinned.add(new Object[] { null, pin });
        pinned.scrollTo(1);
        // The last call wins: setPinnedWidget after scrollTo leaves scrollAction 3, with the
        // pinned widget's view as pendingChild.
        pinned.setPinnedWidget(pin, true);
        show(pinned);
        assertEquals(3, pinned.flexView.scrollAction);
        assertSame(pin.Mo, pinned.flexView.pendingChild);
    }

    @Test
    public void cloneGivesPrefixedIds() {
        // isVisible false is copied into the clone.
        FlexContainer2 container = flex("flexMain", "isVisible", false);
        FlexContainer2 inner = flex("inner");
        inner.add(new Object[] { null, leaf("label") });
        container.add(new Object[] { null, inner, leaf("icon") });

        // clone puts the given prefix in front of every id in the tree and registers the copy
        // under its new id.
        FlexContainer2 copy = (FlexContainer2) container.clone("row1");
        assertEquals("row1flexMain", copy.getID());
        assertSame(copy, WidgetHelper.registry.getTable("row1flexMain"));
        assertEquals(Boolean.FALSE, copy.getTable("isVisible"));
        FlexContainer2 innerCopy = (FlexContainer2) copy.So.get(0);
        assertEquals("row1inner", innerCopy.getID());
        assertEquals("row1label", ((LuaWidget) innerCopy.So.get(0)).getID());
        assertEquals("row1icon", ((LuaWidget) copy.So.get(1)).getID());
        assertNotNull(copy.getChildWidget("row1label"));
        // The original still has its own two children; the clone got separate copies.
        assertEquals(1, container.So.size() - 1);
        show(copy);
        assertEquals(2, copy.flexView.getChildCount());
    }

    @Test
    public void invokeControllerRunsTheNamedControllersAction() {
        FlexContainer2 container = flex("flexMain");
        // No _konyControllerName is set yet, so the call does nothing and records nothing.
        FlexContainer2.invokeController(new Object[] { container, "onTap" });
        ControllerBridge.controllers.setTable("homeController", table("onTap", fn("onTap", null)));
        container.setTable("_konyControllerName", "homeController");
        // The action runs with the container as its first argument; "event" is not recorded,
        // because fn keeps only args[0].
        FlexContainer2.invokeController(new Object[] { container, "onTap", "event" });
        assertEquals(List.of("onTap:LuaFlexContainer: flexMain"), calls);

        // destroy removes the controller entry, so a later invoke finds nothing to run.
        container.destroy();
        assertSame(LuaNil.nil, ControllerBridge.controllers.getTable("homeController"));
        FlexContainer2.invokeController(new Object[] { container, "onTap", "event" });
        assertEquals(1, calls.size());
    }
}
