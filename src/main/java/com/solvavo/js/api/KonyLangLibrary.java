/*
 * Exposes a two-method script namespace that sets and reads back the uncaught exception handler
 * held by KonyMain. execute picks the operation by its position in the method name array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class KonyLangLibrary
  implements Library
{
  private static String[] methodNames = { "setUncaughtExceptionHandler", "getUncaughtExceptionHandler" };

  public final Object[] execute(int methodIndex, Object[] args)
  {
    switch (methodIndex)
    {
    case 0:
      // With no arguments the call does nothing, so any handler already set stays in place.
      if ((args != null) && (args.length > 0))
      {
        // A nil argument clears the handler; anything other than a function is ignored
        if ((args[0] == null) || (args[0] == LuaNil.nil))
          KonyMain.setUncaughtExceptionHandler((Function)null);
        else if ((args[0] instanceof Function))
          KonyMain.setUncaughtExceptionHandler((Function)args[0]);
      }
      break;
    case 1:
    {
      Function handler = KonyMain.getUncaughtExceptionHandler();
      // When no handler is set, the result is null rather than an array holding nil.
      if (handler != null)
        return new Object[] { handler };
      break;
    }
    default:
      break;
    }
    return null;
  }

  public final String[] getMethods()
  {
    return methodNames;
  }

  public final String getNameSpace()
  {
    return "kony.lang";
  }
}
