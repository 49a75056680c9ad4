// Stand-in for the host runtime's widget base: a script table that owns an Android view.
// Only the members the project's files call; it keeps what it is given and hands it back.
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.vm.LuaTable;

public class LuaWidget extends LuaTable {
    public static final String ATTR_WIDGET_ID = "id";
    public static final String ATTR_WIDGET_SKIN = "skin";
    public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
    public static final String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
    public static final String ATTR_WIDGET_PADDING = "padding";
    public static final String ATTR_WIDGET_MARGIN = "margin";
    public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
    public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
    public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
    public static final String ATTR_WIDGET_HEXPAND = "hExpand";
    public static final String ATTR_WIDGET_VEXPAND = "vExpand";
    public static final String ATTR_WIDGET_ANIMATION = "animation";
    public static final String ATTR_WIDGET_PLATFORMSPECIFIC = "platformSpecific";
    public static final String ATTR_WIDGET_HEIGHT = "height";
    public static final String ATTR_WIDGET_WIDTH = "width";
    public static final String ATTR_WIDGET_TOP = "top";
    public static final String ATTR_WIDGET_LEFT = "left";
    public static final String ATTR_WIDGET_RIGHT = "right";
    public static final String ATTR_WIDGET_BOTTOM = "bottom";
    public static final String ATTR_WIDGET_CENTERX = "centerX";
    public static final String ATTR_WIDGET_CENTERY = "centerY";
    public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
    public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
    public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
    public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
    public static final String ATTR_WIDGET_OPACITY = "opacity";
    public static final String ATTR_WIDGET_ZINDEX = "zIndex";
    public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
    public static final String ATTR_WIDGET_ANIMATION_DURATION = "duration";
    public static final String ATTR_WIDGET_ANIMATION_DELAY = "delay";
    public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
    public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
    public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";

    /** The parent widget. */
    public LuaWidget ahv;
    /** The widget's view. */
    public View Mo;
    private float weight;

    public LuaWidget getParent() {
        return ahv;
    }

    public View getWidget() {
        return Mo;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setHeight(int height) {
        View view = getWidget();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public void setWidth(int width) {
        View view = getWidget();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /** 1 shows the widget, 0 hides it. */
    public void setVisible(int visible) {
        getWidget().setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
    }

    // The members the flex container widget (animation.FlexContainer2) uses.
    /** The widget's flex position and size, as its parent lays it out. */
    public animation.FlexLayoutParams flexParams;
    private LuaWidget heightChangeListener;

    /** Sets the parent, which then finds this widget by its id. */
    public void setParent(LuaWidget parent) {
        if (parent != null)
            parent.attachParent(getID(), this);
        ahv = parent;
    }

    public String getID() {
        Object id = map.get(ATTR_WIDGET_ID);
        return id == null ? null : id.toString();
    }

    public int getWidth() {
        return Mo == null ? 0 : Mo.getWidth();
    }

    /** Builds flexParams from the widget's flex position and size properties; absent ones stay unset. */
    public void setFlexLayoutParams() {
        if (flexParams == null)
            flexParams = new animation.FlexLayoutParams();
        flexParams.left = dimension(ATTR_WIDGET_LEFT);
        flexParams.top = dimension(ATTR_WIDGET_TOP);
        flexParams.right = dimension(ATTR_WIDGET_RIGHT);
        flexParams.bottom = dimension(ATTR_WIDGET_BOTTOM);
        flexParams.widthValue = dimension(ATTR_WIDGET_WIDTH);
        flexParams.heightValue = dimension(ATTR_WIDGET_HEIGHT);
        flexParams.centerX = dimension(ATTR_WIDGET_CENTERX);
        flexParams.centerY = dimension(ATTR_WIDGET_CENTERY);
        flexParams.minWidth = dimension(ATTR_WIDGET_MIN_WIDTH);
        flexParams.minHeight = dimension(ATTR_WIDGET_MIN_HEIGHT);
        flexParams.maxWidth = dimension(ATTR_WIDGET_MAX_WIDTH);
        flexParams.maxHeight = dimension(ATTR_WIDGET_MAX_HEIGHT);
        Object zIndex = map.get(ATTR_WIDGET_ZINDEX);
        if (zIndex instanceof Number)
            flexParams.zIndex = ((Number) zIndex).intValue();
    }

    /** The bit pattern of NaN, which marks an unset flex value. */
    private static final long UNSET = 0x7FF8000000000000L;

    private long dimension(String key) {
        Object value = map.get(key);
        return value == null ? UNSET : animation.FlexDimensions.parse(value);
    }

    /** Registers a descendant under its id in this widget's table, or drops it when widget is null. */
    public void attachParent(String id, LuaWidget widget) {
        if (id == null)
            return;
        if (widget == null)
            map.remove(id);
        else
            map.put(id, widget);
    }

    public void updateHeightChangeListener(LuaWidget listener) {
        heightChangeListener = listener;
    }

    /** Takes the view out of its parent view. */
    public void cleanup() {
        if (Mo != null && Mo.getParent() instanceof ViewGroup)
            ((ViewGroup) Mo.getParent()).removeView(Mo);
    }

    public void handleOrientationChange(int orientation) {
        if (Mo != null)
            Mo.requestLayout();
    }

    /** A copy of the widget whose id carries the prefix; its view is a new plain view. */
    public LuaWidget clone(String prepend) {
        LuaWidget copy;
        try {
            copy = getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        copy.list = new java.util.Vector(list);
        copy.map = new java.util.Hashtable(map);
        if (prepend != null && getID() != null)
            copy.map.put(ATTR_WIDGET_ID, prepend + getID());
        if (Mo != null)
            copy.Mo = new View(Mo.getContext());
        return copy;
    }

    public Object createClone() {
        return clone(null);
    }
}
