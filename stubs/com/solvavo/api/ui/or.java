// Stand-in for the host runtime's container widget base: a widget that owns child widgets (So), knows
// the descendants of nested containers by id (Sp) and builds its view on demand. Only the members
// the flex container widget (animation.FlexContainer2) uses; what only that widget does is abstract.
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import animation.FlexChildContainer;
import animation.FlexDimensions;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public abstract class or extends LuaWidget implements StateObserver {
    /** The widget has no view: its properties live in its table only. */
    public static final int KONY_WIDGET_BACKUP = 1;
    /** The widget's view is built, and property writes reach it. */
    public static final int KONY_WIDGET_RESTORE = 2;

    /** The direct children, in order. */
    public ArrayList So = new ArrayList();
    /** The descendants of nested containers, registered here so they can be found by id. */
    public ArrayList Sp = new ArrayList();
    public Object Sw;
    /** Drag sources (dm) and drop targets (iq), by registration type. */
    public SparseArray Sx = new SparseArray();
    public SparseArray Sy = new SparseArray();
    protected LuaTable mBasicConfig, mLayoutConfig, mPspConfig;
    protected int ahk = KONY_WIDGET_BACKUP;
    /** Enabled. */
    protected boolean ahl = true;
    /** Whether a weight was set. */
    protected boolean wH;
    protected StateSource aht;
    protected Object ahu;
    protected Object ahB;
    protected int ahA;
    protected boolean segUIWidget;

    /** Hands back the state a recycled view kept under a key. */
    public interface StateSource {
        Serializable a(Object key, boolean remove);
    }

    public or() {
    }

    public or(int listSize, int mapSize, float loadFactor, boolean container) {
        list = new Vector(listSize);
        map = new Hashtable(Math.max(mapSize, 1), loadFactor);
    }

    /** A widget whose properties all stand in one table; kind is xl.nx() or xl.ny() (scrolling). */
    public or(LuaTable table, int kind) {
        list = new Vector(table.list);
        map = new Hashtable(table.map);
        if (kind == xl.ny())
            map.put("isScrollContainer", Boolean.TRUE);
    }

    /** Takes the properties of the basic and layout configs. */
    public void init(LuaTable basic, LuaTable layout, LuaTable platform) {
        if (basic != null)
            map.putAll(basic.map);
        if (layout != null)
            map.putAll(layout.map);
    }

    /** Pushes a property write to the built view. */
    public void k(Object key, Object value) {
        f(key, value);
    }

    /** Applies a property no subclass handles: the flex position and size are read again. */
    protected void f(Object key, Object value) {
        setFlexLayoutParams();
        if (Mo != null)
            Mo.requestLayout();
    }

    /** Registers a drag source (type 1, in Sx) or a drop target (other types, in Sy); gives its context id. */
    public String b(int type, Object id, Object params) {
        SparseArray contexts = type == 1 ? Sx : Sy;
        SparseArray records = (SparseArray) contexts.get(type);
        if (records == null)
            contexts.put(type, records = new SparseArray());
        int key = records.size();
        records.put(key, type == 1 ? new dm(this, params, type) : new iq(this, params, type));
        return getID() + "_" + id + "_" + key;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        Mo = null;
    }

    /** Removes a child: the model at once, its view afterwards on the main thread. */
    public void i(final Object widget, final Object layoutConf) {
        boolean own = So.contains(widget);
        w(widget);
        if (own && ahk == KONY_WIDGET_RESTORE)
            KonyMain.a(new Runnable() {
                @Override
                public void run() {
                    h(widget, layoutConf);
                }
            });
    }

    /** Keeps a measured value the view reports. */
    @Override
    public void updateState(String key, int value) {
        map.put(key, Integer.valueOf(value));
    }

    /** The widget as the script sees it. */
    public Object kU() {
        return this;
    }

    /** True when the parent lays children out by weight, not by flex rules. */
    public boolean mL() {
        return !isParentTypeFlex();
    }

    public boolean isParentTypeFlex() {
        return ahv instanceof FlexChildContainer;
    }

    /** Lays the view out again after its children or size changed. */
    public void mM() {
        if (Mo != null)
            Mo.requestLayout();
    }

    /** Tells the parent's view that this widget's view was built. */
    public void mN() {
        if (ahv != null && ahv.Mo != null)
            ahv.Mo.requestLayout();
    }

    /** True when an explicit background colour overrides the skins. */
    public boolean kV() {
        return map.get(ATTR_WIDGET_BACKGROUND_COLOR) != null;
    }

    /** The unit of plain numbers in flex values. */
    public long kX() {
        return FlexDimensions.DEFAULT;
    }

    public int aY(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public int getParentWidth() {
        return Mo != null && Mo.getParent() instanceof View ? ((View) Mo.getParent()).getWidth() : 0;
    }

    public int getParentHeight() {
        return Mo != null && Mo.getParent() instanceof View ? ((View) Mo.getParent()).getHeight() : 0;
    }

    public jy getSkin() {
        return getSkin(map.get(ATTR_WIDGET_SKIN));
    }

    public jy getSkin(Object value) {
        return value == null || value == LuaNil.nil ? null : new jy(value);
    }

    public boolean hasDragEvents() {
        return map.get("onTouchStart") != null || map.get("onTouchMove") != null || map.get("onTouchEnd") != null;
    }

    /** Hooks the host's generic gesture events; this stand-in has none to hook. */
    public void setWidgetEvents() {
    }

    public void setWidgetID(View view) {
        view.setTag(getID());
    }

    /** The view index of a child's model index. */
    public int getChildConvertedIndex(int index) {
        return index;
    }

    /** True for the input widgets a form counts. */
    public boolean g(LuaWidget widget) {
        return widget instanceof uy || widget instanceof vd;
    }

    /** The accessibility text: label, value and hint. */
    public String H(LuaTable config) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] { "a11yLabel", "a11yValue", "a11yHint" }) {
            Object part = config.getTable(key);
            if (part != LuaNil.nil)
                text.append(text.length() > 0 ? " " : "").append(part);
        }
        return text.toString();
    }

    /** Left, top, right and bottom margins in pixels from a table of four dp numbers. */
    public int[] convertMarginsToPixels(Object value, LuaWidget parent) {
        return toPixels(value);
    }

    public int[] convertPaddingToPixels(Object value, LuaWidget parent) {
        return toPixels(value);
    }

    private static int[] toPixels(Object value) {
        int[] pixels = new int[4];
        if (value instanceof LuaTable) {
            Vector sides = ((LuaTable) value).list;
            for (int i = 0; i < 4 && i < sides.size(); i++)
                pixels[i] = Skin.toPixels(((Number) sides.get(i)).intValue());
        }
        return pixels;
    }

    public void copyProperties(or source) {
        mBasicConfig = source.mBasicConfig;
        mLayoutConfig = source.mLayoutConfig;
        mPspConfig = source.mPspConfig;
        ahl = source.ahl;
        wH = source.wH;
    }

    public void setSegUIWidgetType() {
        segUIWidget = true;
    }

    public abstract String getType();
    public abstract int getWidgetState();
    protected abstract int getHeight();
    public abstract int kr();
    protected abstract void w(Object widget);
    protected abstract void h(Object widget, Object layoutConf);
    public abstract void d(Object[] widgets, boolean addToDataList);
    public abstract LuaWidget e(LuaWidget parent);
    public abstract Serializable kz();
    public abstract void a(GestureDetector gesture, int index);
    public abstract void a(ScaleGestureDetector gesture, int index);
    public abstract void b(GestureDetector gesture, int index);
    public abstract void b(ScaleGestureDetector gesture, int index);
    public abstract void b(ViewGroup group);
    public abstract void setTouchListener();
    public abstract void setVisibility(boolean visible);
    public abstract void setEnabled(boolean enabled);
    public abstract void setWeight();
    public abstract void setBackgroundColor(Object colour);
    public abstract void setFontColor(Object[] colour);
    public abstract void setFocus();
    public abstract void setWidgetParams();
    public abstract void setZIndex(float zIndex);
    public abstract float getZIndex();
    public abstract Object getFlexLeft(long unit);
    public abstract Object getFlexTop(long unit);
    public abstract Object getFlexRight(long unit);
    public abstract Object getFlexBottom(long unit);
    public abstract Object getFlexWidth(long unit);
    public abstract Object getFlexHeight(long unit);
    public abstract Object getFlexCenterX(long unit);
    public abstract Object getFlexCenterY(long unit);
    public abstract Object getFlexMinWidth(long unit);
    public abstract Object getFlexMinHeight(long unit);
    public abstract Object getFlexMaxWidth(long unit);
    public abstract Object getFlexMaxHeight(long unit);
    public abstract void setFlexLeft(Object value, long unit);
    public abstract void setFlexTop(Object value, long unit);
    public abstract void setFlexRight(Object value, long unit);
    public abstract void setFlexBottom(Object value, long unit);
    public abstract void setFlexWidth(Object value, long unit);
    public abstract void setFlexHeight(Object value, long unit);
    public abstract void setFlexCenterX(Object value, long unit);
    public abstract void setFlexCenterY(Object value, long unit);
    public abstract void setFlexMinWidth(Object value, long unit);
    public abstract void setFlexMinHeight(Object value, long unit);
    public abstract void setFlexMaxWidth(Object value, long unit);
    public abstract void setFlexMaxHeight(Object value, long unit);
}
