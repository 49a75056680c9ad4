/*
 * Gives children and drag and drop code read access to a flex container's id, properties, parent
 * and children, and tells whether children may pass up to the parent.
 */
package animation;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A flex container as its children and its drag and drop records see it: its properties, its
 * parent and its children.
 */
public interface FlexChildContainer {
    Object getProperty(String key);

    Hashtable getProperties();

    LuaWidget getParent();

    LuaWidget getChildWidget(String id);

    ArrayList getChildWidgets();

    String getID();

    boolean canPropagateChildrenToParent();
}
