/*
 * Binds four kony.map calls to static MapUtils helpers selected by index. searchRoutes returns
 * nothing, while the other three wrap their single value in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import animation.MapUtils;

public final class MapLibrary
  implements Library
{
  private static String[] methodNames = { "searchRoutes", "containsLocation", "decode", "distanceBetween" };

  public final Object[] execute(int methodIndex, Object[] args)
  {
    switch (methodIndex)
    {
    default:
      return null;
    case 0:
      MapUtils.searchRoutes(args);
      return null;
    case 1:
      return new Object[] { MapUtils.containsLocation(args) };
    case 2:
      return new Object[] { MapUtils.decode(args) };
    // Index 3 falls out of the switch to the distanceBetween return below. Unknown indices have
    // already returned null through default.
    case 3:
    }
    return new Object[] { MapUtils.distanceBetween(args) };
  }

  public final String[] getMethods()
  {
    return methodNames;
  }

  public final String getNameSpace()
  {
    return "kony.map";
  }
}
