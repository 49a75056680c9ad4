/*
 * Calls script library functions through ScriptVmExample.call, by library and function name, and
 * checks their results, side effects and LuaError codes. It covers the lang exception handler,
 * local notifications, map geometry and route search, the Map widget methods, the mvc form calls
 * and the native container. Map widget methods take effect only after idle drains the main looper,
 * and so do most of their argument errors. searchRoutes answers through its callbacks from a local
 * RoutesServer, awaited with runMainThreadUntil.
 */
package com.solvavo.js.api;

import static com.solvavo.js.api.ScriptVmExample.call;
import static com.solvavo.js.api.ScriptVmExample.location;
import static com.solvavo.js.api.ScriptVmExample.runMainThreadUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import animation.MapUtils;

import com.solvavo.api.FormLibrary;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.NativeContainerWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import routes.RoutesServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptLibrariesTest {
    /** A script function that keeps the arguments it was called with. */
    static class Recorder extends Function {
        Object[] got;

        public Object[] execute(Object[] args) {
            got = args;
            return null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLuaError(int code, Runnable call) {
        try {
            // fail throws an AssertionError, which this catch does not take, so a call that
            // returns normally still fails the test; other exceptions pass through too.
            call.run();
            fail("no LuaError " + code);
        } catch (LuaError e) {
            assertEquals(code, e.code);
        }
    }

    private static LuaTable list(Object... items) {
        LuaTable table = new LuaTable();
        for (Object item : items)
            table.add(item);
        return table;
    }

    private static LuaTable withId(String id, LuaTable table) {
        // The Map widget keys its pins, polylines, polygons and circles by this id.
        table.setTable("id", id);
        return table;
    }

    private static double lat(Object location) {
        // Throws a ClassCastException if lat is not held as a Double.
        return (Double) ((LuaTable) location).getTable("lat");
    }

    @Test
    public void langSetsGetsAndClearsTheUncaughtExceptionHandler() {
        Recorder handler = new Recorder();
        call("kony.lang", "setUncaughtExceptionHandler", handler);
        // Neither a missing argument nor a non-function replaces the handler set first, as the
        // getter shows; only nil clears it.
        call("kony.lang", "setUncaughtExceptionHandler");
        call("kony.lang", "setUncaughtExceptionHandler", "not a function");
        assertSame(handler, call("kony.lang", "getUncaughtExceptionHandler")[0]);
        call("kony.lang", "setUncaughtExceptionHandler", LuaNil.nil);
        assertNull(call("kony.lang", "getUncaughtExceptionHandler"));
    }

    @Test
    public void localNotificationsReachTheManagerAndStatusesBecomeErrors() {
        call("kony.localnotifications", "create", "n1", "2030-01-01", "Hello");
        LuaTable held = (LuaTable) call("kony.localnotifications", "getNotifications")[0];
        // Entries are keyed by notification id, and the message is the third item of an entry's
        // list.
        assertEquals("Hello", ((LuaTable) held.getTable("n1")).list.get(2));
        call("kony.localnotifications", "cancel", list("n1"));
        // held is the table getNotifications returned earlier, and the cancel shows through it
        // without a second call.
        assertSame(LuaNil.nil, held.getTable("n1"));
        assertNull(call("kony.localnotifications", "setCallbacks", new LuaTable()));
        // A missing callbacks table raises 101 and one of the wrong type raises 102, while an
        // empty table is accepted.
        assertLuaError(101, () -> call("kony.localnotifications", "setCallbacks"));
        assertLuaError(102, () -> call("kony.localnotifications", "setCallbacks", "x"));
    }

    @Test
    public void mapContainsLocationDecodesAndMeasures() {
        // Corners at plus and minus 1 in both coordinates, so (0.5, 0.5) lies inside and (2, 0)
        // outside; the polygon may also come as a table holding its corners under locations.
        LuaTable square = list(location(-1, -1), location(-1, 1), location(1, 1), location(1, -1));
        assertEquals(true, call("kony.map", "containsLocation", square, location(0.5, 0.5))[0]);
        assertEquals(false, call("kony.map", "containsLocation", square, location(2, 0))[0]);
        LuaTable polygon = new LuaTable();
        polygon.setTable("locations", square);
        assertEquals(true, call("kony.map", "containsLocation", polygon, location(0.5, -0.5))[0]);
        assertEquals(false, call("kony.map", "containsLocation", polygon, location(0, -1.5))[0]);

        LuaTable points = (LuaTable) call("kony.map", "decode", "_p~iF~ps|U_ulLnnqC_mqNvxq`@")[0];
        assertEquals(3, points.size());
        assertEquals(38.5, lat(points.list.get(0)), 1e-9);
        assertEquals(-120.95, (Double) ((LuaTable) points.list.get(1)).getTable("lon"), 1e-9);
        assertEquals(43.252, lat(points.list.get(2)), 1e-9);

        // London to Paris, 343.5 km along the great circle.
        double metres = (Double) call("kony.map", "distanceBetween", location(51.5074, -0.1278), location(48.8566, 2.3522))[0];
        // The tolerance is 0.5%, about 1.7 km.
        assertEquals(343500, metres, 343500 * 0.005);
    }

    @Test
    public void mapSearchRoutesAnswersThroughTheCallbacks() throws Exception {
        RoutesServer server = new RoutesServer(0);
        LuaTable criteria = new LuaTable();
        criteria.setTable("origin", location(51.5074, -0.1278));
        criteria.setTable("destination", location(48.8566, 2.3522));
        Recorder success = new Recorder(), error = new Recorder();
        try {
            System.setProperty(MapUtils.ROUTES_URL_PROPERTY, server.url());
            // The call returns nothing itself; the routes arrive later as the first argument of
            // the success callback.
            assertNull(call("kony.map", "searchRoutes", criteria, success, error));
            runMainThreadUntil(() -> success.got != null);
        } finally {
            // Stopping in finally frees the server even if the wait times out, and leaves the url
            // pointing at a closed server for the second call.
            server.stop();
        }
        // The first route must carry a distance near the great-circle figure and a locations list
        // whose second point is the destination.
        LuaTable route = (LuaTable) ((LuaTable) success.got[0]).list.get(0);
        assertEquals(343500, (Double) route.getTable("distance"), 343500 * 0.005);
        assertEquals(48.8566, lat(((LuaTable) route.getTable("locations")).list.get(1)), 1e-9);
        assertNull(error.got);
        // The server is gone now: the error callback gets the failure.
        call("kony.map", "searchRoutes", criteria, success, error);
        runMainThreadUntil(() -> error.got != null);
        assertTrue(String.valueOf(error.got[0]).contains("searchRoutes"));
    }

    @Test
    public void mapRejectsWrongArguments() {
        // Each bad input raises 11001: a missing point, an empty location table, a missing
        // location, a non-string or truncated encoded line, or missing callbacks.
        assertLuaError(11001, () -> call("kony.map", "distanceBetween", location(1, 1)));
        assertLuaError(11001, () -> call("kony.map", "distanceBetween", location(1, 1), new LuaTable()));
        assertLuaError(11001, () -> call("kony.map", "containsLocation", new LuaTable()));
        assertLuaError(11001, () -> call("kony.map", "decode", 5.0));
        assertLuaError(11001, () -> call("kony.map", "decode", "_p~iF"));
        assertLuaError(11001, () -> call("kony.map", "searchRoutes", new LuaTable(), new Recorder()));
        assertLuaError(11001, () -> call("kony.map", "searchRoutes", new LuaTable()));
    }

    @Test
    public void mapWidgetMethodsReachTheWidget() {
        MapWidget map = new MapWidget();
        LuaTable pinA = withId("a", location(10, 20)), pinB = withId("b", location(-5, 30));
        call("kony.ui.Map", "addPin", map, pinA);
        // Until the main looper runs, the pin is not yet in the widget.
        assertTrue(map.pins.isEmpty());
        idle();
        assertSame(pinA, map.pins.get("a"));
        call("kony.ui.Map", "addPins", map, list(pinB));
        idle();
        // The bounds box spans the two pins: the northeast corner takes the larger latitude, 10,
        // and the southwest the smaller, -5.
        LuaTable bounds = (LuaTable) call("kony.ui.Map", "getBounds", map)[0];
        assertEquals(10, lat(bounds.getTable("northeast")), 0);
        assertEquals(-5, lat(bounds.getTable("southwest")), 0);
        LuaTable pinA2 = withId("a", location(1, 2));
        // setCalloutVisibility takes effect at once, before any idle, and keeps the given pin
        // object.
        call("kony.ui.Map", "setCalloutVisibility", map, Boolean.TRUE, pinA2);
        assertEquals(Boolean.TRUE, map.calloutVisible);
        assertSame(pinA2, map.calloutPin);

        // The polygon's id is the text "3.0", so the later removePolygon with the number 3.0 shows
        // that a numeric id matches its text form.
        LuaTable line = withId("l", new LuaTable()), polygon = withId("3.0", new LuaTable()), circle = withId("c", new LuaTable());
        // 2.7 arrives as navigatedIndex 2, cut toward zero; navigateToLocation turns true and the
        // text "false" into the flags true and false.
        call("kony.ui.Map", "navigateTo", map, 2.7, true);
        call("kony.ui.Map", "navigateToLocation", map, pinA, true, "false");
        // Updates replace pins by id: "a" becomes pinA2 and "b" moves to latitude 0.
        call("kony.ui.Map", "updatePin", map, pinA2);
        call("kony.ui.Map", "updatePins", map, list(withId("b", location(0, 0))));
        call("kony.ui.Map", "addPolyline", map, line);
        // The extra argument to addPolygon is ignored.
        call("kony.ui.Map", "addPolygon", map, polygon, "ignored");
        call("kony.ui.Map", "addCircle", map, circle);
        call("kony.ui.Map", "dismissCallout", map, pinA);
        idle();
        assertEquals(2, map.navigatedIndex);
        assertTrue(map.navigateFlag);
        assertSame(pinA, map.navigatedLocation);
        assertArrayEquals(new boolean[] { true, false }, map.locationFlags);
        assertSame(pinA2, map.pins.get("a"));
        assertEquals(0, lat(map.pins.get("b")), 0);
        assertSame(pinA, map.dismissedCallout);
        assertSame(line, map.polylines.get("l"));
        assertSame(polygon, map.polygons.get("3.0"));
        assertSame(circle, map.circles.get("c"));

        call("kony.ui.Map", "removePolyline", map, "l");
        call("kony.ui.Map", "removePolygon", map, 3.0);
        call("kony.ui.Map", "removeCircle", map, "c");
        call("kony.ui.Map", "removePin", map, pinA);
        // dismissCallout without a pin clears the pin recorded before.
        call("kony.ui.Map", "dismissCallout", map);
        idle();
        assertTrue(map.polylines.isEmpty() && map.polygons.isEmpty() && map.circles.isEmpty());
        assertEquals(1, map.pins.size());
        assertNull(map.dismissedCallout);
        call("kony.ui.Map", "removePins", map, list(pinB));
        // The queued calls run in order, so clear also removes the pin added just before it.
        call("kony.ui.Map", "addPin", map, pinA);
        call("kony.ui.Map", "clear", map);
        idle();
        assertTrue(map.pins.isEmpty());
    }

    @Test
    public void mapWidgetRejectsWrongArgumentCountsAndTypes() {
        MapWidget map = new MapWidget();
        // getBounds and setCalloutVisibility raise to the caller; the posted ones on the main thread.
        assertLuaError(11001, () -> call("kony.ui.Map", "getBounds"));
        assertLuaError(11001, () -> call("kony.ui.Map", "setCalloutVisibility", map, "true", new LuaTable()));
        // Each entry is a function name followed by its arguments, with a wrong count or type.
        Object[][] wrongCalls = { { "navigateTo", map, 1.0 }, { "navigateTo", map, "one", true },
                { "navigateTo", map, 1.0, 5.0 }, { "navigateToLocation", map, new LuaTable(), true },
                { "addPolyline", map }, { "removePolyline", map }, { "dismissCallout" }, { "clear", map, map },
                { "addPolygon", map, "polygon" }, { "removePolygon", map, LuaNil.nil }, { "addCircle", map },
                { "removeCircle", map }, { "addPin", map, "pin" }, { "addPins", map }, { "removePin", map },
                { "removePins", map }, { "updatePin", map }, { "updatePins", map } };
        for (Object[] wrong : wrongCalls) {
            Object[] args = java.util.Arrays.copyOfRange(wrong, 1, wrong.length);
            // The call returns null at once; the 11001 error only surfaces when the posted work
            // runs, so idle is the call expected to raise it.
            assertNull(call("kony.ui.Map", (String) wrong[0], args));
            assertLuaError(11001, ScriptLibrariesTest::idle);
        }
    }

    @Test
    public void mvcShowsAndDestroysFormsThroughTheFormLibrary() {
        LuaTable form = withId("frmHome", new LuaTable());
        call("_kony.mvc", "showForm", form);
        // showForm must put the form in the FormLibrary's shown collection, and destroyForm must
        // take it out again.
        assertTrue(FormLibrary.getInstance().shown.contains(form));
        call("_kony.mvc", "destroyForm", form);
        assertFalse(FormLibrary.getInstance().shown.contains(form));
    }

    @Test
    public void nativeContainerReturnsTheWidgetsViewValues() {
        Object[] values = { "view", 3.0 };
        // The call must hand back the very array the widget was built with, not a copy.
        assertSame(values, call("kony.ui.NativeContainer", "getContainerView", new NativeContainerWidget(values)));
    }
}
