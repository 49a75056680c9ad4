/*
 * Implements the map widget's script methods. execute either calls dispatchCall directly or wraps
 * the call in a MapViewTask posted to the main thread. dispatchCall checks the argument array,
 * unwraps script values and forwards to the MapWidget given as the first argument. Methods are
 * matched by name through an index map built per instance. Posted calls return null at once, so
 * getBounds must run synchronously for its value to reach the caller.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import animation.LibraryUtil;

public final class MapViewLibrary
  implements Library
{
  /**
   * Every name that dispatchCall or execute looks up must have an entry in methodIds. A missing
   * key yields null, and its intValue call throws NullPointerException.
   */
  private static String[] methodNames = { "navigateTo", "navigateToLocation", "addPolyline", "removePolyline", "dismissCallout", "getBounds", "clear", "addPolygon", "removePolygon", "addCircle", "removeCircle", "addPin", "addPins", "removePin", "removePins", "updatePin", "updatePins", "setCalloutVisibility" };
  /**
   * Built once while the object is constructed. It is read on every dispatch, including from tasks
   * running later on the main thread.
   */
  private HashMap methodIds = LibraryUtil.getMethodIndexMap(this);

  /**
   * Tries the names in a fixed chain and runs only the first match. An index that matches none
   * falls through and returns null. Argument checks throw LuaError 11001. The cast of args[0] to
   * MapWidget is unchecked, so a wrong first argument raises ClassCastException instead.
   */
  final Object[] dispatchCall(int methodIndex, Object[] args)
  {
    Object[] result = null;
    if (methodIndex == ((Integer)this.methodIds.get("navigateTo")).intValue())
    {
      // navigateTo needs exactly three arguments: the widget, an index and a flag.
      if ((args == null) || (args.length != 3))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method", 11001);
      // The converted value is cast to Double and truncated by intValue, so 2.9 becomes index 2.
      // Type code 0 yields the Boolean flag.
      int index = ((Double)LibraryUtil.convertArgument(args[1], 1)).intValue();
      boolean flag = ((Boolean)LibraryUtil.convertArgument(args[2], 0)).booleanValue();
      ((MapWidget)args[0]).navigateTo(index, flag);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("navigateToLocation")).intValue())
    {
      // Needs exactly four arguments: the widget, a location table and two flags converted as in
      // navigateTo.
      if ((args == null) || (args.length != 4))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method", 11001);
      boolean firstFlag = ((Boolean)LibraryUtil.convertArgument(args[2], 0)).booleanValue();
      boolean secondFlag = ((Boolean)LibraryUtil.convertArgument(args[3], 0)).booleanValue();
      ((MapWidget)args[0]).navigateToLocation((LuaTable)args[1], firstFlag, secondFlag);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("addPolyline")).intValue())
    {
      if ((args == null) || (args.length != 2))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method", 11001);
      ((MapWidget)args[0]).addPolyline((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("removePolyline")).intValue())
    {
      // The id is cast straight to String, so a non-string id throws ClassCastException rather
      // than LuaError.
      if ((args == null) || (args.length != 2))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method", 11001);
      ((MapWidget)args[0]).removePolyline((String)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("dismissCallout")).intValue())
    {
      // Only the widget is required. When exactly two arguments arrive, the second is the callout
      // location. With one argument, or three or more, null is passed instead.
      if ((args == null) || (args.length <= 0))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method", 11001);
      ((MapWidget)args[0]).dismissCallout(args.length == 2 ? (LuaTable)args[1] : null);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("getBounds")).intValue())
    {
      // Any count of one or more is accepted, and extra arguments are ignored.
      if ((args == null) || (args.length <= 0))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget getBounds() method", 11001);
      // The only branch that sets a result. It reaches the script because execute runs getBounds
      // synchronously.
      result = new Object[] { ((MapWidget)args[0]).getBounds() };
    }
    else if (methodIndex == ((Integer)this.methodIds.get("clear")).intValue())
    {
      // clear takes the widget alone, and any extra argument is rejected.
      if ((args == null) || (args.length != 1))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget clear() method", 11001);
      ((MapWidget)args[0]).clear();
    }
    else if (methodIndex == ((Integer)this.methodIds.get("addPolygon")).intValue())
    {
      // The add methods require a LuaTable as the second argument. Arguments beyond it are
      // ignored.
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method", 11001);
      ((MapWidget)args[0]).addPolygon((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("removePolygon")).intValue())
    {
      // A missing or nil id is rejected, but any other value is accepted and passed in its
      // toString form.
      if ((args == null) || (args.length <= 1) || (args[1] == null) || (args[1] == LuaNil.nil))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method", 11001);
      ((MapWidget)args[0]).removePolygon(args[1].toString());
    }
    else if (methodIndex == ((Integer)this.methodIds.get("addCircle")).intValue())
    {
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addCircle() method", 11001);
      ((MapWidget)args[0]).addCircle((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("removeCircle")).intValue())
    {
      // Uses the same id rule as removePolygon.
      if ((args == null) || (args.length <= 1) || (args[1] == null) || (args[1] == LuaNil.nil))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method", 11001);
      ((MapWidget)args[0]).removeCircle(args[1].toString());
    }
    else if (methodIndex == ((Integer)this.methodIds.get("addPin")).intValue())
    {
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPin() method", 11001);
      ((MapWidget)args[0]).addPin((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("addPins")).intValue())
    {
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPins() method", 11001);
      ((MapWidget)args[0]).addPins((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("removePin")).intValue())
    {
      // Unlike polygons and circles, pins are removed by table rather than by an id string.
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePin() method", 11001);
      ((MapWidget)args[0]).removePin((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("removePins")).intValue())
    {
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePins() method", 11001);
      ((MapWidget)args[0]).removePins((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("updatePin")).intValue())
    {
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePin() method", 11001);
      ((MapWidget)args[0]).updatePin((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("updatePins")).intValue())
    {
      if ((args == null) || (args.length <= 1) || (!(args[1] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePins() method", 11001);
      ((MapWidget)args[0]).updatePins((LuaTable)args[1]);
    }
    else if (methodIndex == ((Integer)this.methodIds.get("setCalloutVisibility")).intValue())
    {
      // The flag must already be a Java Boolean, with no convertArgument step as in navigateTo.
      // The third argument must be a table.
      if ((args == null) || (args.length <= 2) || (!(args[1] instanceof Boolean)) || (!(args[2] instanceof LuaTable)))
        throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method", 11001);
      ((MapWidget)args[0]).setCalloutVisibility((Boolean)args[1], (LuaTable)args[2]);
    }
    // Null for every branch except getBounds.
    return result;
  }

  // getBounds and setCalloutVisibility run synchronously; all other calls are posted to the main thread
  public final Object[] execute(int methodIndex, Object[] args)
  {
    // Argument errors from these two calls reach the script caller directly. Errors from posted
    // calls are thrown later inside the task on the main thread.
    if ((methodIndex == ((Integer)this.methodIds.get("getBounds")).intValue()) || (methodIndex == ((Integer)this.methodIds.get("setCalloutVisibility")).intValue()))
      return dispatchCall(methodIndex, args);
    // The args array is handed to the task by reference and read only when the main thread runs
    // it.
    KonyMain.postOnMainThread(new MapViewTask(this, methodIndex, args));
    // Posted calls return null before the widget method has run.
    return null;
  }

  public final String[] getMethods()
  {
    return methodNames;
  }

  public final String getNameSpace()
  {
    return "kony.ui.Map";
  }
}
