/*
 * Carries one map-view call to the main thread. run replays the stored library, index and
 * arguments through dispatchCall and discards any result.
 */
package com.solvavo.js.api;

final class MapViewTask
  implements Runnable
{
  private Object[] args;
  private MapViewLibrary mapView;
  private int methodId;

  MapViewTask(MapViewLibrary mapView, int methodId, Object[] args)
  {
    this.mapView = mapView;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run()
  {
    this.mapView.dispatchCall(this.methodId, this.args);
  }
}
