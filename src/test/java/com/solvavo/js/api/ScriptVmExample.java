/*
 * Drives several Library implementations the way the script VM would: a call picks the library by
 * namespace, turns the method name into its index in getMethods(), and passes LuaTable and
 * Function arguments to execute. The single test runs a fixed sequence of calls. First come map
 * calls that answer at once. Then a route search answers through a Function callback, which only
 * shows up once the main looper is idled. Handler and form calls follow, then a file upload that
 * is awaited through the latest toast. Local route and upload servers start on port 0, and their
 * URLs are passed through system properties before the calls that use them.
 */
package com.solvavo.js.api;

import android.os.Looper;

import animation.MapUtils;

import com.solvavo.ffi.ND_upload_file;
import com.solvavo.ffi.N_callsharelink;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import nec.truetech.com.uploadfile.DownloadFile;
import routes.RoutesServer;
import uploadservice.UploadServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the script VM's part: finds a Library by namespace, calls a method by its name's index with
 * LuaTable/Function arguments and prints what comes back. searchRoutes asks the routes server
 * replacement (stubs/routes) on 127.0.0.1, upload.file the upload service replacement (stubs/uploadservice).
 * Run: mvn -q test-compile exec:exec -Dlaunch=com.solvavo.js.api.ScriptVmExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptVmExample {
    /**
     * call scans this array in order and uses the first library whose namespace matches, so two
     * libraries sharing a namespace would hide the later one.
     */
    static final Library[] LIBRARIES = { new KonyLangLibrary(), new LocalNotificationsLibrary(), new MapLibrary(),
            new MapViewLibrary(), new MvcLibrary(), new NativeContainerLibrary(), new ND_upload_file(), new N_callsharelink() };

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScriptVmExample.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The VM's call: the library of the namespace, the method's index in getMethods(), the arguments. */
    static Object[] call(String namespace, String method, Object... args) {
        for (Library library : LIBRARIES)
            if (library.getNameSpace().equals(namespace))
                return library.execute(Arrays.asList(library.getMethods()).indexOf(method), args);
        // Reached only when no library in LIBRARIES has the namespace.
        throw new IllegalArgumentException("no library " + namespace);
    }

    /**
     * The map calls below take points as tables with "lat" and "lon" keys.
     */
    static LuaTable location(double lat, double lon) {
        LuaTable location = new LuaTable();
        location.setTable("lat", lat);
        location.setTable("lon", lon);
        return location;
    }

    /** Runs what was posted to the main thread until done() or five seconds have passed. */
    static void runMainThreadUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Checks done, then sleeps 20 ms and idles the main looper so posted callbacks get to run.
        // It returns quietly at the five-second limit, so a callback that never ran just leaves
        // its result null for the caller to print.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String show(Object value) {
        // An array is copied into a LuaTable's list part so arrays and tables print the same way;
        // nested tables recurse, so a two-item array prints as "{first, second}".
        if (value instanceof Object[]) {
            LuaTable values = new LuaTable();
            values.addAll(new java.util.Vector<Object>(Arrays.asList((Object[]) value)));
            value = values;
        }
        if (!(value instanceof LuaTable))
            return String.valueOf(value);
        StringBuilder text = new StringBuilder("{");
        for (Object item : ((LuaTable) value).list)
            text.append(show(item)).append(", ");
        for (Object key : ((LuaTable) value).map.keySet())
            text.append(key).append("=").append(show(((LuaTable) value).map.get(key))).append(", ");
        // List items come before map entries, each followed by ", "; the replace drops the one
        // after the last entry, and an empty table prints "{}".
        return text.append("}").toString().replace(", }", "}");
    }

    @Test
    public void run() throws Exception {
        LuaTable london = location(51.5074, -0.1278), paris = location(48.8566, 2.3522);
        System.out.println("kony.map.distanceBetween(London, Paris) = " + show(call("kony.map", "distanceBetween", london, paris)));
        System.out.println("kony.map.decode = " + show(call("kony.map", "decode", "_p~iF~ps|U_ulLnnqC_mqNvxq`@")));
        // Port 0 lets the server pick a free port, which url() then reports.
        RoutesServer server = new RoutesServer(0);
        System.setProperty(MapUtils.ROUTES_URL_PROPERTY, server.url());
        LuaTable criteria = new LuaTable();
        criteria.setTable("origin", london);
        criteria.setTable("destination", paris);
        // A one-slot array lets the anonymous Function store the callback's arguments from inside;
        // the slot stays null until the callback runs.
        Object[][] routes = new Object[1][];
        call("kony.map", "searchRoutes", criteria, new Function() {
            public Object[] execute(Object[] args) {
                return routes[0] = args;
            }
        });
        // If the callback never comes within five seconds, routes[0] stays null and the line below
        // prints "null".
        runMainThreadUntil(() -> routes[0] != null);
        server.stop();
        System.out.println("kony.map.searchRoutes callback got " + show(routes[0]));
        // A handler is registered first so the get call below has one to return.
        call("kony.lang", "setUncaughtExceptionHandler", new Function() {
            public Object[] execute(Object[] args) {
                return null;
            }
        });
        System.out.println("kony.lang.getUncaughtExceptionHandler = " + show(call("kony.lang", "getUncaughtExceptionHandler")));
        LuaTable form = new LuaTable();
        form.setTable("id", "frmHome");
        call("_kony.mvc", "showForm", form);
        // toArray hands show an array, which goes through its array branch.
        System.out.println("_kony.mvc.showForm: forms shown " + show(com.solvavo.api.FormLibrary.getInstance().shown.toArray()));
        Robolectric.buildActivity(com.garvonia.ukonnect.UKONNECT.class).setup();
        UploadServer uploads = new UploadServer(0);
        System.setProperty(DownloadFile.UPLOAD_URL_PROPERTY, uploads.url());
        // The temp file's path goes to uploadFile and its bare name to getlink at the end.
        java.io.File clip = java.io.File.createTempFile("clip", ".txt");
        java.nio.file.Files.write(clip.toPath(), "a clip".getBytes());
        System.out.println("upload.file.uploadFile = " + show(call("upload.file", "uploadFile", clip.getPath())));
        // The upload's outcome is awaited through the toast, so the wait ends as soon as any toast
        // text exists.
        runMainThreadUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        uploads.stop();
        System.out.println("upload service kept " + uploads.files.keySet() + "; toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("callsharelink.getlink = " + show(call("callsharelink", "getlink", clip.getName())));
    }
}
