package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.KonySyncLog;

/**
 * Runs a NetworkTask and a DataPersistentTask as one operation. The outcome is decided when the
 * dpTask ends, using the network task's state at that moment.
 */
public class DownloadTask extends Task {

  String networkTaskName;
  String dpTaskName;
  private NetworkTask networkTask;
  private DataPersistentTask dpTask;

  public DownloadTask(String name) {
    super(name);

    networkTaskName = String.format("%s_%s", name, "networkTask");
    // Names are derived from this task's name, e.g. "dl1" gives "dl1_networkTask" and
    // "dl1_dataPersistentTask". taskEventReceived recognises the dpTask by this name, ignoring
    // case.
    dpTaskName = String.format("%s_%s", name, "dataPersistentTask");
    networkTask = new NetworkTask(networkTaskName);
    dpTask = new DataPersistentTask(dpTaskName);

    try {
      addSubTask(dpTask);
      addSubTask(networkTask);
      KonySyncLog.log(
          "[DownloadTask] -> Added networkTask and dataPersistentTasks to the DownloadTask");
    } catch (TaskAlreadyStartedException | TooManySubTasksException
        | CyclicParentChildHierarchyException | InvalidSubtaskException e) {
      e.printStackTrace();
      final BinaryDataException exception =
          new BinaryDataException(BinaryErrorConstants.CODE_TASK_ALREADY_STARTED_EXCEPTION,
              BinaryErrorConstants.MSG_TASK_ALREADY_STARTED_EXCEPTION, e, null);
      // Any of the four failures is reported under the task-already-started code.
      raiseError(exception);
    }
  }

  /**
   * Kick off the download task. When execute is called, it will fire a networkTask for downloading
   * data and dpTask for writing the data into the file.
   */
  @Override
  public void execute() {

    // The dpTask subscribes to the network task before super.execute() runs, so the subscription
    // is in place when the subtasks start.
    setUpListeners();
    KonySyncLog.log("[DownloadTask execute] - Firing off the Download task.. ");
    super.execute();
  }

  /**
   * Pause the download. As download involves multiple subtasks, the Download should be considered
   * as one atomic operation.
   *
   * This step would just send off the pause command to the network task to change its state.
   * The download task is moved to paused state once dpTask ends and the networkTask is found
   * paused.
   */
  @Override
  public void pause() {
    KonySyncLog.log("[DownloadTask pause] - Pausing the Download task.. ");
    // Only the network task is paused here. This task becomes Paused later, once the dpTask ends
    // while the network task is Paused.
    networkTask.pause();
  }

  /**
   * Stop/Cancel the current download task. dataPersister thread will clear the already downloaded
   * file, whereas the networkTask will simply stop downloading the file.
   */
  @Override
  public void stop() {
    KonySyncLog.log("[DownloadTask stop] - Stopping the Download task.. ");
    // Only the network task is stopped. Its Cancelled state makes the dpTask drop queued chunks
    // and delete the file.
    networkTask.stop();
  }

  /**
   * Sets up listeners in the download task. Callbacks are received in the taskEventReceived method
   * of this class.
   */
  private void setUpListeners() {
    KonySyncLog
        .log(
            "[DownloadTask setUpListeners] -> Registering DataPersistentTask as listener to NetworkTask..");
    networkTask.subscribeForTaskUpdates(dpTask);

  }

  /**
   * networkTask will add the chunk to the output context, hence Download Task is not listening for
   * these events. It will listen for any failure events received from the dpTask. When dpTask
   * receives empty byte chunk due to closure of stream from previous tasks or when we are resuming
   * to the middle of the stream.
   *
   * @param event
   */
  @Override
  public synchronized void taskEventReceived(TaskEvent event) {

    if (event == null) {
      return;
    }

    Task eventSourceTask = event.getEventSourceTask();


    // Only events from the dpTask are acted on. Network events reach the dpTask directly.
    if (eventSourceTask.getName().equalsIgnoreCase(dpTaskName)) {
      if (event.getCurrentTaskState() == TaskState.Errored) {
        /**
         * Handle the error scenario. Errors arising in the dpTask will come over here.
         */
        KonySyncLog
            .log("[DownloadTask taskEventReceived] DataPersistentTask got errored " + eventSourceTask);
        KonySyncLog
            .log("[DownloadTask taskEventReceived] Error context is " + event.getErrorContext());

        handleTaskError(eventSourceTask);

      } else if (event.getCurrentTaskState() == TaskState.Ended) {
        /**
         * Once dpTask (acting on the behalf of download task here) reaches ended state, this method
         * will receive a callback.
         */
        outputContext.putAll(event.getOutputContext());
        KonySyncLog
            .log("[DownloadTask taskEventReceived] DataPersistentTask got ended " + eventSourceTask);

        KonySyncLog.log(
            "[DownloadTask taskEventReceived] Received " + networkTask.getState()
                + " state for networktask !!");

        // The dpTask ending does not by itself mean success. The network task's current state
        // chooses Paused, Ended, Errored or Cancelled.
        handleDownloadTaskEndedEvent(event);
      }
    }
  }

  private void handleDownloadTaskEndedEvent(TaskEvent event) {
    Task eventSourceTask = event.getEventSourceTask();
    switch (networkTask.getState()) {
      case Paused:
        setState(TaskState.Paused);
        break;
      case Ended:
        KonySyncLog.log("[DownloadTask taskEventRecevied] Download Task completed.." + event.getOutputContext());
        setState(TaskState.Ended);
        break;
      case Errored:
        KonySyncLog
            .log("[DownloadTask taskEventReceived] Error context is " + event.getErrorContext());
        // The dpTask is passed as the error source. It holds the network task's error context,
        // copied when the error was received.
        handleTaskError(eventSourceTask);
        break;
      case Cancelled:
        setState(TaskState.Cancelled);
        break;
      default:
        // Any other network state, such as Started, leaves this task's state unchanged.
        break;
    }
  }

  public void scheduleTaskToStart() {
    // Resets the state to NotStarted.
    setState(TaskState.NotStarted);
  }
}
