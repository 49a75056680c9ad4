// Stand-in for the host runtime's map widget: no map is drawn; it keeps what kony.ui.Map hands it,
// and getBounds answers from the pins it holds.
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public class MapWidget extends LuaWidget {
    public int navigatedIndex = -1;
    public boolean navigateFlag;
    public LuaTable navigatedLocation;
    public boolean[] locationFlags;
    public LuaTable dismissedCallout;
    public Boolean calloutVisible;
    public LuaTable calloutPin;
    /** Polylines, polygons, circles and pins by their "id". */
    public final Hashtable polylines = new Hashtable(), polygons = new Hashtable(), circles = new Hashtable(),
            pins = new Hashtable();

    public void navigateTo(int index, boolean flag) {
        navigatedIndex = index;
        navigateFlag = flag;
    }

    public void navigateToLocation(LuaTable location, boolean first, boolean second) {
        navigatedLocation = location;
        locationFlags = new boolean[] { first, second };
    }

    public void addPolyline(LuaTable polyline) {
        polylines.put(polyline.getTable("id"), polyline);
    }

    public void removePolyline(String id) {
        polylines.remove(id);
    }

    public void dismissCallout(LuaTable location) {
        dismissedCallout = location;
    }

    /** {northeast = {lat, lon}, southwest = {lat, lon}} around the pins; an empty table without pins. */
    public Object getBounds() {
        double north = -90, south = 90, east = -180, west = 180;
        for (Object pin : pins.values()) {
            double lat = ((Number) ((LuaTable) pin).getTable("lat")).doubleValue();
            double lon = ((Number) ((LuaTable) pin).getTable("lon")).doubleValue();
            north = Math.max(north, lat);
            south = Math.min(south, lat);
            east = Math.max(east, lon);
            west = Math.min(west, lon);
        }
        LuaTable bounds = new LuaTable();
        if (!pins.isEmpty()) {
            bounds.setTable("northeast", point(north, east));
            bounds.setTable("southwest", point(south, west));
        }
        return bounds;
    }

    private static LuaTable point(double lat, double lon) {
        LuaTable point = new LuaTable();
        point.setTable("lat", lat);
        point.setTable("lon", lon);
        return point;
    }

    public void clear() {
        polylines.clear();
        polygons.clear();
        circles.clear();
        pins.clear();
    }

    public void addPolygon(LuaTable polygon) {
        polygons.put(polygon.getTable("id"), polygon);
    }

    public void removePolygon(String id) {
        polygons.remove(id);
    }

    public void addCircle(LuaTable circle) {
        circles.put(circle.getTable("id"), circle);
    }

    public void removeCircle(String id) {
        circles.remove(id);
    }

    public void addPin(LuaTable pin) {
        pins.put(pin.getTable("id"), pin);
    }

    /** The list part holds the pins. */
    public void addPins(LuaTable list) {
        for (Object pin : list.list)
            addPin((LuaTable) pin);
    }

    public void removePin(LuaTable pin) {
        pins.remove(pin.getTable("id"));
    }

    public void removePins(LuaTable list) {
        for (Object pin : list.list)
            removePin((LuaTable) pin);
    }

    public void updatePin(LuaTable pin) {
        addPin(pin);
    }

    public void updatePins(LuaTable list) {
        addPins(list);
    }

    public void setCalloutVisibility(Boolean visible, LuaTable pin) {
        calloutVisible = visible;
        calloutPin = pin;
    }
}
