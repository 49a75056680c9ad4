/*
 * Provides the single getContainerView call, which returns the array produced by the
 * NativeContainerWidget given as the first argument. Any other index returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.NativeContainerWidget;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import animation.LibraryUtil;

public final class NativeContainerLibrary
  implements Library
{
  private static String[] methodNames = { "getContainerView" };
  private HashMap methodIds = LibraryUtil.getMethodIndexMap(this);

  public final Object[] execute(int methodIndex, Object[] args)
  {
    Object[] result = null;
    // Arguments are not checked. A null, empty or wrongly typed args array throws a Java exception
    // rather than a LuaError.
    if (methodIndex == ((Integer)this.methodIds.get("getContainerView")).intValue())
      result = ((NativeContainerWidget)args[0]).getContainerView();
    return result;
  }

  public final String[] getMethods()
  {
    return methodNames;
  }

  public final String getNameSpace()
  {
    return "kony.ui.NativeContainer";
  }
}
