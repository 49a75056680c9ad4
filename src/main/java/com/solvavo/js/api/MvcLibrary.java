/*
 * Exposes showForm and destroyForm by forwarding the caller's arguments unchanged to the form
 * library's show and destroy methods, whose indices are looked up by name.
 */
package com.solvavo.js.api;

import com.solvavo.api.FormLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import animation.LibraryUtil;

public final class MvcLibrary
  implements Library
{
  /**
   * These are static but assigned in the constructor, so each new instance replaces them. execute
   * therefore needs an instance to have been built first.
   */
  private static Library delegate;
  private static HashMap delegateIds;
  private static String[] methodNames = { "showForm", "destroyForm" };

  public MvcLibrary()
  {
    delegate = FormLibrary.getInstance();
    delegateIds = LibraryUtil.getMethodIndexMap(delegate);
  }

  // Forwards showForm/destroyForm to the form library's show/destroy methods
  public final Object[] execute(int methodIndex, Object[] args)
  {
    switch (methodIndex)
    {
    default:
      return null;
    case 0:
      return delegate.execute(((Integer)delegateIds.get("show")).intValue(), args);
    // Index 1 falls out of the switch into the destroy call below.
    case 1:
    }
    return delegate.execute(((Integer)delegateIds.get("destroy")).intValue(), args);
  }

  public final String[] getMethods()
  {
    return methodNames;
  }

  public final String getNameSpace()
  {
    return "_kony.mvc";
  }
}
