package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.constant.BinaryConstants;
import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.misc.KonySyncLog;
import com.wellato.binarydatamanager.util.FileHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Listens to NetworkTask events and writes the chunks to a file on a separate thread. The queue
 * lets the event callback return without waiting on disk writes.
 */
public class DataPersistentTask extends Task {

  String blobId;
  String filePath;
  FileHandler fileHandler;
  /**
   * Unbounded, so offer never blocks or rejects a chunk inside the synchronized callback.
   */
  BlockingQueue<Chunk> queue = new LinkedBlockingQueue<Chunk>();
  DataPersisterThread dataPersisterThread;
  private int totalBytesDownloaded;
  int totalFileSize = 0;

  public DataPersistentTask(String name) {
    super(name);
  }

  @Override
  public void execute() {

    unpackInputContext();

  }

  /**
   * Retrieve from InputContext and store the values in the objects for the later stages. The values
   * retrieved from the inputContext should NOT be null. Validation should be done in the calling
   * API itself before kicking off the downloader task.
   */
  private void unpackInputContext() {
    KonySyncLog.log("[DataPersistentTask - unpackInputContext] Unpacking the input context..");
    Map icMap = new HashMap(inputContext);
    blobId = (String) icMap.get("BlobID");
    filePath = (String) icMap.get("FilePath");
    this.fileHandler = new FileHandler(filePath);
    // The writer thread starts here, after its file handler exists, and blocks on the queue until
    // the first chunk or the end marker arrives.
    dataPersisterThread = new DataPersisterThread();
    dataPersisterThread.start();
  }


  private Chunk getEmptyChunk(){
    // The buffer must have length zero, because isInputAvailable treats only that as the end of
    // the stream.
    return new Chunk(BinaryConstants.EMPTY_BUFFER, 0, 0);
  }

  /**
   * Callback method called by the parent task to notify dataPersistent task about any
   * updates/changes. As part of download task, DataPersistent task will receive an event when a new
   * chunk is available (or) if Network task was moved into Paused/Stopped state.
   * 
   * @param event
   */
  @Override
  public synchronized void taskEventReceived(TaskEvent event) {

    if (event == null) {
      return;
    }

    Task eventSourceTask = event.getEventSourceTask();

    // Only NetworkTask events are handled. Events from any other source are ignored.
    if (!(eventSourceTask instanceof NetworkTask)) {
      return;
    }

    // A Started to Started transition carries a new chunk in the output context rather than a
    // state change.
    if (isContextChangedEvent(event)) {
      // Logic for treating context changed events.
      Chunk chunk = (Chunk) eventSourceTask.getOutputContext().get("DataChunk");
      queue.offer(chunk);
      // Sums the buffer lengths as an int. This value becomes TotalBytesDownloaded in the output
      // context.
      totalBytesDownloaded += chunk.getChunkBuffer().length;

      KonySyncLog.log(
          "[DataPersistentTask - taskEventReceived] Added chunk with offset " + chunk.getOffset()
              + " to the queue..");

      // The cast unboxes an Integer, so a missing or non-Integer value throws here.
      totalFileSize = (int) eventSourceTask.getOutputContext().get("TotalFileSize");
      boolean isDownloadComplete = false;
      if (eventSourceTask.getOutputContext().containsKey("IsDownloadComplete")) {
        isDownloadComplete = (boolean) eventSourceTask.getOutputContext().get("IsDownloadComplete");
      }
      /**
       * When a download completes, DataPersistent task should end itself. Till then, it should keep
       * waiting for queue to fill.
       * Queue will be filled when -
       *     a. New data is available (Network task returns a chunk)
       *     b. Network task reaches paused/Errored/ended state.
       * A completed file gets its end marker from b., the network task's Ended state, so that
       * DownloadTask, which reads the network task's state when this task ends, finds it Ended.
       */

      if ((totalFileSize == chunk.getEndByte()) || isDownloadComplete) {
        KonySyncLog.log(
            "[DataPersistentTask - taskEventReceived] Total file size is downloaded or recevied downloadComplete flag.");
      }
    } else {
      // Logic for treating state changed events.
      KonySyncLog.log("[DataPersistentTask - taskEventReceived] state received from network task "
          + event.getCurrentTaskState());

      // Every terminal or paused network state queues the end marker. Without it the writer thread
      // would block on take() forever.
      switch (eventSourceTask.getState()) {
        case Paused:
            queue.offer(getEmptyChunk());
            break;
        case Ended:
            queue.offer(getEmptyChunk());
            break;
        case Errored:
            // The network task's error context is copied into this task's, so it travels with the
            // dpTask. It is copied before the end marker, which lets the writer end this task.
            this.errorContext.putAll(event.getErrorContext());
            queue.offer(getEmptyChunk());
            break;
        case Cancelled:
          // Pending chunks are dropped so nothing more is written. Cancelled is set before the end
          // marker is queued, so endTask skips Ended and the writer deletes the file.
          queue.clear();
          setState(TaskState.Cancelled);
          queue.offer(getEmptyChunk());
          break;
        default:
          break;
      }
    }
  }

