package com.wellato.binarydatamanager.misc;

public class KonySyncLog {


  /**
   * This function logs the message to the console.
   * 
   * @param message
   */
  public static void log(String message) {
    // Any exception from printing is swallowed, so logging never breaks the caller.
    try {
      System.out.println(message);
    } catch (Exception e) {
    }
  }

}
