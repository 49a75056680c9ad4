/*
 * Implements map functions for the script layer. Helpers turn argument tables into coordinates and
 * build location tables. containsLocation, decode and distanceBetween compute their answers
 * synchronously. searchRoutes checks its arguments on the caller's thread, fetches routes over
 * HTTP on a new thread and posts the matching callback to the main thread. The only shared setting
 * is the routes server, read from a system property.
 */
package animation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The work behind kony.map. A location is a table with "lat" and "lon" in degrees; a polygon is a
 * table whose list part, or whose "locations" entry, holds its corner locations.
 */
public final class MapUtils {
    /** The system property that names the routes server searchRoutes asks. */
    public static final String ROUTES_URL_PROPERTY = "ukonnect.routes.url";
    private static final String DEFAULT_ROUTES_URL = "http://127.0.0.1:8089/routes";
    /**
     * The radius in metres used by the great-circle formula.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private MapUtils() {
    }

    /**
     * Every argument error carries code 11001 and names the method.
     */
    private static LuaError argumentError(final String method) {
        return new LuaError("Invalid number of arguments or invalid type of arguments to kony.map." + method
                + "() method", 11001);
    }

    private static LuaTable table(final Object[] args, final int index, final String method) {
        // Rejects a null array, a missing argument and a value at index that is not a table.
        if (args == null || args.length <= index || !(args[index] instanceof LuaTable)) {
            throw argumentError(method);
        }
        return (LuaTable) args[index];
    }

    private static double coordinate(final LuaTable location, final String key) {
        // Goes through convertArgument, so a string such as "12.5" is accepted, while a missing or
        // non-numeric key raises the 11001 error.
        return ((Double) LibraryUtil.convertArgument(location.getTable(key), 1)).doubleValue();
    }

    private static LuaTable location(final double lat, final double lon) {
        final LuaTable location = new LuaTable();
        location.setTable("lat", Double.valueOf(lat));
        location.setTable("lon", Double.valueOf(lon));
        return location;
    }

    /** containsLocation(polygon, location): true when the location lies inside the polygon. */
    public static Object containsLocation(final Object[] args) {
        final LuaTable polygon = table(args, 0, "containsLocation");
        final LuaTable location = table(args, 1, "containsLocation");
        final Object locations = polygon.getTable("locations");
        // A "locations" table takes precedence; otherwise the polygon's own list part holds the
        // corners.
        final LuaTable corners = locations instanceof LuaTable ? (LuaTable) locations : polygon;
        final double lat = coordinate(location, "lat");
        final double lon = coordinate(location, "lon");
        boolean inside = false;
        // Ray casting: count the edges that a ray from the location towards growing lon crosses.
        for (int i = 0, j = corners.size() - 1; i < corners.size(); j = i++) {
            // j trails i by one and starts at the last corner, so every edge is tested once,
            // including the closing edge from the last corner to the first; an empty polygon gives
            // false.
            final LuaTable a = (LuaTable) corners.list.get(i);
            final LuaTable b = (LuaTable) corners.list.get(j);
            final double latA = coordinate(a, "lat");
            final double latB = coordinate(b, "lat");
            // Only an edge whose ends lie on opposite sides of the location's latitude can cross
            // the ray, which also keeps latB − latA nonzero in the division.
            if ((latA > lat) != (latB > lat)) {
                final double lonA = coordinate(a, "lon");
                final double lonB = coordinate(b, "lon");
                // Interpolates the lon where the edge meets the location's latitude; a crossing
                // east of the location flips inside. Example: a square with lat and lon from 0 to
                // 2 and the location (1, 1) — only the lon 2 edge counts, so the result is true.
                if (lon < lonA + (lat - latA) * (lonB - lonA) / (latB - latA)) {
                    inside = !inside;
                }
            }
        }
        return Boolean.valueOf(inside);
    }

