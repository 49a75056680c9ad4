/*
 * Routes four local-notification script calls to static LocalNotificationManager methods, chosen
 * by index into the name array. Only setCallbacks reports a status, and only getNotifications
 * supplies a result.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.LuaError;

public final class LocalNotificationsLibrary
  implements Library
{
  private static String[] methodNames = { "create", "cancel", "setCallbacks", "getNotifications" };

  public final Object[] execute(int methodIndex, Object[] args)
  {
    Object[] result = null;
    // Stays 0 for every case but setCallbacks, so the status checks below can only fire after that
    // call.
    int status = 0;
    switch (methodIndex)
    {
    case 0:
      LocalNotificationManager.create(args);
      break;
    case 1:
      LocalNotificationManager.cancel(args);
      break;
    case 2:
      status = LocalNotificationManager.setCallbacks(args);
      break;
    case 3:
      result = LocalNotificationManager.getNotifications();
      break;
    default:
      break;
    }
    // Status 1400 becomes script error 101 and 1401 becomes 102. Any other status returns the
    // result, which is null here.
    if (status == 1400)
      throw new LuaError("Invalid number of arguments for kony.localnotifications API's", 101);
    if (status == 1401)
      throw new LuaError("Illegal arguments for kony.push API's", 102);
    return result;
  }

  public final String[] getMethods()
  {
    return methodNames;
  }

  public final String getNameSpace()
  {
    return "kony.localnotifications";
  }
}