  private boolean isContextChangedEvent(TaskEvent event) {
    // Only an unchanged Started state counts as a data event. Any real transition is treated as a
    // state change.
    return event.getPreviousTaskState() == TaskState.Started
        && event.getCurrentTaskState() == TaskState.Started;
  }

  private TaskState getTaskState() {
    return getState();
  }

  /**
   * If this method returns false, then data persistent task should end itself. This function checks
   * for the length of byte array. If the chunk, containing empty byte array is NOT added, then it
   * will be stuck forever. Hence adding an empty chunk to mark the end of the stream after we
   * encounter any exception.
   *
   * @param chunk
   * @return
   */
  private boolean isInputAvailable(Chunk chunk) {
    return chunk.getChunkBuffer().length != 0;
  }

  /**
   * End the data persistence task.
   */
  private void endTask() {

    KonySyncLog.log(
        "[DataPersistentTask - endTask] Input is no longer available.. Ending dataPersistentTask for blobId "
            + blobId);

      // Task already errored or was cancelled. Need not end it again!
      if ((getTaskState() == TaskState.Errored) || (getTaskState() == TaskState.Cancelled)) {
        // An Errored or Cancelled state is left as it is, never overwritten with Ended.
        KonySyncLog.log(
            "[DataPersistentTask - endTask] received Errored task state. Need not End it again! "
                + blobId);
      } else {
        // Filled before Ended is set, because DownloadTask copies this output context when it sees
        // the Ended event.
        outputContext.put("filePath", filePath);
        outputContext.put("BlobID", blobId);
        outputContext.put("TotalBytesDownloaded", totalBytesDownloaded);
        setState(TaskState.Ended);
      }

  }

  private void clearFileContents() {

    try {
      fileHandler.deleteFile();
      outputContext.put("BlobID", blobId);
      // Even a cancelled download ends this task as Ended. DownloadTask then reads the network
      // task's Cancelled state to report the outcome.
      setState(TaskState.Ended);
    } catch (IOException e) {
      final BinaryDataException exception =
          new BinaryDataException(BinaryErrorConstants.CODE_FILE_OPERATION_FAILED,
              String.format("%s due to %s", BinaryErrorConstants.MSG_FILE_OPERATION_FAILED,
                  e.getMessage()),
              e, blobId);
      raiseError(exception);
    }
  }

  /**
   * Thread to drain data from the queue and write it to the file till the moment. It will consume
   * data from the queue till any one of the following conditions are met -
   * 1. Encountered chunk having zero-sized byte array.
   * 2. Predicted chunk will not be added to the queue. (Encountered bad scenario!)
   *    e.g., network task reaches errored event and dpTask does not end itself.
   */
  private class DataPersisterThread extends Thread {

    @Override
    public void run() {
      try {
        while (true) {
          // Blocks until a chunk arrives. Only the end marker, a write failure or an interrupt
          // leaves the loop.
          Chunk chunk = queue.take();
          /**
           * There might be a scenario that chunk dpTask is waiting for will not be available at
           * all. Therefore, we are ending the download, when any empty byte array is received from
           * the queue.
           */
          if (!isInputAvailable(chunk)) {
            KonySyncLog.log(
                "[DataPersisterThread run] isInputAvailable encountered empty chunk! End the download for "
                    + blobId);
            /**
             * Normally, we will end the task after writing the data till now. If task is in
             * Cancelled state, then we are clearing the file, as cancel'ed data has to be cleared
             * off finally.
             */
            endTask();
            // endTask leaves a Cancelled state untouched, so the partial file is deleted here.
            if (getTaskState() == TaskState.Cancelled){
              clearFileContents();
            }
            return;
          }
          // Chunks are written strictly in the order they were queued.
          fileHandler.setDataToBeWritten(chunk);
          try {
            fileHandler.writeToTheFile();
          } catch (IOException e) {
            final BinaryDataException exception =
                new BinaryDataException(BinaryErrorConstants.CODE_FILE_OPERATION_FAILED,
                    String.format("%s due to %s", BinaryErrorConstants.MSG_FILE_OPERATION_FAILED,
                        e.getMessage()),
                    e,
                    blobId);

            raiseError(exception);
            // Stops consuming after the error. Any chunks still queued are never written.
            return;
          }
        }
      } catch (InterruptedException e) {
        final BinaryDataException exception =
            new BinaryDataException(
                BinaryErrorConstants.CODE_DOWNLOAD_OPERATION_INTERRUPTED,
                String.format("%s due to %s",
                    BinaryErrorConstants.MSG_DOWNLOAD_OPERATION_INTERRUPTED, e.getMessage()),
                e, blobId);
        raiseError(exception);
      }

    }
  }
}