    /** decode(encoded): the locations of an encoded polyline (1e-5 degree steps, 5-bit groups). */
    public static Object decode(final Object[] args) {
        if (args == null || args.length < 1 || !(args[0] instanceof String)) {
            throw argumentError("decode");
        }
        final String encoded = (String) args[0];
        final LuaTable locations = new LuaTable();
        // Running lat and lon totals; each decoded pair is a change added to the previous
        // location.
        final int[] value = new int[2];
        int index = 0;
        while (index < encoded.length()) {
            // Latitude is read first, then longitude.
            for (int k = 0; k < 2; k++) {
                int result = 0;
                int shift = 0;
                int chunk;
                // Each chunk carries five data bits, least significant group first, and bit 0x20
                // says that another chunk follows.
                do {
                    // Running out in the middle of a number, including a latitude with no
                    // longitude after it, raises the cut-short error.
                    if (index >= encoded.length()) {
                        throw new LuaError("kony.map.decode(): the encoded polyline is cut short", 11001);
                    }
                    // Subtracting 63 gives the chunk: 'A' (65) gives 2, with no continuation bit.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Bit 0 is the sign, and odd values become ~(result >> 1): 'A' gives result 2 and
                // so +1, while 'B' gives result 3 and so −2.
                value[k] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            // Steps of 1e-5 degrees become decimal degrees here, so +1 becomes 0.00001.
            locations.add(location(value[0] / 1e5, value[1] / 1e5));
        }
        return locations;
    }

    private static double distance(final double lat1, final double lon1, final double lat2, final double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        // The haversine term; min(1, …) keeps rounding from pushing asin out of its domain for
        // nearly opposite points.
        final double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** distanceBetween(location1, location2): the great-circle distance in metres. */
    public static Object distanceBetween(final Object[] args) {
        final LuaTable from = table(args, 0, "distanceBetween");
        final LuaTable to = table(args, 1, "distanceBetween");
        // Identical points give 0.
        return Double.valueOf(distance(coordinate(from, "lat"), coordinate(from, "lon"),
                coordinate(to, "lat"), coordinate(to, "lon")));
    }

    /**
     * searchRoutes(criteria, successCallback[, errorCallback]): asks the routes server for the routes
     * from criteria.origin to criteria.destination. On the main thread the success callback then gets
     * a list of route tables ("distance" in metres, "locations"), or the error callback a message.
     */
    public static void searchRoutes(final Object[] args) {
        // Checks run on the calling thread, so argument errors reach the script at once; only the
        // network work is deferred.
        final LuaTable criteria = table(args, 0, "searchRoutes");
        if (args.length < 2 || !(args[1] instanceof Function)) {
            throw argumentError("searchRoutes");
        }
        final Function onSuccess = (Function) args[1];
        // When the third argument is missing or is not a Function, failures are dropped without a
        // callback.
        final Function onError = args.length > 2 && args[2] instanceof Function ? (Function) args[2] : null;
        // Each point is "lat,lon" in Double's string form, for example "12.5,-3.0".
        final String query = "?origin=" + point(criteria, "origin") + "&destination=" + point(criteria, "destination");
        // The system property, when set, replaces the default server address.
        final String url = System.getProperty(ROUTES_URL_PROPERTY, DEFAULT_ROUTES_URL) + query;
        // Each call gets its own thread, because Android does not allow network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Function callback = onSuccess;
                Object result;
                try {
                    result = readRoutes(url);
                } catch (final Exception e) {
                    // Any exception, including a JSON error from a malformed reply, switches to
                    // the error callback with the exception's message appended.
                    callback = onError;
                    result = "kony.map.searchRoutes() failed: " + e.getMessage();
                }
                if (callback != null) {
                    final Function target = callback;
                    final Object value = result;
                    // The chosen callback runs on the main thread, with the routes table or the
                    // failure message as its only argument.
                    KonyMain.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                target.execute(new Object[] { value });
                            } catch (final Exception e) {
                                // An exception thrown by the script callback is printed and goes
                                // no further.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static String point(final LuaTable criteria, final String key) {
        final Object location = criteria.getTable(key);
        if (!(location instanceof LuaTable)) {
            throw argumentError("searchRoutes");
        }
        return coordinate((LuaTable) location, "lat") + "," + coordinate((LuaTable) location, "lon");
    }

    /**
     * Fetches the reply and converts it on the worker thread, returning the routes as a list table
     * in reply order.
     */
    private static LuaTable readRoutes(final String url) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws, and the error callback then gets a message such as
            // "the routes server answered 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("the routes server answered " + connection.getResponseCode());
            }
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final InputStream in = connection.getInputStream();
            final byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream; the 4096-byte buffer keeps
            // every read from being empty.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The reply must be a JSON object whose "routes" array holds objects, each with a
            // numeric "distance" and a "locations" array of lat/lon objects; a missing key throws
            // JSONException.
            final JSONArray found = new JSONObject(body.toString("UTF-8")).getJSONArray("routes");
            final LuaTable routes = new LuaTable();
            for (int i = 0; i < found.length(); i++) {
                final JSONObject route = found.getJSONObject(i);
                final JSONArray points = route.getJSONArray("locations");
                final LuaTable locations = new LuaTable();
                for (int p = 0; p < points.length(); p++) {
                    locations.add(location(points.getJSONObject(p).getDouble("lat"), points.getJSONObject(p).getDouble("lon")));
                }
                final LuaTable entry = new LuaTable();
                entry.setTable("distance", Double.valueOf(route.getDouble("distance")));
                entry.setTable("locations", locations);
                routes.add(entry);
            }
            return routes;
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
