/*
 * Keeps a scripted container widget's settings in the inherited property table and mirrors them
 * onto a FlexContainer view. The constructors copy known keys into the table, getWidget builds the
 * view once, applyProperties reads the whole table into it, and after that f pushes each single
 * change to the live view. The ahk field separates the two phases: while it holds the BACKUP value
 * there is no view, so scroll and pin requests wait in the pending fields until applyProperties
 * switches ahk to RESTORE, and cleanup switches it back. add, insertAt, replaceWidgetAt and
 * removeAll change So, visibleChildCount and the ancestors' registrations (d, removeChildWidgets)
 * at once, and hand the matching view changes to a Runnable when a view exists. Lifecycle
 * callbacks run in the order addWidgets then init as lifecycleState goes from 1 to 2 to 3, and
 * preShow, postShow, hide and destroy callbacks are forwarded through nested containers.
 */
package animation;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.or;
import com.solvavo.api.ui.ps;
import com.solvavo.api.ui.tb;
import com.solvavo.api.ui.tx;
import com.solvavo.api.ui.uk;
import com.solvavo.api.ui.uy;
import com.solvavo.api.ui.vd;
import com.solvavo.api.ui.xl;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class FlexContainer2 extends or implements FlexLayoutListener, FlexScrollCallbacks, FlexChildContainer {

    /**
     * Keys into the inherited property table. setTable, f and getTable intern the incoming key and
     * compare it with == against these fields. That matches because each field holds a string
     * literal, and Java interns literals; a field set to a string built at run time would stop
     * matching.
     */
    private static String fadingEdgeLengthKey = "setFadingEdgeLength";
    private static String fadingEdgesKey = "showFadingEdges";
    public static String  scrollContainerKey = "isScrollContainer";
    public static String  scrollDirectionKey = "scrollDirection";
    public static String  scrollingEnabledKey = "enableScrolling";
    private static String contentOffsetKey = "contentOffset";
    public static String horizontalIndicatorKey = "horizontalScrollIndicator";
    public static String verticalIndicatorKey = "verticalScrollIndicator";
    private static String pagingEnabledKey = "pagingEnabled";
    private static String draggingKey = "dragging";
    private static String trackingKey = "tracking";
    private static String deceleratingKey = "decelerating";
    private static String contentSizeKey = "contentSize";
    public static String scrollStartEventKey = "onScrollStart";
    public static String scrollTouchReleasedEventKey = "onScrollTouchReleased";
    public static String scrollingEventKey = "onScrolling";
    public static String scrollEndEventKey = "onScrollEnd";
    private static String decelerationStartedEventKey = "onDecelerationStarted";
    public static String  layoutTypeKey = "layoutType";
    private static String  contextMenuKey = "contextMenu";
    public static String  clipBoundsKey = "clipBounds";
    private static String  contentSizeMeasuredKey = "contentSizeMeasured";
    public static String  contentMeasuredWidthKey = "contentMeasuredWidth";
    public static String  contentMeasuredHeightKey = "contentMeasuredHeight";
    public static String  contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String  doLayoutEndEventKey = "doLayoutEnd";
    public static String  onClickKey = "onClick";
    private static String  autogrowModeKey = "autogrowMode";
    private static String  addWidgetsKey = "addWidgets";
    private static String  initKey = "init";
    private static String  preShowKey = "preShow";
    private static String  postShowKey = "postShow";
    private static String  onHideKey = "onHide";
    private static String  onDestroyKey = "onDestroy";
    private static String  rippleBackgroundKey = "rippleBackground";
    private static String  masterKey = "isMaster";
    private static String  layerTypeKey = "layerType";

    /**
     * Holds one scroll or pin request made while ahk is in the BACKUP state. pendingOpType says
     * which of scrollTo, scrollToSmooth or setPinnedWidget was asked for, and pendingOpArg holds
     * the offset. A later request overwrites an earlier one, so only the last survives until
     * applyProperties replays it.
     */
    private int pendingOpType, pendingOpArg;

    /**
     * Built up as children are added. Each uy or vd child whose mD() is true adds 1, and each
     * nested FlexContainer2 adds its own count as it stands when it is added. For example, adding
     * one counted uy and a container whose count is 2 raises this total by 3. The same amount goes
     * to ahv through cz when ahv is a ps, and unlinkWidget takes it back.
     */
    private int visibleChildCount;
    private LuaWidget pendingWidget;
    private boolean scrollable;
    private boolean animateOffset;
    private int scrollDirection;
    /**
     * Null until getWidget builds the view, and null again after cleanup. Methods that act only
     * when ahk is RESTORE rely on it being set at that point.
     */
    protected FlexContainer flexView = null;

    /**
     * Set when the config has addWidgets or init. It makes getWidget and getTable call
     * WidgetHelper.ensureLifecycle before anything else, and it makes a parent record this
     * container in its lifecycleChildren.
     */
    private boolean hasLifecycleCallbacks = false;
    /**
     * Direct children that have lifecycle callbacks, appended by add and insertWidget and exposed
     * through getLifecycleChildren. destroy clears it when this container has callbacks of its
     * own.
     */
    private Vector lifecycleChildren = new Vector(10);
    /**
     * Taken from isMaster. When it is true, add and insertWidget skip d, so new children are not
     * registered with ancestors. updateHeightChangeListener does not register children with the
     * listener widget, and canPropagateChildrenToParent reports false.
     */
    private boolean childrenNotPropagated = false;
    // 1: addWidgets pending, 2: init pending, 3: initialized
    private int lifecycleState = 1;

    /**
     * Reads onClick from the table at click time, so changing the handler later needs no new
     * listener. It reads through super.getTable, which skips this class's lifecycle check, and
     * passes this container as the only argument. Any exception, a LuaError included, becomes a
     * new LuaError with code 605 and the original message.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object handler = FlexContainer2.super.getTable(onClickKey);
            if (handler != LuaNil.nil) {
                try {
                    ((Function) handler).execute(new Object[]{FlexContainer2.this});
                } catch (Exception e) {
                    throw new LuaError(e.getMessage(), 605);
                }
            }
        }
    };

    MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            return false;
        }
    };

    /**
     * Null until attachTouchHandlers installs a handler. After that it also marks that handlers
     * are installed, which stops a second install. cleanup resets it, so a rebuilt view gets
     * handlers again.
     */
    private FlexTouchHandler touchHandler = null;


    public FlexContainer2(LuaTable mBasicConfig, LuaTable mLayoutConfig, LuaTable mPspConfig) {
        // The second argument adds up the entry counts of the three config tables, counting a null
        // table as 0; for example, tables of 12 and 4 entries plus no third table give 16.
        super(0, (mBasicConfig != null? mBasicConfig.map.size():0) + (mLayoutConfig != null? mLayoutConfig.map.size():0) + (mPspConfig != null? mPspConfig.map.size():0), 1.0F, true);
        this.mBasicConfig = mBasicConfig;
        this.mLayoutConfig = mLayoutConfig;
        this.mPspConfig = mPspConfig;

        // super.init runs before the copies below. mBasicConfig is read below without a null
        // check, so this constructor needs it to be non-null; the layout and platform tables may
        // be null.
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);

        // Copy the properties that the base class init already consumed into this container's own table.
        super.setTable(ATTR_WIDGET_ID, mBasicConfig.getTable(ATTR_WIDGET_ID));

        // Each block below copies one key only when it is present. Absent keys stay unset, so
        // later reads get LuaNil.nil, which is the value applyProperties and f test for.
        Object val = mBasicConfig.getTable(ATTR_WIDGET_SKIN);
        if(val != LuaNil.nil)
            super.setTable(ATTR_WIDGET_SKIN, val);

        val = mBasicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN);
        if(val != LuaNil.nil)
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, val);

        val = mBasicConfig.getTable(ATTR_WIDGET_ISVISIBLE);
        if(val != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ISVISIBLE, val);

        val = mBasicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if(val != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, val);

        val = mBasicConfig.getTable(layoutTypeKey);
        if(val != LuaNil.nil)
            super.setTable(layoutTypeKey,val);

        val = mBasicConfig.getTable(clipBoundsKey);
        if(val != LuaNil.nil)
            super.setTable(clipBoundsKey,val);

        val = mBasicConfig.getTable(scrollingEnabledKey);
        if(val != LuaNil.nil)
            super.setTable(scrollingEnabledKey,val);

        val = mBasicConfig.getTable(scrollContainerKey);
        if(val != LuaNil.nil)
            super.setTable(scrollContainerKey,val);

        val = mBasicConfig.getTable(scrollDirectionKey);
        if(val != LuaNil.nil)
            super.setTable(scrollDirectionKey,val);

        val = mBasicConfig.getTable(contentOffsetKey);
        if(val != LuaNil.nil)
            super.setTable(contentOffsetKey,val);

        val = mBasicConfig.getTable(horizontalIndicatorKey);
        if(val != LuaNil.nil)
            super.setTable(horizontalIndicatorKey,val);

        val = mBasicConfig.getTable(verticalIndicatorKey);
        if(val != LuaNil.nil)
            super.setTable(verticalIndicatorKey,val);

        val = mBasicConfig.getTable(pagingEnabledKey);
        if(val != LuaNil.nil)
            super.setTable(pagingEnabledKey,val);

        val = mBasicConfig.getTable(draggingKey);
        if(val != LuaNil.nil)
            super.setTable(draggingKey,val);

        val = mBasicConfig.getTable(trackingKey);
        if(val != LuaNil.nil)
            super.setTable(trackingKey,val);

        val = mBasicConfig.getTable(deceleratingKey);
        if(val != LuaNil.nil)
            super.setTable(deceleratingKey,val);

        val = mBasicConfig.getTable(contentSizeKey);
        if(val != LuaNil.nil)
            super.setTable(contentSizeKey,val);

        val = mBasicConfig.getTable(scrollStartEventKey);
        if(val != LuaNil.nil)
            super.setTable(scrollStartEventKey,val);

        val = mBasicConfig.getTable(scrollTouchReleasedEventKey);
        if(val != LuaNil.nil)
            super.setTable(scrollTouchReleasedEventKey,val);

        val = mBasicConfig.getTable(scrollingEventKey);
        if(val != LuaNil.nil)
            super.setTable(scrollingEventKey,val);

        val = mBasicConfig.getTable(scrollEndEventKey);
        if(val != LuaNil.nil)
            super.setTable(scrollEndEventKey,val);

        val = mBasicConfig.getTable(decelerationStartedEventKey);
        if(val != LuaNil.nil)
            super.setTable(decelerationStartedEventKey,val);

        val = mBasicConfig.getTable(onClickKey);
        if(val != LuaNil.nil)
            super.setTable(onClickKey,val);

        val = mBasicConfig.getTable(autogrowModeKey);
        if(val != LuaNil.nil)
            super.setTable(autogrowModeKey,val);

        val = mBasicConfig.getTable(addWidgetsKey);
        if (val != LuaNil.nil) {
            super.setTable(addWidgetsKey, val);
            hasLifecycleCallbacks = true;
        }

        val = mBasicConfig.getTable(initKey);
        // The lifecycleState test always passes here, because the field starts at 1. Either
        // addWidgets or init alone is enough to turn on hasLifecycleCallbacks.
        if (val != LuaNil.nil && lifecycleState == 1) {
            super.setTable(initKey, val);
            hasLifecycleCallbacks = true;
        }

        val = mBasicConfig.getTable(masterKey);
        if(val != LuaNil.nil) {
            super.setTable(masterKey, val);
            // isMaster must be a Boolean; any other value throws ClassCastException during
            // construction.
            childrenNotPropagated = (Boolean) val;
        }

        val = mBasicConfig.getTable("clipView");
        if(val != LuaNil.nil) {
            super.setTable("clipView", val);
        }

        val = mBasicConfig.getTable("shadowDepth");
        if(val != LuaNil.nil) {
            super.setTable("shadowDepth", val);
        }

        val = mBasicConfig.getTable("shadowType");
        if(val != LuaNil.nil) {
            super.setTable("shadowType", val);
        }

        val = mBasicConfig.getTable(rippleBackgroundKey);
        if(val != LuaNil.nil) {
            super.setTable(rippleBackgroundKey, val);
        }

        val = mBasicConfig.getTable(preShowKey);
        if(val != LuaNil.nil) {
            super.setTable(preShowKey, val);
        }

        val = mBasicConfig.getTable(postShowKey);
        if(val != LuaNil.nil) {
            super.setTable(postShowKey, val);
        }

        val = mBasicConfig.getTable(onHideKey);
        if(val != LuaNil.nil) {
            super.setTable(onHideKey, val);
        }

        val = mBasicConfig.getTable(onDestroyKey);
        if(val != LuaNil.nil) {
            super.setTable(onDestroyKey, val);
        }

        // Layout keys are read only when a layout table was given. Without one, alignment,
        // padding, margin, weight and the expand flags all stay unset.
        if(mLayoutConfig != null) {
            val = mLayoutConfig.getTable(ATTR_WIDGET_ALIGNMENT);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_ALIGNMENT, val);

            val = mLayoutConfig.getTable(ATTR_WIDGET_PADDING);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_PADDING, val);

            val = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_MARGIN, val);

            val = mLayoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, val);

            val = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, val);

            val = mLayoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, val);

            val = mLayoutConfig.getTable(ATTR_WIDGET_HEXPAND);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_HEXPAND, val);

            val = mLayoutConfig.getTable(ATTR_WIDGET_VEXPAND);
            if(val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_VEXPAND, val);
        }

        // Besides the four keys copied out of it, the platform table itself is stored under
        // ATTR_WIDGET_PLATFORMSPECIFIC.
        if(mPspConfig != null) {
            val = mPspConfig.getTable(contextMenuKey);
            if(val != LuaNil.nil)
                super.setTable(contextMenuKey,val);

            val = mPspConfig.getTable(ATTR_WIDGET_ANIMATION);
            if (val != LuaNil.nil)
                super.setTable(ATTR_WIDGET_ANIMATION, val);

            val = mPspConfig.getTable(fadingEdgeLengthKey);
            if (val != LuaNil.nil)
                super.setTable(fadingEdgeLengthKey, val);

            val = mPspConfig.getTable(fadingEdgesKey);
            if (val != LuaNil.nil)
                super.setTable(fadingEdgesKey, val);

            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, mPspConfig);
        }
    }


    public FlexContainer2(LuaTable table, boolean isScrollable) {
        super(table,(isScrollable?xl.ny():xl.nx()));
        // Sets the lifecycle flag from the same two keys as the first constructor. The scrollable
        // field is not set from isScrollable; applyProperties sets it from isScrollContainer when
        // the view is built.
        hasLifecycleCallbacks = (table.getTable(addWidgetsKey) != LuaNil.nil);
        if (table.getTable(initKey) != LuaNil.nil && lifecycleState == 1)
            hasLifecycleCallbacks = true;
    }


    /**
     * Shallow copy used by clone and e. list and map go into new collections that hold the same
     * entries, and the lifecycle flag and state carry over. The callers then run copyProperties
     * and add cloned children.
     */
    private FlexContainer2(FlexContainer2 flex) {
        list = new Vector(flex.list);
        map = new Hashtable(flex.map);
        this.hasLifecycleCallbacks = flex.hasLifecycleCallbacks;
        this.lifecycleState = flex.lifecycleState;
    }

    /**
     * Expects params[0] to be a FlexContainer2, params[1] a callback id and, optionally, params[2]
     * an event. It does nothing when fewer than two params are given or the container has no
     * controller name entry. ControllerBridge.invoke receives kU() and the event, and any failure
     * is printed, not rethrown.
     */
    public static void invokeController(Object[] params) {
        if(params != null && params.length > 1) {
            FlexContainer2 flexContainer = (FlexContainer2)params[0];
            Object controllerName = flexContainer.getTable("_konyControllerName");
            if(controllerName == LuaNil.nil) {
                return;
            }

            Object callbackID = params[1];
            Object event = null;
            if(params.length > 2){
                event = params[2];
            }
            try {
                Object [] args = {flexContainer.kU(),event};
                ControllerBridge.invoke(callbackID,args);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A widget found in So is unlinked here and has its counts reduced. A widget that is not found
     * is handed to its own parent's i, so the call reaches the container that really holds it; one
     * already removed from this container is left as it is.
     */
    @Override
    protected final void w(Object obj){
        LuaWidget widget = (LuaWidget)obj;
        if (So.remove(widget)) {
            unlinkWidget(widget);
            // With true, the widget itself is not detached from this container's Sp. The call
            // first forwards the same array with false to a FlexContainer2 parent, so that parent
            // drops the widget from its own Sp.
            removeChildWidgets(new Object[]{obj},true);
        } else {
            LuaWidget parent = widget.getParent();
            if (parent != null && parent != this && parent instanceof or) {
                ((or) parent).i(widget, null);
            }
        }
    }

    @Override
    protected final void h(Object obj, Object layoutConf) {
        // Null and LuaNil.nil are ignored. Otherwise the child's view is removed from flexView,
        // which must exist at this point, before the child's listener is cleared and the child is
        // cleaned up.
        if(obj == null || obj == LuaNil.nil)
            return;

        LuaWidget widget = (LuaWidget)obj;
        flexView.removeChild(widget.getWidget());
        // The parent link is cleared only while it still points here and So no longer holds the
        // widget. After w has removed the widget, the link goes; a widget still listed in So keeps
        // it.
        if (widget.getParent() == this && !So.contains(widget)) {
            widget.setParent(null);
        }
        widget.updateHeightChangeListener(null);
        widget.cleanup();
    }

    private void attachChild(String id, LuaWidget widget) {
        // attachChild and detachChild keep Sp and the id registration in step. attachChild adds
        // the widget to Sp and registers it under its id; detachChild removes it from Sp and
        // registers null under that id.
        Sp.add(widget);
        super.attachParent(id, widget);
    }

    private void detachChild(String id, LuaTable widget) {
        Sp.remove(widget);
        super.attachParent(id, null);
    }

    // Adds the views of the given widgets; index 0 of the array is skipped.
    private void addChildViews(Object[] widgets) {
        if (widgets != null) {
            // Starts at 1 because callers pass the same array that add received, and its widgets
            // begin at index 1.
            for (int i = 1; i < widgets.length; i++) {
                if (widgets[i] != null && widgets[i] != LuaNil.nil) {
                    LuaWidget innerWidget = (LuaWidget)widgets[i];
                    innerWidget.setFlexLayoutParams();
                    // lo widgets supply their layout params through jN(). All other widgets use
                    // their flexParams, after setFlexLayoutParams has been called on them.
                    if (innerWidget instanceof com.solvavo.api.ui.lo) {
                        flexView.addChild(innerWidget.getWidget(), ((com.solvavo.api.ui.lo)innerWidget).jN());
                    } else {
                        flexView.addChild(innerWidget.getWidget(), innerWidget.flexParams);
                    }
                }
            }
        }
    }

    @Override
    public final String getType() {
        // scrollable is set only when applyProperties reads isScrollContainer. Until the first
        // view is built, this returns "FlexContainer" even for a scroll container.
        if (scrollable) {
            return "FlexScrollContainer";
        } else {
            return "FlexContainer";
        }
    }

    @Override
    public final View getWidget() {

        // Runs before the cached-view check, so the lifecycle check happens on every call, not
        // only the first.
        if (hasLifecycleCallbacks)
           WidgetHelper.ensureLifecycle(this);

        // Once Mo is set it is returned as it is, and properties are not applied again.
        if (Mo != null)
            return Mo;

        // Under a FlexContainer2 parent the new view only gets the flex params. Under any other
        // parent it first gets WRAP_CONTENT LinearLayout params, and setFlexLayoutParams runs.
        // Either way a view is built only while ahk is BACKUP.
        if (ahv instanceof FlexContainer2) {
            if (ahk == KONY_WIDGET_BACKUP) {
                flexView = new FlexContainer(KonyMain.getActContext());
                Mo = flexView;
                flexView.setFlexParams(flexParams);
                applyProperties();
                // The flex branch refreshes the background after applyProperties. The other branch
                // calls applyBackgroundOnce even when the view already existed.
                flexView.updateBackground();
            }
        } else {
            if (ahk == KONY_WIDGET_BACKUP) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                flexView = new FlexContainer(KonyMain.getActContext());
                flexView.setLayoutParams(params);
                setFlexLayoutParams();
                flexView.setFlexParams(flexParams);
                applyProperties();
            }
            flexView.applyBackgroundOnce();
        }
        attachTouchHandlers();
        // Mo is set to getDisplayView() rather than to flexView itself. b(ViewGroup) and the
        // scroll touch listener work on that same display view.
        Mo = flexView.getDisplayView();
        mN();
        mM();
        return Mo;
    }

    private void applyProperties() {
        // isScrollContainer is read first because the focus skin, data listener and fading edge
        // steps below depend on scrollable.
        Object value = super.getTable(scrollContainerKey);
        if (value != LuaNil.nil) {
            // The cast after each WidgetHelper.coerce call shows how its second argument picks the
            // type: 0 for Boolean, 1 for Double, 2 for String. A null result skips the step.
            value = WidgetHelper.coerce(value, 0);
            if (value != null) {
                scrollable = ((Boolean) value).booleanValue();
                flexView.setWrapped(scrollable);
            }
        }

        value = super.getTable(rippleBackgroundKey);
        // On LOLLIPOP and later, a ripple table replaces both skins, and both skin keys are also
        // set to nil in the table. Below that version, or without a ripple, the skin is applied,
        // and for containers that are not scrollable the focus skin as well, unless kV() is true.
        if (value != LuaNil.nil && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            setRippleBackground((LuaTable)value);
            super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
        } else {
            value = super.getTable(LuaWidget.ATTR_WIDGET_SKIN);
            if (value != LuaNil.nil && !kV()) {
                com.solvavo.api.ui.jy drawable = getSkin();
                if(drawable != null) flexView.setNormalBackground(drawable);
            }
            value = super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN);
            if (value != LuaNil.nil && !kV() && !scrollable) {
                com.solvavo.api.ui.jy focusDrawable  = SkinHelper.createSkin(value);
                if (focusDrawable != null)
                    flexView.setFocusBackground(focusDrawable);
            }
        }

        value = super.getTable(layoutTypeKey);
        if(value!= LuaNil.nil){
            value = WidgetHelper.coerce(value,1);
            if(value != null){
                // layoutType and layerType are truncated to int, so 1.9 becomes 1.
                int layoutType = ((Double)value).intValue();
                flexView.setAlignment(layoutType);
            }
        }

        value = super.getTable(layerTypeKey);
        if(value!= LuaNil.nil){
            value = WidgetHelper.coerce(value, 1);
            if(value != null){
                int layerType = ((Double)value).intValue();
                flexView.setLayerTypeMode(layerType);
            }
        }

        value = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value) {
                boolean visible = ((Boolean) value).booleanValue();
                flexView.setContainerVisibility(aY(visible));
            }
        }

        Object arr = super.getTable(ATTR_WIDGET_MARGIN);
        if (arr != LuaNil.nil) {
            // Margins and padding are converted to pixels relative to ahv. Padding is applied to
            // the view as clip insets.
            flexView.setMarginsArray(convertMarginsToPixels(arr, ahv));
        }

        arr = super.getTable(ATTR_WIDGET_PADDING);
        if (arr != LuaNil.nil) {
            flexView.setClipInsets(convertPaddingToPixels(arr, ahv));
        }

        value = super.getTable(ATTR_WIDGET_ALIGNMENT);
        if (value != LuaNil.nil) {
            // alignment is cast to Double without coerce, so a non-numeric value throws
            // ClassCastException. Values 1 to 9 form a 3 by 3 grid, read row by row from the top:
            // 6 gives RIGHT with vertical centering. Both 5 and any value outside the cases keep
            // CENTER.
            int alignment = ((Double) value).intValue();
            int gravity = Gravity.CENTER;
            switch (alignment) {
                case 1:
                    gravity = Gravity.TOP | Gravity.LEFT;
                    break;

                case 2:
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;

                case 3:
                    gravity = Gravity.TOP | Gravity.RIGHT;
                    break;

                case 4:
                    gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    break;

                case 6:
                    gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    break;

                case 7:
                    gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;

                case 8:
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;

                case 9:
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;

            }
            flexView.setGravity(gravity);
        }

        // Checked only when mL() is true. The weight is truncated to int before the zero test, so
        // 0.5 counts as 0 and changes nothing, while 2 together with a true hExpand makes the
        // layout fixed. hExpand is cast to Boolean without coerce.
        if (mL()){
            value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (value != LuaNil.nil) {
                value = WidgetHelper.coerce(value, 1);
                if (value != null) {
                    double ratio = ((Double) value).intValue();
                    if (ratio != 0) {
                        value = super.getTable(com.solvavo.api.ui.or.ATTR_WIDGET_HEXPAND);
                        if(value != LuaNil.nil) {
                            boolean hExpand = ((Boolean) value).booleanValue();
                            if (hExpand)
                                flexView.setFixedLayout(true);
                        }
                    }
                }
            }
        }

        value = super.getTable(com.solvavo.api.ui.or.ATTR_WIDGET_VEXPAND);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (value != null) {
                // Only true has an effect; false makes no call.
                boolean vExpand = ((Boolean) value).booleanValue();
                if(vExpand)
                    flexView.setHeightConstrained(true);
            }
        }

        value = super.getTable(scrollDirectionKey);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 1);
            if (value != null) {
                // The direction is kept in scrollDirection as well as passed to the view.
                scrollDirection = ((Double) value).intValue();
                flexView.setScrollMode(scrollDirection);
            }
        }

        value = super.getTable(scrollingEnabledKey);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value)
                flexView.setScrollEnabled(((Boolean) value).booleanValue());
        }

        value = super.getTable(horizontalIndicatorKey);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value)
                flexView.setHorizontalScrollEnabled(((Boolean) value).booleanValue());
        }

        value = super.getTable(verticalIndicatorKey);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value)
                flexView.setVerticalScrollEnabled(((Boolean) value).booleanValue());
        }

        value = super.getTable(pagingEnabledKey);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value)
                flexView.setNestedScrollEnabled(((Boolean) value).booleanValue());
        }

        value = super.getTable(contentOffsetKey);
        // A stored offset is applied without animation. This is how an offset given to
        // setContentOffset before the view existed reaches the view.
        if (value != LuaNil.nil && value instanceof LuaTable) {
            long x = FlexDimensions.parse(((LuaTable) value).getTable("x"));
            long y = FlexDimensions.parse(((LuaTable) value).getTable("y"));
            if (flexView != null)
                flexView.scrollToPosition(x, y, false);
        }

        value = super.getTable(contentSizeKey);
        if (value != LuaNil.nil && value instanceof LuaTable) {
            // Only flexParams changes here; nothing asks the view for a new layout.
            flexParams.contentWidth   = FlexDimensions.parse(((LuaTable) value).getTable("width"));
            flexParams.contentHeight   = FlexDimensions.parse(((LuaTable) value).getTable("height"));
        }

        value = super.getTable(autogrowModeKey);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 1);
            if (null != value) {
                int modeVal = ((Double) value).intValue();
                if (1 == modeVal) {
                    // autogrow mode 1 lets the height follow the content
                    flexView.markAutoHeight(true);
                }
            }
        }

        if(scrollable) {
            // Only scroll containers get this object as data listener and get the fading edge
            // settings. Both fading values are cast without coerce: the length to Double and the
            // flag to Boolean.
            flexView.setDataListener(this);
            value = super.getTable(fadingEdgeLengthKey);
            if (value != LuaNil.nil) {
                flexView.setScrollFadingEdgeLength(((Double) value).intValue());
            }

            value = super.getTable(fadingEdgesKey);
            if (value != LuaNil.nil) {
                flexView.setFadingEdgeEnabled(((Boolean) value));
            }
        }

        flexView.setStateListener(this);
        flexView.setLayoutListener(this);

        // ahk becomes RESTORE, and So is walked under the same lock that add and insertAt hold. A
        // concurrent add either finishes first, while ahk is still BACKUP, so this loop adds its
        // child, or runs afterwards and queues the child's view itself. So each such child reaches
        // the view by exactly one of the two paths.
        synchronized(this) {
            // Switching ahk before the steps below lets setDefaultUnitSize, setWeight, setEnabled
            // and the replayed scroll or pin calls act on the view, instead of returning early or
            // queuing again.
            ahk = KONY_WIDGET_RESTORE;
            for (int i = 0; i < So.size(); i++) {
                LuaWidget innerWidget = (LuaWidget)So.get(i);
                innerWidget.setFlexLayoutParams();
                if (innerWidget instanceof com.solvavo.api.ui.lo) {
                    flexView.addChild(innerWidget.getWidget(), ((com.solvavo.api.ui.lo)innerWidget).jN());
                } else {
                    flexView.addChild(innerWidget.getWidget(), innerWidget.flexParams);
                }
            }
        }

        value = super.getTable("defaultUnitSize");
        // Applied here, after the switch to RESTORE, because setDefaultUnitSize only stores the
        // value while ahk is BACKUP.
        if (value != LuaNil.nil)
            setDefaultUnitSize(value);

        value = super.getTable(clipBoundsKey);
        if (value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value) {
                boolean clip = (Boolean)value;
                flexView.setClipEnabled(clip);
            }
        }

        // Set OnClick listener.
        if(super.getTable(onClickKey) != LuaNil.nil) {
            flexView.setClickable(true);
            flexView.setOnClickListener(clickListener);
        }

        setWidgetEvents();

        // Apply operations requested before the view existed
        if (pendingOpType == com.solvavo.api.ui.ir.Hd) {
            // pendingOpType is not reset after the replay, so the request is replayed each time a
            // new view is built. A queued pin is replayed with animate false, whatever was asked
            // for originally.
            scrollTo(pendingOpArg);
        } else if (pendingOpType == com.solvavo.api.ui.ir.He) {
            scrollToSmooth(pendingOpArg);
        } else if (pendingOpType == com.solvavo.api.ui.ir.Hg) {
            setPinnedWidget(pendingWidget, false);
        }

        // wH is set by any setWeight call, so a weight asked for before the view existed is
        // applied now.
        if (wH) {
            setWeight();
        }

        // Only a disabled state is replayed, since a new view starts enabled. setEnabled also
        // blocks focus for descendants.
        if (!ahl) {
            setEnabled(ahl);
        }

        // Adding the draggables
        int size = Sx.size();
        // Each value of Sx and Sy is cast to a SparseArray. Every entry in it is registered with
        // the new view, using its pJ or GX value and its yG value, so drag sources and drop
        // targets set up before the view existed take effect.
        for (int index = 0; index < size; index++) {
            SparseArray dragSources = (SparseArray) Sx.valueAt(index);
            for (int innerIndex = 0; innerIndex < dragSources.size(); innerIndex++) {
                com.solvavo.api.ui.dm dragSource = (com.solvavo.api.ui.dm) dragSources.valueAt(innerIndex);
                flexView.registerDraggable(dragSource.pJ, dragSource.yG);
            }
        }

        // Adding the drop targets
        int sySize = Sy.size();

        for (int index = 0; index < sySize; index++) {
            SparseArray dropTargets = (SparseArray) Sy.valueAt(index);

            for (int innerIndex = 0; innerIndex < dropTargets.size(); innerIndex++) {
                com.solvavo.api.ui.iq dropTarget = (com.solvavo.api.ui.iq) dropTargets.valueAt(innerIndex);
                flexView.registerDropTarget(dropTarget.GX, dropTarget.yG);
            }
        }

        // Set Accessibility Label.
        value = super.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        // The label is set whenever the config is a table. a11yHidden is true only when the hidden
        // flag is present and true; a flag that is not a Boolean throws ClassCastException.
        if(value != LuaNil.nil && value instanceof LuaTable) {
            boolean a11yHidden = false;
            Object val = ((LuaTable) value).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);

            if(val != LuaNil.nil && ((Boolean)val).booleanValue()) {
                a11yHidden = true;
            }

            flexView.setAccessibilityLabel(H((LuaTable) value), a11yHidden);
        }

        if (KonyMain.aF) {
            setWidgetID(flexView.getDisplayView());
        }

    }

    @Override
    public final int getWidgetState() {
        return ahk;
    }

    @Override
    public final int getWidth() {
        return ahv.getWidth();
    }

    @Override
    protected final int getHeight() {
        return flexView.getHeight();
    }

    @Override
    public final int kr() {
        return visibleChildCount;
    }

    public final void setDefaultUnitSize(Object val){
        // The value is stored first, so a call made before the view exists is applied later by
        // applyProperties.
        super.setTable("defaultUnitSize", val);
        if(ahk == KONY_WIDGET_BACKUP)
            return;

        // Matching ignores case, and "%", "dp" and "px" each pick a unit. Any other string, or a
        // value that does not coerce to a string, leaves the view's default unchanged.
        val = WidgetHelper.coerce(val, 2);
        if(val != null){
            if(((String)val).equalsIgnoreCase("%")){
                flexView.setDefaultDimension(FlexDimensions.PERCENT);
            }else if(((String)val).equalsIgnoreCase("dp")){
                flexView.setDefaultDimension(FlexDimensions.DP);
            }else if(((String)val).equalsIgnoreCase("px")){
                flexView.setDefaultDimension(FlexDimensions.PX);
            }
        }
    }

    @Override
    public final void a(GestureDetector gesture, int index) {
        // Gesture detectors go straight to flexView, so the view must exist before either of these
        // is called.
        flexView.addGestureDetector(gesture, index);
    }

    @Override
    public final void a(ScaleGestureDetector scaleGesture, int index) {
        flexView.addScaleGestureDetector(scaleGesture, index);
    }

    public final void add(final Object[] arg) {
        if(arg == null)
            return;
        // Holds the same lock as applyProperties and the synchronized child methods, so adds never
        // overlap the first view build.
        synchronized(this) {
            LuaWidget widget = null;
            // obj keeps each widget at its index minus 1. Skipped nil and nc entries stay null
            // there, and d ignores them; for example [x, w1, nil, w2] gives [w1, null, w2].
            Object []obj = new Object[arg.length-1];
            for(int i=1; i<arg.length; i++) {
                if(arg[i] == LuaNil.nil)
                    continue;

                widget = (LuaWidget)arg[i];
                // nc widgets are neither put in So nor registered.
                if(widget instanceof com.solvavo.api.ui.nc)
                    continue;
                obj[i-1] = arg[i];
                So.add(widget);
                widget.setParent(this);
                widget.updateHeightChangeListener(this);
                if (widget instanceof FlexContainer2) {
                    int count = ((FlexContainer2)widget).visibleChildCount;
                    if (count > 0) {
                        visibleChildCount += count;
                        if (ahv instanceof ps){
                            ((ps) ahv).cz(count);
                        }
                    }
                } else if (widget instanceof uy) {
                    if (((uy)widget).mD()) {
                        ++visibleChildCount;
                        if (ahv instanceof ps){
                            ((ps) ahv).cz(1);
                        }
                    }
                } else if (widget instanceof vd && ((vd)widget).mD()) {
                    ++visibleChildCount;
                    if (ahv instanceof ps){
                        ((ps) ahv).cz(1);
                    }
                }
                // Lifecycle children are recorded whatever state the widget is in. Their callbacks
                // are triggered below only when a view already exists.
                if (widget instanceof FlexContainer2 && ((FlexContainer2)widget).hasLifecycleCallbacks)
                    lifecycleChildren.add(widget);
            }
            // With isMaster true, the new children are not passed to d, so no ancestor registers
            // them.
            if(!childrenNotPropagated) {
                d(obj, true);
            }
            if(ahk == KONY_WIDGET_RESTORE){
                if (widget instanceof FlexContainer2 && ((FlexContainer2)widget).hasLifecycleCallbacks)
                    WidgetHelper.ensureLifecycle((FlexContainer2)widget);
                // With a live view, the children's views are added later by a Runnable that
                // receives the same arg array, which is why addChildViews skips index 0.
                KonyMain.a(new Runnable(){
                        @Override
                        public void run() {
                            addChildViews(arg);
                        }
                    });
            }
        }
    }

    public final void scrollTo(int offset) {
        // Without a view, the request replaces any pending scroll or pin, and applyProperties runs
        // it later; scrollToSmooth below follows the same rule.
        if(ahk == KONY_WIDGET_BACKUP) {
            pendingOpType = com.solvavo.api.ui.ir.Hd;
            pendingOpArg = offset;
            return;
        }
        flexView.scrollToStart(offset);
    }

    public final void scrollToSmooth(int offset) {
        if(ahk == KONY_WIDGET_BACKUP) {
            pendingOpType = com.solvavo.api.ui.ir.He;
            pendingOpArg = offset;
            return;
        }
        flexView.scrollToEnd(offset);
    }

    @Override
    public final String b(int type, Object id, Object params) {
        // Sx is checked before super.b can add to it. If it was empty and the view exists, touch
        // handlers are attached now, because attachTouchHandlers installs nothing while there are
        // no drag sources, drop targets or drag events.
        boolean noDragSources = (Sx.size() == 0);
        String contextID =super.b(type, id, params);
        if(noDragSources && ahk == KONY_WIDGET_RESTORE) {
            attachTouchHandlers();
        }
        return contextID;
    }

    @Override
    public final void b(GestureDetector gesture, int index) {
        flexView.removeGestureDetector(gesture, index);
    }

    @Override
    public final void b(ScaleGestureDetector scaleGesture, int index) {
        flexView.removeScaleGestureDetector(scaleGesture, index);
    }

    @Override
    public final void b(ViewGroup group) {
        // The view is removed only when group is the direct parent of the display view. cleanup
        // then drops the view and resets ahk to BACKUP.
        if (ahk == KONY_WIDGET_RESTORE && flexView.getDisplayView().getParent() == group && group != null) {
            group.removeView(flexView.getDisplayView());
            cleanup();
        }
    }

    @Override
    public final void setDragging(boolean dragging) {
        // Both setters write through super.setTable, which skips this class's setTable, so the
        // value is never pushed to the view.
        super.setTable(draggingKey, Boolean.valueOf(dragging));
    }

    @Override
    public final void setTracking(boolean tracking) {
        super.setTable(trackingKey, Boolean.valueOf(tracking));
    }

    private void setFocusSkinDrawable(com.solvavo.api.ui.jy drawable) {
        flexView.setFocusBackground(drawable);
        flexView.updateBackground();
    }

    private void setSkinDrawable(com.solvavo.api.ui.jy drawable) {
        flexView.setNormalBackground(drawable);
        flexView.updateBackground();
    }

    public final void setPinnedWidget(Object widget, Object animate) {
        if(widget == null)
            return;
        LuaWidget luaWidget = (LuaWidget)widget;
        // animate is coerced to Boolean and defaults to false when it is missing or cannot be
        // converted. The flag is kept in animateOffset, which setContentOffset shares.
        animate = WidgetHelper.coerce(animate, 0);
        animateOffset = (animate != null? ((Boolean)animate).booleanValue() : false);
        // Without a view, the widget is kept as the pending pin and replaces any pending scroll.
        if(ahk == KONY_WIDGET_BACKUP) {
            pendingOpType = com.solvavo.api.ui.ir.Hg;
            pendingWidget = luaWidget;
            return;
        }
        flexView.scrollToChild(luaWidget.getWidget(),animateOffset);
    }

    public final void setContentOffset(Object offset, Object animate) {
        // The offset is stored even when no view exists, and applyProperties applies it without
        // animation when the view is built. When a view exists, the animate flag decides.
        super.setTable(contentOffsetKey, offset);
        if (offset instanceof LuaTable) {
            long x = FlexDimensions.parse(((LuaTable) offset).getTable("x"));
            long y = FlexDimensions.parse(((LuaTable) offset).getTable("y"));
            animate = WidgetHelper.coerce(animate, 0);
            animateOffset = (animate != null? ((Boolean)animate).booleanValue() : false);
            if (flexView != null) {
                WidgetHelper.coerce(animate, 0);
                flexView.scrollToPosition(x, y, animateOffset);
            }
        }
    }

    private void attachTouchHandlers() {
        // Installs handlers at most once per view, since touchHandler is checked first and then
        // set on both paths. Nothing is installed unless there is a drag source or a drop target,
        // or hasDragEvents() is true.
        if (touchHandler == null) {
            int drgSize = Sx.size();
            int dtSize = Sy.size();

            if((drgSize > 0) || (dtSize > 0) || hasDragEvents()) {
                // In a scroll container the listener is placed on the display view and, on DOWN
                // and MOVE, asks the parent not to intercept, so ancestors don't take the gesture.
                // It returns false, so the event still gets its normal handling. The return after
                // this branch keeps the plain listener from also being installed.
                if(scrollable) {
                    // Set TouchListener.
                    flexView.getDisplayView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                if(action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                }
                                return false;
                            }
                        });

                    touchHandler = new FlexTouchHandler() {
                            @Override
                            public boolean onTouchEvent(MotionEvent event) {
                                return false;
                            }
                        };
                    flexView.setTouchListener(touchHandler);
                    return;
                }
                flexView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                touchHandler = new FlexTouchHandler() {
                        @Override
                        public boolean onTouchEvent(MotionEvent event) {
                            return false;
                        }
                    };
                flexView.setTouchListener(touchHandler);
            }
        }
    }

    @Override
    public final void setTouchListener() {
        attachTouchHandlers();
    }

    @Override
    protected final void f(Object key, Object value) {
        // With no view, nothing happens here; applyProperties reads the table when the view is
        // built.
        if(ahk == KONY_WIDGET_BACKUP)
            return;

        // The key is interned so it can be compared with == against the key fields. A key whose
        // extra condition fails, such as a fading edge key on a container that is not scrollable,
        // or a skin key while kV() is true, falls through to the final else and goes to super.f.
        String skey = ((String)key).intern();
        if(skey == LuaWidget.ATTR_WIDGET_SKIN && !kV()) {
            if (value != LuaNil.nil && value != null) {
                // A non-empty skin drops the ripple provider and the ripple entry, so the ripple
                // and the skin are not both set. A null or nil skin clears the background
                // drawable.
                flexView.setBackgroundProvider(null);
                super.setTable(rippleBackgroundKey, LuaNil.nil);
                com.solvavo.api.ui.jy bgDrawable = SkinHelper.createSkin(value);
                if(bgDrawable != null) setSkinDrawable(bgDrawable);
            } else {
                setSkinDrawable(null);
            }
        } else if(skey == LuaWidget.ATTR_WIDGET_FOCUS_SKIN && !kV()){
            if (value != LuaNil.nil && value != null) {
                flexView.setBackgroundProvider(null);
                super.setTable(rippleBackgroundKey, LuaNil.nil);
                com.solvavo.api.ui.jy focusDrawable = SkinHelper.createSkin(value);
                if(focusDrawable != null)
                    setFocusSkinDrawable(focusDrawable);
            } else {
                setFocusSkinDrawable(null);
            }
        } else if(skey == com.solvavo.api.ui.or.ATTR_WIDGET_CONTAINER_WEIGHT && value != LuaNil.nil && wH) {
            // The weight is applied again only when wH shows that setWeight was called earlier.
            setWeight();
            ((com.solvavo.api.ui.nc)ahv).eY();
        } else if (skey == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value) {
                boolean visible = ((Boolean) value).booleanValue();
                flexView.setContainerVisibility(aY(visible));
            }
        } else if (skey == LuaWidget.ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            // As in applyProperties, margins and padding are converted relative to ahv. Here
            // resetBackgroundFlag is also called after each.
            flexView.setMarginsArray(convertMarginsToPixels(value, ahv));
            flexView.resetBackgroundFlag();
        } else if (skey == LuaWidget.ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            flexView.setClipInsets(convertPaddingToPixels(value, ahv));
            flexView.resetBackgroundFlag();
        } else if (skey == clipBoundsKey && value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 0);
            if (value != null) {
                boolean clip = (Boolean)value;
                flexView.setClipEnabled(clip);
            }
        } else if(skey == layoutTypeKey && value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 1);
            if (value != null) {
                int layoutType = ((Double)value).intValue();
                flexView.setAlignment(layoutType);
            }
        } else  if(skey == layerTypeKey && value != LuaNil.nil) {
            value = WidgetHelper.coerce(value, 1);
            if (value != null) {
                int layerType = ((Double)value).intValue();
                flexView.setLayerTypeMode(layerType);
            }
        } else if (skey == scrollingEnabledKey) {
            // For these keys, the coerced value is checked against both null and LuaNil.nil, so a
            // value that coerces to either makes no call.
            value = WidgetHelper.coerce(value, 0);
            if (null != value && value != LuaNil.nil) {
                flexView.setScrollEnabled(((Boolean)value).booleanValue());
            }
        } else if (skey == scrollDirectionKey) {
            value = WidgetHelper.coerce(value, 1);
            if (null != value && value != LuaNil.nil) {
                // As in applyProperties, the direction is stored in scrollDirection as well.
                scrollDirection = ((Double)value).intValue();
                flexView.setScrollMode(scrollDirection);
            }
        } else if (skey == contentOffsetKey) {
            // Offsets set through this key are applied without animation; only setContentOffset
            // can animate.
            if (value instanceof LuaTable) {
                long x = FlexDimensions.parse(((LuaTable) value).getTable("x"));
                long y = FlexDimensions.parse(((LuaTable) value).getTable("y"));
                if (flexView != null)
                    flexView.scrollToPosition(x, y, false);
            }
        } else if (skey == contentSizeKey) {
            if (value instanceof LuaTable) {
                flexParams.contentWidth   = FlexDimensions.parse(((LuaTable) value).getTable("width"));
                flexParams.contentHeight   = FlexDimensions.parse(((LuaTable) value).getTable("height"));
            }
        } else if (skey == horizontalIndicatorKey) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value && value != LuaNil.nil) {
                flexView.setHorizontalScrollEnabled(((Boolean)value).booleanValue());
            }
        } else if (skey == verticalIndicatorKey) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value && value != LuaNil.nil) {
                flexView.setVerticalScrollEnabled(((Boolean)value).booleanValue());
            }
        } else if (skey == pagingEnabledKey) {
            value = WidgetHelper.coerce(value, 0);
            if (null != value && value != LuaNil.nil) {
                flexView.setNestedScrollEnabled(((Boolean)value).booleanValue());
            }
        } else if (skey == onClickKey) {
            if(value != null && value != LuaNil.nil) {
                flexView.setClickable(true);
                flexView.setOnClickListener(clickListener);
            }
        } else if(skey == fadingEdgeLengthKey && scrollable) {
            // Both fading values are cast without coerce, so the length must be a Double and the
            // flag a Boolean.
            flexView.setScrollFadingEdgeLength(((Double)value).intValue());
        } else if(skey == fadingEdgesKey && scrollable) {
            flexView.setFadingEdgeEnabled(((Boolean)value));
        } else if(skey == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            // A table sets both the label and the hidden flag. Null or nil clears the label and
            // sets hidden to false.
            if(value != null  && value instanceof LuaTable) {
                boolean a11yHidden = false;
                Object val = ((LuaTable) value).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);

                if(val != LuaNil.nil && ((Boolean)val).booleanValue()) {
                    a11yHidden = true;
                }

                String a11yLabel = H((LuaTable) value);
                flexView.setAccessibilityLabel(a11yLabel, a11yHidden);
            } else if(value == null || value == LuaNil.nil) {
                flexView.setAccessibilityLabel("", false);
            }
        } else if (skey == rippleBackgroundKey && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // A nil value removes the ripple provider but puts no skin back. A table also clears
            // both skin keys in the table.
            setRippleBackground(value!= LuaNil.nil?(LuaTable)value : null);
            if(value != null && value != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
                super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
            }
        } else {
            super.f(skey, value);
        }
    }

    private void setRippleBackground(LuaTable value) {
        // The provider is built from the table's map and this container. The background is
        // refreshed only while a view exists: applyProperties calls this method before ahk becomes
        // RESTORE, and getWidget applies the background afterwards.
        RippleBackground provider = value != null ? RippleBackground.create(value.map, this):null;
        flexView.setBackgroundProvider(provider);
        if (ahk == KONY_WIDGET_RESTORE)
            flexView.updateBackground();
    }

    public final synchronized Object[] replaceWidgetAt(Object obj, final int index) {
        // Null, nil and nc replacements are refused and return null, as does an index outside the
        // current children. Otherwise the replaced widget comes back in a one-element array.
        if(obj == null || obj == LuaNil.nil || (obj instanceof com.solvavo.api.ui.nc))
            return null;
        int idx = WidgetHelper.toIndex(index, 0);
        int size = So.size();
        Object[] ret = null;
        if(idx >= 0 && idx < size) {
            final LuaWidget widget = (LuaWidget)So.get(idx);
            if(widget != null) {
                ret = new Object[1];
                ret[0] = widget;
                // With a view, both model and view change only when the Runnable calls
                // replaceChild, so So still holds the old widget right after this returns. Without
                // a view, w and insertWidget change the model at once.
                if (ahk == KONY_WIDGET_RESTORE) {
                    KonyMain.a(
                               new Runnable() {
                                   @Override
                                   public void run() {
                                       replaceChild(widget, obj, idx);
                                   }
                               });
                } else {
                    w(widget);
                    insertWidget(obj, idx);
                }
            }
        }

        return ret;
    }

    public final void replaceChild(LuaWidget obj, Object o, final int index) {
        if (obj == null)
            return;
        // w takes the widget out of So and out of the counts, and h removes its view. Then
        // insertWidget places the new widget, and addViewAt adds its view at the index
        // insertWidget actually used after clamping.
        w(obj);
        h(obj, null);
        addViewAt(o, insertWidget(o, index));
    }

    public final synchronized void insertAt(Object obj, int index) {
        if (obj == null || obj == LuaNil.nil || (obj instanceof com.solvavo.api.ui.nc))
            return;
        // The model changes at once. With a view, the new child's view follows later, at the
        // clamped position that insertWidget returned.
        final int position = insertWidget(obj, index);
        if (ahk == KONY_WIDGET_RESTORE) {
            KonyMain.a(new Runnable() {
                    @Override
                    public void run() {
                        addViewAt(obj, position);
                    }
                });
        }
    }

    @Override
    public final void d(Object[] obj, boolean addToDataList) {
        // Registers each widget with ahv and, for a child that is an or, the entries of that
        // child's So and Sp, one level deep. With addToDataList false, the widgets also go into
        // this container's Sp through attachChild.
        for (int i = 0; i < obj.length; i++) {
            if (obj[i] == LuaNil.nil || obj[i] == null)
                continue;
            LuaWidget widget = (LuaWidget) obj[i];
            if (widget == this)
                continue;
            if (ahv != null && g(widget) && ahv instanceof ps) {
                ((ps) ahv).b(widget);
            }
            if (ahv != null) {
                ahv.attachParent(widget.getID(), widget);
            }
            if (!addToDataList) {
                attachChild(widget.getID(), widget);
            }
            if (widget instanceof or) {
                or container = (or) widget;
                for (int j = 0; j < container.So.size(); j++) {
                    LuaWidget inWidget = (LuaWidget) container.So.get(j);
                    if (ahv != null) {
                        if (g(inWidget) && ahv instanceof ps) {
                            ((ps) ahv).b(inWidget);
                        }
                        ahv.attachParent(inWidget.getID(), inWidget);
                    }
                    attachChild(inWidget.getID(), inWidget);
                }
                if (!container.Sp.isEmpty()) {
                    for (int inIndex = 0; inIndex < container.Sp.size(); inIndex++) {
                        LuaWidget inWidget = (LuaWidget) container.Sp.get(inIndex);
                        if (ahv != null) {
                            if (g(inWidget) && ahv instanceof ps) {
                                ((ps) ahv).b(inWidget);
                            }
                            ahv.attachParent(inWidget.getID(), inWidget);
                        }
                        attachChild(inWidget.getID(), inWidget);
                    }
                }
            }
        }
        // While isParentTypeFlex() is true, the same array goes to ahv's d with false, so each
        // ancestor repeats the step with its own parent and keeps the widgets in its Sp. For C
        // inside P inside G, C.add(w) registers w with P; P.d then registers w with G and adds w
        // to P's Sp, and G carries on upward.
        if (isParentTypeFlex()) {
            ((or) ahv).d(obj, false);
        }
    }

    private void removeChildWidgets(Object []obj, boolean removeFromDataList) {
        // Removal mirrors d, but forwards first: when ahv is a FlexContainer2, the same array goes
        // to it with false before this container's own loop, so each FlexContainer2 ancestor drops
        // the widgets from its Sp.
        if(ahv instanceof FlexContainer2)
            ((FlexContainer2)ahv).removeChildWidgets(obj, false);

        for(int i=0; i<obj.length; i++) {
            if(obj[i] == LuaNil.nil || obj[i] == null)
                continue;
            LuaWidget widget;
            widget = (LuaWidget)obj[i];
            if(widget == this){
                continue;
            }
            if(g(widget)  && ahv instanceof ps) {
                ((ps)ahv).c(widget);
            }
            if(ahv != null){
                ahv.attachParent(widget.getID(), null);
            }

            // With removeFromDataList true, the widget itself is not detached here. The children
            // of a nested FlexContainer2, however, are always detached from this container's Sp.
            if(!removeFromDataList) {
                detachChild(widget.getID(), widget);
            }
            if(widget instanceof FlexContainer2) {
                FlexContainer2 container = (FlexContainer2)widget;
                LuaWidget inWidget = null;
                for(int j=0; j<container.So.size(); j++) {
                    inWidget = (LuaWidget)container.So.get(j);
                    if(g(inWidget)  && ahv instanceof ps) {
                        ((ps)ahv).c(inWidget);
                    }
                    if(ahv != null){
                        ahv.attachParent(inWidget.getID(), null);
                    }
                    detachChild(inWidget.getID(), inWidget);
                }
                if (!container.Sp.isEmpty()) {
                    for (int inIndex = 0; inIndex < container.Sp.size(); inIndex++) {
                        inWidget = (LuaWidget)container.Sp.get(inIndex);
                        if(g(inWidget)  && ahv instanceof ps) {
                            ((ps)ahv).c(inWidget);
                        }
                        if(ahv != null){
                            ahv.attachParent(inWidget.getID(), null);
                        }
                        detachChild(inWidget.getID(), inWidget);
                    }
                }
            }
        }
    }

    private int insertWidget(Object obj, int index) {
        LuaWidget widget = (LuaWidget)obj;
        int size = So.size();
        // The index is clamped after WidgetHelper.toIndex. With 3 children, a result of 7 becomes
        // 3 and appends, and a result of -2 becomes 0 and prepends.
        int idx = WidgetHelper.toIndex(index, 0);
        if(idx < 0) {
            idx = 0;
        } else if(idx > size) {
            idx = size;
        }
        So.add(idx, widget);
        widget.setParent(this);
        widget.updateHeightChangeListener(this);
        boolean isFlex = widget instanceof FlexContainer2;

        // Counting follows the same rule as add, and ahv is told through cz when it is a ps.
        if (isFlex) {
            int count = ((FlexContainer2)widget).visibleChildCount;
            if (count > 0) {
                visibleChildCount += count;
                if (ahv instanceof ps){
                    ((ps) ahv).cz(count);
                }
            }
        } else if (widget instanceof uy) {
            if (((uy)widget).mD()) {
                ++visibleChildCount;
                if (ahv instanceof ps){
                    ((ps) ahv).cz(1);
                }
            }
        } else if (widget instanceof vd) {
            if (((vd)widget).mD()) {
                ++visibleChildCount;
                if (ahv instanceof ps){
                    ((ps) ahv).cz(1);
                }
            }
        }
        if(!childrenNotPropagated) {
            d(new Object[]{obj},true);

        }
        if (isFlex) {
            FlexContainer2 flex = (FlexContainer2)widget;
            // A lifecycle child is recorded. When this container already has a view, the child is
            // also passed to WidgetHelper.ensureLifecycle at once.
            if (flex.hasLifecycleCallbacks) {
                lifecycleChildren.add(flex);
                if(ahk == KONY_WIDGET_RESTORE)
                    WidgetHelper.ensureLifecycle(flex);
            }
        }
        // Returns the clamped index, so callers add the view at the same place the widget took in
        // So.
        return idx;
    }

    private void unlinkWidget(LuaWidget widget) {
        // Reduce visible items count in parent;
        if (widget instanceof uy) {
            // A counted uy or vd child takes off 1 only while the total is above 0. A nested
            // container takes off its whole count.
            if (((uy)widget).mD()) {
                if (visibleChildCount > 0) {
                    --visibleChildCount;
                    if (ahv instanceof ps) {
                        ((ps)ahv).cA(1);
                    } else {
                        // When ahv is not a ps, the amount still goes to ps.ly() if this
                        // container's id is found in mu.kd() or mt.kc().
                        if (com.solvavo.api.ui.mu.kd().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil ||
                            com.solvavo.api.ui.mt.kc().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                            ps.ly().cA(1);
                        }
                    }
                }
            }
        } else if (widget instanceof vd) {
            if (((vd)widget).mD()) {
                if (visibleChildCount > 0) {
                    --visibleChildCount;
                    if (ahv instanceof ps) {
                        ((ps)ahv).cA(1);
                    } else {
                        if (com.solvavo.api.ui.mu.kd().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil ||
                            com.solvavo.api.ui.mt.kc().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                            ps.ly().cA(1);
                        }
                    }
                }
            }
        } else if (widget instanceof FlexContainer2) {
            int count  = ((FlexContainer2)widget).visibleChildCount;
            if (count > 0) {
                visibleChildCount -= count;
                if (ahv instanceof ps) {
                    ((ps)ahv).cA(count);
                } else {
                    if (com.solvavo.api.ui.mu.kd().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil ||
                        com.solvavo.api.ui.mt.kc().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                        ps.ly().cA(count);
                    }
                }
            }
        }
        // Finally, the widget's id is registered as null in this container.
        super.attachParent(widget.getID(), null);
    }

    private void addViewAt(Object item,final int index) {
        if(item == null || item == LuaNil.nil)
            return;
        LuaWidget newWidget = (LuaWidget)item;
        // As in addChildViews, lo widgets give their own params through jN(). The model index
        // passes through getChildConvertedIndex before it is used as the view position.
        newWidget.setFlexLayoutParams();
        if (newWidget instanceof com.solvavo.api.ui.lo) {
            flexView.addChild(newWidget.getWidget(), getChildConvertedIndex(index), ((com.solvavo.api.ui.lo)newWidget).jN());
        } else {
            flexView.addChild(newWidget.getWidget(), getChildConvertedIndex(index), newWidget.flexParams);
        }
    }

    public final synchronized Object[] removeWidgetAt(final int index) {
        int idx = WidgetHelper.toIndex(index, 0);
        int size = So.size();
        Object[] ret = null;
        // An out-of-range index returns null. Otherwise the widget is removed through i and
        // returned in a one-element array.
        if(idx >= 0 && idx < size) {
            LuaWidget widget = (LuaWidget)So.get(idx);
            if(widget != null) {
                i(widget,null);
                ret = new Object[1];
                ret[0] = widget;
            }
        }
        return ret;
    }

    @Override
    public final void cleanup() {
        // Children are cleaned after the base class, and they stay in So. Clearing flexView,
        // touchHandler and pendingWidget and setting ahk back to BACKUP makes view-dependent
        // methods return early or queue again, and lets touch handlers be installed on the next
        // view.
        super.cleanup();
        for (int i = 0; i < So.size(); i++) {
            ((LuaWidget) So.get(i)).cleanup();
        }
        ahB = null;
        ahA = 0;
        if (flexView != null) {
            flexView.cleanup();
        }
        flexView = null;
        pendingWidget = null;
        touchHandler = null;
        ahk = KONY_WIDGET_BACKUP;
    }

    public final void destroy() {
        // Nested containers are destroyed first, depth first over So and Sp. A container with its
        // own lifecycle callbacks then drops all its children and returns to lifecycleState 1, so
        // addWidgets and init can run again. A controller named in the table is released.
        for (LuaWidget widget : (ArrayList<LuaWidget>) getChildWidgets()) {
            if (widget instanceof FlexContainer2) {
                ((FlexContainer2) widget).destroy();
            }
        }
        if (hasLifecycleCallbacks) {
            removeAll();
            lifecycleState = 1;
            lifecycleChildren.clear();
        }
        Object controllerName = getTable("_konyControllerName");
        if (controllerName != LuaNil.nil) {
            ControllerBridge.release(controllerName);
        }
    }

    @Override
    public final Object getFlexLeft(long candidate) {
        // Each getter returns -1 while ahk is not RESTORE. A candidate of -1 returns the stored
        // encoded value from flexParams. Any other candidate resolves that value with kX() against
        // the parent width for left, right, centerX and the width limits, and against the parent
        // height for the rest.
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.left;

        return FlexDimensions.resolve(flexParams.left, kX(), getParentWidth());
    }

    @Override
    public final Object getFlexTop(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.top;

        return FlexDimensions.resolve(flexParams.top, kX(), getParentHeight());
    }

    @Override
    public final Object getFlexRight(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.right;

        return FlexDimensions.resolve(flexParams.right, kX(), getParentWidth());
    }

    @Override
    public final Object getFlexBottom(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.bottom;

        return FlexDimensions.resolve(flexParams.bottom, kX(), getParentHeight());
    }

    @Override
    public final Object getFlexWidth(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.widthValue;

        double actualWidth = FlexDimensions.resolve(flexParams.widthValue, kX(), getParentWidth());
        // When resolution gives -2, the measured width of the view is returned instead; with a
        // cached view, getWidget simply returns it.
        if (actualWidth == -2) {
            actualWidth = getWidget().getMeasuredWidth();
        }
        return actualWidth;
    }

    @Override
    public final Object getFlexHeight(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.heightValue;

        double actualHeight = FlexDimensions.resolve(flexParams.heightValue, kX(), getParentHeight());
        // Same fallback as getFlexWidth, using the measured height.
        if (actualHeight == -2) {
            actualHeight = getWidget().getMeasuredHeight();
        }
        return actualHeight;
    }

    @Override
    public final Object getFlexCenterX(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.centerX;

        return FlexDimensions.resolve(flexParams.centerX, kX(), getParentWidth());
    }

    @Override
    public final Object getFlexCenterY(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.centerY;

        return FlexDimensions.resolve(flexParams.centerY, kX(), getParentHeight());
    }

    @Override
    public final Object getFlexMinWidth(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.minWidth;

        return FlexDimensions.resolve(flexParams.minWidth, kX(), getParentWidth());
    }

    @Override
    public final Object getFlexMinHeight(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.minHeight;

        return FlexDimensions.resolve(flexParams.minHeight, kX(), getParentHeight());
    }

    @Override
    public final Object getFlexMaxWidth(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.maxWidth;

        return FlexDimensions.resolve(flexParams.maxWidth, kX(), getParentWidth());
    }

    @Override
    public final Object getFlexMaxHeight(long candidate) {
        if (ahk != KONY_WIDGET_RESTORE)
            return -1;

        if (candidate == -1)
            return flexParams.maxHeight;

        return FlexDimensions.resolve(flexParams.maxHeight, kX(), getParentHeight());
    }

    @Override
    public final void setFlexLeft(Object left, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        flexView.getLayoutParams();
        // candidate -1 expects an already encoded Long. Otherwise the value must be a Float, which
        // is combined with candidate by FlexDimensions.withUnit. A Double here throws
        // ClassCastException.
        if (candidate == -1)
            flexParams.left = (Long)left;
        else
            flexParams.left = FlexDimensions.withUnit(Double.valueOf(((Float)left).floatValue()), candidate);
    }

    @Override
    public final void setFlexTop(Object top, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        // The encoding rule described for setFlexLeft holds for every setter below. Each one
        // writes flexParams only while ahk is RESTORE and drops the value otherwise. None asks for
        // a new layout; forceLayout can request one.
        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.top = (Long)top;
        else
            flexParams.top = FlexDimensions.withUnit(Double.valueOf(((Float)top).floatValue()), candidate);
    }

    @Override
    public final void setFlexRight(Object right, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.right = (Long)right;
        else
            flexParams.right = FlexDimensions.withUnit(Double.valueOf(((Float)right).floatValue()), candidate);
    }

    @Override
    public final void setFlexBottom(Object bottom, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.bottom = (Long)bottom;
        else
            flexParams.bottom = FlexDimensions.withUnit(Double.valueOf(((Float)bottom).floatValue()), candidate);
    }

    @Override
    public final void setFlexWidth(Object width, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.widthValue = (Long)width;
        else
            flexParams.widthValue = FlexDimensions.withUnit(Double.valueOf(((Float)width).floatValue()), candidate);
    }

    @Override
    public final void setFlexHeight(Object height, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.heightValue = (Long)height;
        else
            flexParams.heightValue = FlexDimensions.withUnit(Double.valueOf(((Float)height).floatValue()), candidate);
    }

    @Override
    public final void setFlexCenterX(Object centerX, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.centerX = (Long)centerX;
        else
            flexParams.centerX = FlexDimensions.withUnit(Double.valueOf(((Float)centerX).floatValue()), candidate);
    }

    @Override
    public final void setFlexCenterY(Object centerY, long candidate){
        if (ahk != KONY_WIDGET_RESTORE){
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.centerY = (Long)centerY;
        else
            flexParams.centerY = FlexDimensions.withUnit(Double.valueOf(((Float)centerY).floatValue()), candidate);
    }

    @Override
    public final void setFlexMinWidth(Object minWidth, long candidate) {
        if (ahk != KONY_WIDGET_RESTORE) {
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.minWidth = (Long) minWidth;
        else
            flexParams.minWidth = FlexDimensions.withUnit(Double.valueOf(((Float) minWidth).floatValue()), candidate);
    }

    @Override
    public final void setFlexMinHeight(Object minHeight, long candidate) {
        if (ahk != KONY_WIDGET_RESTORE) {
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.minHeight = (Long) minHeight;
        else
            flexParams.minHeight = FlexDimensions.withUnit(Double.valueOf(((Float) minHeight).floatValue()), candidate);
    }

    @Override
    public final void setFlexMaxHeight(Object maxHeight, long candidate) {
        if (ahk != KONY_WIDGET_RESTORE) {
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.maxHeight = (Long) maxHeight;
        else
            flexParams.maxHeight = FlexDimensions.withUnit(Double.valueOf(((Float) maxHeight).floatValue()), candidate);
    }

    @Override
    public final void setFlexMaxWidth(Object maxWidth, long candidate) {
        if (ahk != KONY_WIDGET_RESTORE) {
            return;
        }

        flexView.getLayoutParams();
        if (candidate == -1)
            flexParams.maxWidth = (Long) maxWidth;
        else
            flexParams.maxWidth = FlexDimensions.withUnit(Double.valueOf(((Float) maxWidth).floatValue()), candidate);
    }

    @Override
    public final void setVisibility(boolean visibility) {
        // The table is updated even without a view, through super.setTable, which does not reach
        // f. applyProperties applies the value later.
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visibility));
        if(ahk == KONY_WIDGET_RESTORE)
            flexView.setContainerVisibility(aY(visibility));
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // ahl is kept so applyProperties can replay a disabled state. With a view, disabling
        // blocks descendants from taking focus, and enabling lets descendants take focus before
        // the container.
        ahl = enabled;
        if(ahk == KONY_WIDGET_RESTORE) {
            flexView.setEnabled(enabled);
            if(enabled) {
                flexView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            } else {
                flexView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    @Override
    public final void setWeight() {
        // wH is set even without a view, so applyProperties can apply the weight later. The weight
        // is cast to Double without coerce, ignored when it is 0 or less, capped at 100 and
        // divided by 100: 40 gives 0.4 and 250 gives 1.0. Nothing is set when the view already has
        // FlexLayoutParams.
        wH = true;
        if(ahk == KONY_WIDGET_RESTORE) {
            Object value = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if(value != LuaNil.nil) {
                float weight = ((Double)value).floatValue();
                if(weight > 0) {
                    if(weight > 100) {
                        weight = 100;
                    }

                    ViewGroup.LayoutParams params = flexView.getLayoutParams();
                    if(!(params instanceof FlexLayoutParams)) {
                        flexView.setWeight(weight / 100f);
                    }
                }
            }
        }
    }

    public final void forceLayout() {
        if(ahk == KONY_WIDGET_RESTORE) {
            // The work is posted to the view, so it runs on the view's thread after the current
            // pass.
            flexView.post(new Runnable(){
                    @Override
                    public void run() {
                        flexView.invalidate();
                        flexView.requestLayout();
                        mM();
                    }
                });
        }
    }

    @Override
    public final void setBackgroundColor(Object cValue) {
        // Applies the color unless kV() is true and the color is null or nil; in that case the
        // current background stays.
        if(ahk == KONY_WIDGET_RESTORE && (!kV() || (kV() && cValue != null && cValue != LuaNil.nil) )) {
            com.solvavo.api.ui.jy drawable = getSkin(cValue);
            setSkinDrawable(drawable);
        }
    }

    @Override
    public final void setFontColor(Object[] cValue) { }

    @Override
    public final void setFocus() {
        if(ahk == KONY_WIDGET_RESTORE){
            // Focus in touch mode is turned on only for this request, because a view that isn't
            // focusable in touch mode can't take focus while the device is in touch mode. It is
            // turned off again afterwards.
            flexView.setFocusableInTouchMode(true);
            flexView.requestFocus();
            flexView.setFocusableInTouchMode(false);
        }
    }

    @Override
    public final void setWidgetParams() {
        if(flexView == null)
            return;

        // Setting the same params again makes the view request a new layout.
        ViewGroup.LayoutParams params = flexView.getLayoutParams();
        if(params != null) {
            flexView.setLayoutParams(params);
        }
    }

    @Override
    public final void setZIndex(float zIndex) {
        if(ahk == KONY_WIDGET_RESTORE) {
            // The z-index is truncated to int, so 2.7 becomes 2. It only goes into flexParams, and
            // getZIndex returns -1 when there is no view.
            View widget = getWidget();
            if(widget == null)
                return;
            flexView.getLayoutParams();
            flexParams.zIndex = (int)zIndex;
        }
    }

    @Override
    public final float getZIndex(){
        if (ahk == KONY_WIDGET_RESTORE){
            return flexParams.zIndex;
        }
        return -1.0f;
    }

    /**
     * The height is stored as a plain number through FlexDimensions.fromNumber. Setting the same params
     * again makes the view lay itself out anew.
     */
    @Override
    public final void setHeight(int height){
        if(ahk == KONY_WIDGET_RESTORE) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            flexParams.heightValue = FlexDimensions.fromNumber(height);
            flexView.setLayoutParams(params);
        }
    }

    @Override
    public final void setWidth(int width){
        if(ahk == KONY_WIDGET_RESTORE) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            flexParams.widthValue = FlexDimensions.fromNumber(width);
            flexView.setLayoutParams(params);
        }
    }

    @Override
    public final void setTable(Object key, Object value) {
        String skey = ((String) key).intern();
        // addWidgets and init are dropped here, so those callbacks can only be set at
        // construction. Other keys are stored and, while a view exists, passed on through k.
        if (skey != addWidgetsKey && skey != initKey) {
            super.setTable(key, value);
            if (ahk == KONY_WIDGET_RESTORE) {
                k(key, value);
            }
        }
    }

    @Override
    public final String toString() {
        return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public final void updateHeightChangeListener(LuaWidget widget) {
        super.updateHeightChangeListener(widget);
        // When the listener is a ps, tb, uk, tx or CollectionWidget, every So and Sp child is
        // registered with it by id, unless isMaster is set. For a ps, children for which g is true
        // are also passed to its b. Null and other listeners go only to the base class.
        if (widget != null) {
            boolean isPsWidget = widget instanceof ps;
            if (isPsWidget || widget instanceof tb || widget instanceof uk || widget instanceof tx || widget instanceof CollectionWidget) {
                for (LuaWidget child : (ArrayList<LuaWidget>) So) {
                    if (g(child) && isPsWidget) {
                        ((ps) widget).b(child);
                    }
                    if (!childrenNotPropagated) {
                        widget.attachParent(child.getID(), child);
                    }
                }
                for (LuaWidget child : (ArrayList<LuaWidget>) Sp) {
                    if (g(child) && isPsWidget) {
                        ((ps) widget).b(child);
                    }
                    if (!childrenNotPropagated) {
                        widget.attachParent(child.getID(), child);
                    }
                }
            }
        }
    }

    @Override
    public final void handleOrientationChange(int orientation) {
        // Without a view nothing happens, and children are not visited. Otherwise margins and
        // padding are converted again relative to ahv, drawables are applied again, and each So
        // child handles the change.
        if (ahk == KONY_WIDGET_BACKUP)
            return;

        Object padding = super.getTable(ATTR_WIDGET_PADDING);
        if (padding != null && padding != LuaNil.nil) {
            flexView.setClipInsets(convertPaddingToPixels(padding, ahv));
        }
        Object margin = super.getTable(ATTR_WIDGET_MARGIN);
        if (margin != null && margin != LuaNil.nil) {
            flexView.setMarginsArray(convertMarginsToPixels(margin, ahv));
        }
        flexView.reapplyDrawables();
        for (LuaWidget widget : (ArrayList<LuaWidget>) So) {
            widget.handleOrientationChange(orientation);
        }
    }

    /*
     *
     * Methods for accessing children and child parameters of flexcontainer.
     *
     */
    @Override
    public final Object getProperty(String key) {
        return super.getTable(key);
    }

    @Override
    public final Hashtable getProperties() {
        return new Hashtable();
    }

    @Override
    public final LuaWidget getParent() {
        return ahv;
    }

    @Override
    public final LuaWidget getChildWidget(String id) {
        Object key = super.getTable(id);
        if(key instanceof LuaWidget) {
            return (LuaWidget)key;
        }
        return null;
    }

    @Override
    public final ArrayList getChildWidgets() {
        // Builds a new list on each call, So entries first and then Sp entries, so changing the
        // list does not change the container.
        ArrayList widgetList = new ArrayList(So);
        Collections.copy(widgetList, So);
        for (int index = 0; index < Sp.size(); index++) {
            widgetList.add(Sp.get(index));
        }
        return widgetList;
    }

    public final synchronized Object[] getChildrenTable() {
        // Returns one element: a LuaTable of the So widgets or, when there are no children, an
        // empty Vector rather than a table. Callers must handle both types.
        if (So != null && So.size() > 0) {
            ArrayList widgetList = new ArrayList(So);
            Collections.copy(widgetList, So);
            Vector widgets = new Vector(widgetList);
            LuaTable table = new LuaTable();
            table.addAll(widgets);
            return new Object[]{table};
        }
        return new Object[]{new Vector()};
    }

    @Override
    public final String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    @Override
    public final boolean canPropagateChildrenToParent() {
        return !childrenNotPropagated;
    }

    public final void dispatchPreShow() {
        // The container's own preShow runs first, synchronously, before any child's, and only
        // while an activity context exists. A LuaError from it is rethrown as is; any other
        // exception becomes a LuaError with code 605. Either way the children are then not
        // visited.
        Object value = super.getTable(preShowKey);
        Function preShowCallback = null;
        if (value != LuaNil.nil)
            preShowCallback = (Function)value;

        try {
            if (preShowCallback != null && KonyMain.getActContext() != null) {
                preShowCallback.execute(new Object[]{this});
            }
        } catch (Exception e) {
            if ((e instanceof LuaError))
                throw (LuaError)e;
            throw new LuaError("Error in flex preshow callback. " + e.getMessage(), 605);
        }

        Iterator iterator = So.iterator();
        while (iterator.hasNext()) {
            LuaWidget widgetModel = (LuaWidget)iterator.next();
            if (widgetModel instanceof FlexContainer2)
                ((FlexContainer2)widgetModel).dispatchPreShow();
            if (widgetModel instanceof com.solvavo.api.ui.lo) {
                ((com.solvavo.api.ui.lo)widgetModel).jO();
            }
        }
    }

    public final void dispatchPostShow() {
        // Children are visited before the container's own callback, the reverse of
        // dispatchPreShow. The callback is not run here; it is sent as a message with what 7, the
        // Function as obj and this container under key0, to the handler returned by T().
        Iterator iterator = So.iterator();

        while (iterator.hasNext()) {
            LuaWidget widgetModel = (LuaWidget)iterator.next();
            if (widgetModel instanceof FlexContainer2)
                ((FlexContainer2)widgetModel).dispatchPostShow();
            if (widgetModel instanceof com.solvavo.api.ui.lo)
                ((com.solvavo.api.ui.lo)widgetModel).jP();

        }

        Object value = super.getTable(postShowKey);
        Function postShowCallback = null;
        if (value != LuaNil.nil)
            postShowCallback = (Function)value;

        if (postShowCallback != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = postShowCallback;
            Bundle args = new Bundle(2);
            args.putSerializable("key0", this);
            args.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            msg.setData(args);
            KonyMain.getActContext();
            KonyMain.T().sendMessage(msg);
        }
    }

    public final void dispatchDestroy() {
        // Same order and message form as dispatchPostShow, with hideProgress added to the bundle.
        Iterator iterator = So.iterator();

        while (iterator.hasNext()) {
            LuaWidget widgetModel = (LuaWidget)iterator.next();
            if (widgetModel instanceof FlexContainer2)
                ((FlexContainer2)widgetModel).dispatchDestroy();
            if (widgetModel instanceof com.solvavo.api.ui.lo)
                ((com.solvavo.api.ui.lo)widgetModel).jQ();
        }

        Object value = super.getTable(onDestroyKey);
        Function destroyCallback = null;
        if (value != LuaNil.nil)
            destroyCallback = (Function)value;

        if (destroyCallback != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = destroyCallback;
            Bundle args = new Bundle(1);
            args.putSerializable("key0", this);
            args.putSerializable("hideProgress", Boolean.valueOf(true));
            args.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            msg.setData(args);
            KonyMain.getActContext();
            KonyMain.T().sendMessage(msg);
        }
    }

    public final void dispatchHide() {
        // Same order and message form as dispatchPostShow, with only key0 in the bundle.
        Iterator iterator = So.iterator();

        while (iterator.hasNext()) {
            LuaWidget widgetModel = (LuaWidget)iterator.next();
            if (widgetModel instanceof FlexContainer2)
                ((FlexContainer2)widgetModel).dispatchHide();
            if (widgetModel instanceof com.solvavo.api.ui.lo)
                ((com.solvavo.api.ui.lo)widgetModel).jR();
        }

        Object value = super.getTable(onHideKey);
        Function onHideCallback = null;
        if (value != LuaNil.nil)
            onHideCallback= (Function)value;

        if (onHideCallback != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = onHideCallback;
            Bundle args = new Bundle(1);
            args.putSerializable("key0", this);
            msg.setData(args);
            KonyMain.getActContext();
            KonyMain.T().sendMessage(msg);
        }
    }

    @Override
    public final void onLayoutComplete() {
        // Unlike the show, hide and destroy callbacks, this message uses what 1, with hideProgress
        // and keepVKBOpen set.
        Object value = super.getTable(doLayoutEndEventKey);
        if (value != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = (Function) value;
            Bundle args = new Bundle(1);
            args.putSerializable("key0", this);
            args.putSerializable("hideProgress", Boolean.valueOf(true));
            args.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            msg.setData(args);
            KonyMain.T().sendMessage(msg);
        }
    }

    public final boolean isLifecycleEnabled() {
        return hasLifecycleCallbacks;
    }

    public final void dispatchAddWidgets() {
        // Runs only in state 1. The state becomes 2 even when no addWidgets callback is set, so
        // init can still run. If the callback throws, the state stays 1 and a later call tries
        // again; a LuaError is rethrown as is, and any other exception is wrapped with code 605.
        if (lifecycleState == 1) {
            try {
                Object value = super.getTable(addWidgetsKey);

                Function addWidgetsCallback = null;
                if (value != LuaNil.nil) {
                    addWidgetsCallback = (Function)value;
                    addWidgetsCallback.bC(true);
                    addWidgetsCallback.execute(new Object[]{this});
                }
                lifecycleState = 2;
            } catch (Exception e) {
                if ((e instanceof LuaError))
                    throw (LuaError)e;
                throw new LuaError("Error in Master addWidgets callback." + e.getMessage(), 605);
            }
        }
    }

    public final Vector getLifecycleChildren() {
        return lifecycleChildren;
    }

    public final void init() {
        // Does nothing until dispatchAddWidgets has moved the state to 2. Success moves it to 3,
        // so init runs once; a failure leaves it at 2, so a later call can retry.
        if (lifecycleState == 2) {
            try {
                Object value = super.getTable(initKey);
                Function initCallback = null;
                if (value != LuaNil.nil) {
                    initCallback = (Function)value;
                    initCallback.execute(new Object[]{this});
                }
                lifecycleState = 3;
            } catch (Exception e) {
                if ((e instanceof LuaError))
                    throw (LuaError)e;
                throw new LuaError("Error in Master init callback." + e.getMessage(), 605);
            }
        }
    }

    @Override
    public final Object getTable(Object key) {
        // The lifecycle check runs on every read, including reads made while the view is being
        // built.
        if (hasLifecycleCallbacks)
           WidgetHelper.ensureLifecycle(this);
        Object value = LuaNil.nil;
        String skey = ((String)key).intern();
        // contentSizeMeasured is not stored. Each read builds a new table from
        // contentMeasuredWidth and contentMeasuredHeight, which must be Integers, and leaves out a
        // side that is missing.
        if (skey == contentSizeMeasuredKey) {
            LuaTable table = new LuaTable();
            value = table;
            Object val = super.getTable(contentMeasuredWidthKey);
            if (val != LuaNil.nil)
                table.setTable("width", WidgetHelper.toDimensionValue(((Integer)val).intValue()));
            val = super.getTable(contentMeasuredHeightKey);
            if (val != LuaNil.nil)
                table.setTable("height", WidgetHelper.toDimensionValue(((Integer)val).intValue()));
        } else
          value = super.getTable(skey);
        return value;
    }

    @Override
    public final Serializable kz() {
        Serializable recycledContext = null;
        // Returns null unless aht is set and a view exists.
        if(aht != null && flexView != null)
            recycledContext = aht.a(ahu,true);
        return recycledContext;
    }

    public final void removeAll() {
        synchronized(this) {
            if (So == null) return;
            // Counts are reduced and ancestors drop each child before So is cleared. The view work
            // runs later on a copy of the list, so So can be filled again at once. Without a view,
            // the removed children keep their parent link and listener.
            for (int index = 0; index < So.size(); index++) {
                unlinkWidget((LuaWidget)So.get(index));
            }
            removeChildWidgets(So.toArray(), true);
            final ArrayList widgetList = new ArrayList(So);
            So.clear();
            if(ahk == KONY_WIDGET_RESTORE){
                KonyMain.a(
                           new Runnable() {
                               @Override
                               public void run() {
                                   for (int index = 0; index < widgetList.size(); index++) {
                                       LuaWidget widget = (LuaWidget)widgetList.get(index);
                                       flexView.removeChild(widget.getWidget());
                                       widget.setParent(null);
                                       widget.updateHeightChangeListener(null);
                                       widget.cleanup();
                                   }
                                   mM();
                               }
                           });
            }
        }
    }

    @Override
    public final void fireScrollEvent(String name) {
        Object value =  super.getTable(name);
        if (value != LuaNil.nil) {
            try{
                ((Function)value).execute(new Object[]{this});
            } catch (Exception e) {}
        }
    }

    @Override
    public final LuaWidget clone(String prepend) {
        // Children are cloned recursively with the same prefix into an array whose index 0 stays
        // empty, which is what add expects. The clone's id is the prefix followed by the id, so
        // "row_" and "title" give "row_title"; it is also stored as cloneId before the clone is
        // registered.
        FlexContainer2 flexCont = new FlexContainer2(this);
        flexCont.copyProperties(this);
        if(So.size() > 0){
            Object[] widgets = new Object[So.size() + 1];
            for(int i=0; i<So.size(); i++){
                LuaWidget obj = (LuaWidget) So.get(i);
                if(obj instanceof or){
                    widgets[i+1] = ((or)obj).clone(prepend);
                }else{
                    widgets[i+1] = obj.clone(prepend);
                }
            }
            flexCont.add(widgets);
        }
        Object vis = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (vis != LuaNil.nil || vis == null) {
            flexCont.setVisibility(((Boolean)vis).booleanValue());
        }

        String cloneId;
        if(prepend != null)
            cloneId = prepend + getID();
        else
            cloneId = getID();

        flexCont.setTable(ATTR_WIDGET_ID, cloneId);
        flexCont.setTable("cloneId", cloneId);
        WidgetHelper.registerWidget(flexCont, null, true);
        return flexCont;
    }

    @Override
    public final LuaWidget e(LuaWidget parent) {
        // Unlike clone, the copy keeps the original id and is not registered. Child containers are
        // copied through e(this) and other children through createClone, and Sw and the drag and
        // drop entries carry over.
        FlexContainer2 flexCont = new FlexContainer2(this);
        flexCont.copyProperties(this);
        flexCont.setSegUIWidgetType();
        if (So.size() > 0) {
            Object[] widgets = new Object[So.size() + 1];
            for (int i = 0; i < So.size(); i++) {
                LuaWidget obj = (LuaWidget) So.get(i);
                if (obj instanceof or) {
                    widgets[i + 1] = ((or) obj).e(this);
                } else {
                    widgets[i + 1] = obj.createClone();
                }
            }
            flexCont.add(widgets);
        }
        Object vis = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (vis != LuaNil.nil || vis == null) {
            flexCont.setVisibility(((Boolean) vis).booleanValue());
        }

        flexCont.Sw = Sw;

        SparseArray dragSources = Sx;
        SparseArray dropTargets = Sy;
        SparseArray destination = flexCont.Sx;

        int dragSourceCount = dragSources.size();

        // Each inner array is rebuilt under the same inner keys, holding the entries that a
        // returns when given the clone.
        for (int i = 0; i < dragSourceCount; i++) {
            SparseArray sourceContext = (SparseArray) dragSources.valueAt(i);
            int contextSize = sourceContext.size();
            SparseArray newContext = null;
            com.solvavo.api.ui.dm copy = null;
            for (int j = 0; j < contextSize; j++) {
                copy = ((com.solvavo.api.ui.dm) sourceContext.valueAt(j)).a((or) flexCont);
                copy.a((FlexChildContainer) flexCont);
                int key = sourceContext.keyAt(j);

                if (newContext == null)
                    newContext = new SparseArray();

                newContext.put(key, copy);
            }

            // The outer key is yG of the last copied entry, so all entries in one inner array are
            // expected to share the same yG. An empty inner array yields copy == null and is not
            // copied.
            if (copy != null) destination.put(copy.yG, newContext);
        }

        // Clone the drop target data.
        destination = flexCont.Sy;
        // Drop targets are rebuilt the same way, with b in place of a.
        int dropTargetCount = dropTargets.size();

        for (int i = 0; i < dropTargetCount; i++) {
            SparseArray sourceContext = (SparseArray) dropTargets.valueAt(i);
            int contextSize = sourceContext.size();
            SparseArray newContext = null;
            com.solvavo.api.ui.iq copy = null;
            for (int j = 0; j < contextSize; j++) {
                copy = ((com.solvavo.api.ui.iq) sourceContext.valueAt(j)).b((or) flexCont);
                copy.b((FlexChildContainer) flexCont);
                int key = sourceContext.keyAt(j);

                if (newContext == null)
                    newContext = new SparseArray();

                newContext.put(key, copy);
            }

            if (copy != null) destination.put(copy.yG, newContext);
        }

        return flexCont;
    }
}
