/*
 * Keeps one shared set of binary download tasks, keyed by blob id, and moves them through three
 * queues: scheduled, in progress and finished. createTask registers or refreshes a task on a
 * background thread. startDownload or resumeDownload schedules it, and checkAndStartExecution
 * starts it once the in-progress queue has room. Tasks report back through taskEventReceived,
 * which records the outcome in the binary metadata, answers the handler stored for that blob id
 * and frees the slot for the next waiting task. The queues and maps are touched under the instance
 * lock, and setContext must be called before any operation that reaches storage.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.constant.BinaryConstants;
import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.KonySyncLog;
import com.wellato.binarydatamanager.task.DownloadTask;
import com.wellato.binarydatamanager.util.FileHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Manages all the Binary file download operations invoked by sync client.
 */
public class BinaryDataManager implements ITaskListener {

	/**
	 * The single shared instance, created lazily by getInstance.
	 */
	private static BinaryDataManager binaryDataManager = null;

	/**
	 * Android context passed to every DownloadTaskUtil call and used for the package name in the
	 * storage path; it stays null until setContext runs.
	 */
	private Context context;

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two managers.
	 */
	public static synchronized BinaryDataManager getInstance() {
		if (binaryDataManager == null) {
			binaryDataManager = new BinaryDataManager();
		}
		return binaryDataManager;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Tasks waiting for a free download slot. New tasks go in at the front and
	 * startNextDownloadTask takes from the back, so the oldest waiting task is started first.
	 */
	private LinkedList<DownloadTask> scheduledQueue;
	/**
	 * Running tasks; checkAndStartExecution only adds to it while its size is below
	 * BinaryConstants.MAX_PARALLEL_DOWNLOADS.
	 */
	private LinkedList<DownloadTask> inProgressQueue;
	/**
	 * Ended or errored tasks, added by moveTaskToFinishedQueue.
	 */
	private LinkedList<DownloadTask> finishedQueue;
	/**
	 * Every registered task keyed by blob id, so createTask can reuse an existing task and start,
	 * pause and stop can look it up.
	 */
	private HashMap<String, DownloadTask> tasks;
	/**
	 * Handlers from startDownload and resumeDownload, read and removed by postProcess when the
	 * task ends or errors.
	 */
	private HashMap<String, BinaryDataHandler> downloadCompleteHandlers;
	/**
	 * Handlers from pauseDownload, read and removed by handlePauseEvent.
	 */
	private HashMap<String, BinaryDataHandler> downloadPauseHandlers;
	/**
	 * Handlers from stopDownload, read and removed by handleStopEvent.
	 */
	private HashMap<String, BinaryDataHandler> downloadCancelHandlers;

	/**
	 * Private constructor; use getInstance().
	 */
	private BinaryDataManager() {
		scheduledQueue = new LinkedList<DownloadTask>();
		inProgressQueue = new LinkedList<DownloadTask>();
		finishedQueue = new LinkedList<DownloadTask>();
		tasks = new HashMap<String, DownloadTask>();
		downloadCompleteHandlers = new HashMap<String, BinaryDataHandler>();
		downloadPauseHandlers = new HashMap<String, BinaryDataHandler>();
		downloadCancelHandlers = new HashMap<String, BinaryDataHandler>();
	}

	/**
	 * Clean up the resources held by BinaryDataManager
	 */
	public synchronized void clearBinaryDataManagerState() {
		// Synchronized, so task events wait until the maps and queues have all been emptied.
		KonySyncLog.log("[BinaryDataManager clearBinaryDataManagerState] clearing tasks map ");
		clearTasksMap();
		KonySyncLog
				.log("[BinaryDataManager clearBinaryDataManagerState] clearing scheduled queue ");
		clearScheduledQueue();
		KonySyncLog
				.log("[BinaryDataManager clearBinaryDataManagerState] clearing in progress queue ");
		clearInProgressQueue();
		KonySyncLog
				.log("[BinaryDataManager clearBinaryDataManagerState] clearing finished queue ");
		clearFinishedQueue();
	}

	private void clearTasksMap() {
		if (tasks != null) {
			tasks.clear();
		}
	}

	private void clearScheduledQueue() {
		if (scheduledQueue != null) {
			scheduledQueue.clear();
		}
	}

	private void clearInProgressQueue() {
		KonySyncLog
				.log("[BinaryDataManager clearInProgressQueue] cancelling all inProgressQueue tasks");
		// Each running task is unsubscribed before it is stopped, so this manager stops listening
		// before the stop takes effect.
		for (DownloadTask task : inProgressQueue) {
			task.unsubscribeForTaskUpdates(this);
			task.stop();
		}
		if (inProgressQueue != null) {
			inProgressQueue.clear();
		}
	}

	private void clearFinishedQueue() {
		if (finishedQueue != null) {
			finishedQueue.clear();
		}
	}

	/**
	 * Creates a Binary DownloadTask for the specified Binary record.
	 */
	public void createTask(final String dbname, final String tableName,
			final String binaryColumnName,
			final HashMap<String, String> pkTable,
			final HashMap<String, Object> downloadConfig, final BinaryDataHandler handler) {
		// The work runs on its own thread, so the handler is answered on that thread, not the
		// caller's; a null handler is skipped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Returns the blob id for the record, or null when no such record exists; null
					// becomes the record-does-not-exist error.
					String blobId = DownloadTaskUtil
							.checkAndCreateDownloadTask(context, dbname,
									tableName, binaryColumnName, pkTable);
					if (blobId == null) {
						throw new BinaryDataException(
								BinaryErrorConstants.CODE_BINARY_RECORD_DOES_NOT_EXIST,
								String.format(
										"%s - %s",
										BinaryErrorConstants.MSG_BINARY_RECORD_DOES_NOT_EXIST,
										pkTable), null);
					}

					// The maps are shared with the other calls and the task events, which hold the
					// manager's lock.
					synchronized (BinaryDataManager.this) {
						DownloadTask task = null;
						// An existing task that is not Started is reused, and the new config is
						// merged over its old input context.
						if (tasks.containsKey(blobId)) {
							KonySyncLog.log("Task for blobId " + blobId
									+ " already exists..");
							task = tasks.get(blobId);
							if (task.getState() == TaskState.Started) {
								KonySyncLog
										.log("[BinaryDataManager createTask] Task State is "
												+ task.getState()
												+ " Returning!! for blobId "
												+ blobId);
								throw new BinaryDataException(
										BinaryErrorConstants.CODE_TASK_ALREADY_STARTED_EXCEPTION,
										BinaryErrorConstants.MSG_TASK_ALREADY_STARTED_EXCEPTION,
										blobId);
							}
						} else {
							KonySyncLog.log("creating download task for blobid "
									+ blobId);
							task = new DownloadTask(blobId);
						}

						// setDownloadConfig adds the record keys and the file path to the caller's
						// own downloadConfig map, which putAll then copies into the task; later
						// calls read these keys back from the input context.
						setDownloadConfig(downloadConfig, dbname, tableName,
								binaryColumnName, pkTable, blobId);

						task.getInputContext().putAll(downloadConfig);
						tasks.put(blobId, task);
					}

					// Called after the lock is released, so handler code runs without holding the
					// manager's lock.
					invokeCreateTaskHandler(handler, blobId, true, null);
				} catch (BinaryDataException e) {
					HashMap<String, Object> errorContext = getErrorContextFromException(e);
					invokeCreateTaskHandler(handler, null, false, errorContext);
				}
			}
		}).start();
	}

	/**
	 * Writes six keys that the start, stop and event code read back from the task's input context;
	 * building FilePath also creates the blob directory if needed.
	 */
	private void setDownloadConfig(HashMap<String, Object> downloadConfig,
			String dbname, String tableName, String binaryColumnName,
			HashMap<String, String> pkTable, String blobId)
			throws BinaryDataException {

		downloadConfig.put("BlobID", blobId);
		downloadConfig.put("SourceDB", dbname);
		downloadConfig.put("TableName", tableName);
		downloadConfig.put("BinaryColumn", binaryColumnName);
		downloadConfig.put("PrimaryKeyTable", pkTable);
		// getFilePath throws on a null blob id, but createTask has already rejected null, so here
		// it only builds the path.
		downloadConfig.put("FilePath", getFilePath(blobId));
	}

	/**
	 * Get the File path for a Binary record.
	 */
	public void getBinaryDataFilePath(final String databaseName,
			final String tableName, final String binaryColumnName,
			final HashMap<String, String> primaryKeyTable,
			final BinaryDataHandler binaryDataHandler) {
		// The handler is called without a null check, so callers must pass one; it is answered on
		// this background thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					KonySyncLog
							.log(String.format(
									"[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s",
									databaseName, tableName, binaryColumnName,
									primaryKeyTable));
					String filePath = DownloadTaskUtil.getFilePathForBinary(
							context, databaseName, tableName, binaryColumnName,
							primaryKeyTable);
					KonySyncLog
							.log("[BinaryDataManager getBinaryDataFilePath] filePath from DownloadTaskUtil is "
									+ filePath);
					binaryDataHandler.onFilePathReceived(true, filePath, null);
				} catch (Throwable e) {
					// Any other failure, such as an unreadable reference, is reported as an invalid state.
					BinaryDataException binaryException = e instanceof BinaryDataException ? (BinaryDataException) e
							: new BinaryDataException(BinaryErrorConstants.CODE_INVALID_STATE_FOR_BINARY_OPERATION,
									BinaryErrorConstants.MSG_INVALID_STATE_FOR_BINARY_OPERATION + e, e, null);
					KonySyncLog
							.log("[BinaryDataManager getBinaryDataFilePath] caught exception  "
									+ e);
					HashMap<String, Object> errorContext = getErrorContextFromException(binaryException);
					KonySyncLog
							.log("[BinaryDataManager getBinaryDataFilePath] errorContext received "
									+ errorContext);
					binaryDataHandler.onFilePathReceived(false, null,
							errorContext);
				}
			}
		}).start();
	}

	
	/**
	 * Delete the Binary file associated with a Binary record.
	 */
	public void deleteBinaryObject(final String databaseName,
			final String tableName, final String binaryColumnName,
			final HashMap<String, String> primaryKeyTable,
			final HashMap<String, Object> options,
			final BinaryDataHandler binaryDataHandler) {
		// Runs on a background thread and answers the handler there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					KonySyncLog
							.log(String.format(
									"[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s",
									databaseName, tableName, binaryColumnName,
									primaryKeyTable));
					HashMap<String, Object> successContext = DownloadTaskUtil
							.checkAndDeleteBinaryObject(context, databaseName,
									tableName, binaryColumnName,
									primaryKeyTable, options);

					// An empty success map produces no callback at all; only a non-empty one is
					// reported as success.
					if (successContext.size() > 0)
						binaryDataHandler.onBinaryDeleteComplete(true,
								successContext, null);

				} catch (BinaryDataException e) {
					KonySyncLog
							.log("[BinaryDataManager getBinaryDataFilePath] caught exception  "
									+ e);
					HashMap<String, Object> errorContext = getErrorContextFromException(e);
					KonySyncLog
							.log("[BinaryDataManager getBinaryDataFilePath] errorContext received "
									+ errorContext);
					binaryDataHandler.onBinaryDeleteComplete(false, null,
							errorContext);
				}
			}
		}).start();
	}

	/**
	 * Builds the app-private blobs directory path from the package name, with a trailing slash,
	 * and creates the directory on first use. For package com.example.app this gives
	 * /data/data/com.example.app/blobs/.
	 */
	private String getDirectoryPath() {
		String dirPath = String
				.format("/data/data/%s/blobs/", context.getPackageName());

		KonySyncLog
				.log("[BinaryDataManager] Directory path for storing binaries "
						+ dirPath);

		File dir = new File(dirPath);
		if (!dir.exists()) {
			KonySyncLog
					.log("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
			dir.mkdirs();
		}
		return dirPath;
	}

	/**
	 * Appends the blob id to the directory path; blob id 42 in package com.example.app gives
	 * /data/data/com.example.app/blobs/42.
	 */
	private String getFilePath(String blobId) throws BinaryDataException {
		if (blobId == null) {
			throw new BinaryDataException(
					BinaryErrorConstants.CODE_NULL_DOWNLOAD_TASK_ID_RECEIVED,
					String.format(
							"%s for startDownload",
							BinaryErrorConstants.MSG_NULL_DOWNLOAD_TASK_ID_RECEIVED),
					null);
		}

		String filePath = String.format("%s%s", getDirectoryPath(), blobId);
		KonySyncLog
				.log("[BinaryDataManager - getFilePath] File Path for the data persistent task "
						+ filePath);
		return filePath;
	}

	/**
	 * Copies saved progress into the input context before a start or resume: TotalBytesDownloaded
	 * whenever parsing succeeds, and TotalFileSize only when it is above zero, so a size of 0 adds
	 * no key.
	 */
	private void setMetadataForDownload(String databaseName, String blobId,
			Map<String, Object> inputContext) throws BinaryDataException {
		HashMap<String, String> metadataMap = DownloadTaskUtil
				.getMetadataForBinaryDownload(context, databaseName, blobId);

		// The metadata values are strings. A missing or non-numeric value, or one above
		// 2147483647 (for example a 3 GB file), fails to parse as an int and is reported as an
		// invalid state.
		try {
			int totalBytesDownloaded = Integer.parseInt(metadataMap
					.get("TotalBytesDownloaded"));
			inputContext.put("TotalBytesDownloaded",
					totalBytesDownloaded);
			KonySyncLog
					.log("[BinaryDataManager setMetadataForDownload] totalBytesDownloaded so far "
							+ totalBytesDownloaded);

			int totalFileSize = Integer.parseInt(metadataMap
					.get("fileSize"));
			if (totalFileSize > 0) {
				inputContext.put("TotalFileSize", totalFileSize);
				KonySyncLog
						.log("[BinaryDataManager setMetadataForDownload] totalFileSize is "
								+ totalFileSize);
			}
		} catch (NumberFormatException e) {
			throw new BinaryDataException(
					BinaryErrorConstants.CODE_INVALID_STATE_FOR_BINARY_OPERATION,
					String.format("%s metadata %s",
							BinaryErrorConstants.MSG_INVALID_STATE_FOR_BINARY_OPERATION,
							metadataMap), e, blobId);
		}
	}

	/**
	 * Answers createTask's handler when there is one; with a null handler the caller gets no
	 * result.
	 */
	private void invokeCreateTaskHandler(BinaryDataHandler binaryDataHandler,
			String blobId, boolean isCreateSuccessfull,
			HashMap<String, Object> errorContext) {

		if (binaryDataHandler != null) {
			binaryDataHandler.onCreateTask(blobId, isCreateSuccessfull,
					errorContext);
		}

	}

	/**
	 * Looks up the registered task, loads its saved progress, stores the handler for the
	 * completion event and schedules the task. Any failure is reported at once through
	 * onDownloadComplete with an empty path.
	 */
	public synchronized void startDownload(String blobId, BinaryDataHandler downloadHandler) {
		try {
			KonySyncLog
					.log("[BinaryDataManager startDownload] starting download for blobId "
							+ blobId);
			if (blobId == null) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_NULL_DOWNLOAD_TASK_ID_RECEIVED,
						String.format(
								"%s for startDownload",
								BinaryErrorConstants.MSG_NULL_DOWNLOAD_TASK_ID_RECEIVED),
						null);
			}

			// A blob id that createTask never registered, or whose task handleStopEvent removed,
			// is not found here.
			DownloadTask task = tasks.get(blobId);

			if (task == null) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_DOWNLOAD_TASK_NOT_CREATED,
						String.format(
								"%s for id %s",
								BinaryErrorConstants.MSG_DOWNLOAD_TASK_NOT_CREATED,
								blobId), blobId);
			}

			String databaseName = (String) task.getInputContext().get(
					"SourceDB");

			Map<String, Object> inputContext = task.getInputContext();

			setMetadataForDownload(databaseName, blobId, inputContext);

			// Stored before the task is scheduled; postProcess reads it when the task ends or
			// errors. A second start for the same blob id replaces the earlier handler.
			downloadCompleteHandlers.put(blobId, downloadHandler);

			executeDownloadTask(blobId, task);
		} catch (BinaryDataException e) {
			KonySyncLog
					.log("[BinaryDataManager startDownload] Caught BinaryDataException "
							+ e);
			HashMap<String, Object> errorContext = getErrorContextFromException(e);

			if (downloadHandler != null) {
				downloadHandler
						.onDownloadComplete(blobId, false, "", errorContext);
			}

		}

	}

	/**
	 * Follows the same steps as startDownload: the byte count is read again from the metadata into
	 * the input context before the Paused or Errored task is rescheduled.
	 */
	public synchronized void resumeDownload(String blobId, BinaryDataHandler downloadHandler) {
		try {
			if (blobId == null) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_NULL_DOWNLOAD_TASK_ID_RECEIVED,
						String.format(
								"%s for resumeDownload",
								BinaryErrorConstants.MSG_NULL_DOWNLOAD_TASK_ID_RECEIVED),
						null);
			}

			DownloadTask task = tasks.get(blobId);

			if (task == null) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_DOWNLOAD_TASK_NOT_CREATED,
						String.format(
								"%s for id %s",
								BinaryErrorConstants.MSG_DOWNLOAD_TASK_NOT_CREATED,
								blobId), blobId);
			}

			String databaseName = (String) task.getInputContext().get(
					"SourceDB");

			Map<String, Object> inputContext = task.getInputContext();

			setMetadataForDownload(databaseName, blobId, inputContext);

			downloadCompleteHandlers.put(blobId, downloadHandler);

			executeDownloadTask(blobId, task);
		} catch (BinaryDataException e) {
			HashMap<String, Object> errorContext = getErrorContextFromException(e);

			if (downloadHandler != null) {
				downloadHandler
						.onDownloadComplete(blobId, false, "", errorContext);
			}

		}

	}

	/**
	 * Marks the task scheduled, queues and subscribes it once, then starts it if a slot is free; a
	 * Started, Ended or Cancelled task is rejected with the already-started error.
	 */
	private void executeDownloadTask(String blobId, DownloadTask task)
			throws BinaryDataException {
		if (canTaskBeStarted(task)) {
			task.scheduleTaskToStart();
			KonySyncLog
					.log("[BinaryDataManager executeDownloadTask] good state to start task "
							+ task.getState() + " for blobId " + blobId);
			// The contains check keeps a task from being queued or subscribed twice when it is
			// scheduled again while still waiting.
			if (!scheduledQueue.contains(task)) {
				// With every slot busy, scheduling A, B then C leaves the queue as C, B, A, and
				// getLast in startNextDownloadTask picks A.
				scheduledQueue.addFirst(task);
				task.subscribeForTaskUpdates(this);
			}
			checkAndStartExecution(task);
		} else {

			KonySyncLog
					.log("[BinaryDataManager executeDownloadTask]Task State is "
							+ task.getState() + " Returning!! for blobId "
							+ blobId);
			throw new BinaryDataException(
					BinaryErrorConstants.CODE_TASK_ALREADY_STARTED_EXCEPTION,
					BinaryErrorConstants.MSG_TASK_ALREADY_STARTED_EXCEPTION,
					blobId);
		}
	}

	/**
	 * The states from which a task may be started again; stopDownload also uses it to pick tasks
	 * that are not running.
	 */
	private boolean canTaskBeStarted(DownloadTask task) {
		return task.getState() == TaskState.NotStarted
				|| task.getState() == TaskState.Paused
				|| task.getState() == TaskState.Errored;
	}

	/**
	 * Only a Started task can be paused. Failures are answered at once; success is answered later
	 * by handlePauseEvent when the Paused event arrives.
	 */
	public synchronized void pauseDownload(String blobId, BinaryDataHandler downloadHandler) {
		try {
			if (blobId == null) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_NULL_DOWNLOAD_TASK_ID_RECEIVED,
						String.format(
								"%s for pauseDownload",
								BinaryErrorConstants.MSG_NULL_DOWNLOAD_TASK_ID_RECEIVED),
						null);
			}

			DownloadTask task = tasks.get(blobId);

			if (task == null) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_DOWNLOAD_TASK_NOT_CREATED,
						String.format(
								"%s for id %s",
								BinaryErrorConstants.MSG_DOWNLOAD_TASK_NOT_CREATED,
								blobId), blobId);
			}

			KonySyncLog
					.log("[BinaryDataManager pauseDownload] taskState is "
							+ task.getState() + " blobId " + blobId);
			if (task.getState() != TaskState.Started) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_INVALID_STATE_FOR_BINARY_OPERATION,
						String.format(
								"%s for pauseDownload %s ",
								BinaryErrorConstants.MSG_INVALID_STATE_FOR_BINARY_OPERATION,
								task.getState()), blobId);
			}

			// Stored before pause() so handlePauseEvent can find it when the Paused event comes.
			downloadPauseHandlers.put(blobId, downloadHandler);
			task.pause();
			// The freed slot goes to the next waiting task at once.
			inProgressQueue.remove(task);
			startNextDownloadTask();
		} catch (BinaryDataException e) {
			KonySyncLog
					.log("[BinaryDataManager pauseDownload] - caught exception "
							+ e);
			HashMap<String, Object> errorContext = getErrorContextFromException(e);
			if (downloadHandler != null) {
				downloadHandler.onDownloadPaused(blobId, false, null,
						errorContext);
			}
		}

	}

	/**
	 * A null blob id finds no task, since createTask never stores one, and takes the not-created
	 * path.
	 */
	public synchronized void stopDownload(String blobId, BinaryDataHandler downloadHandler) {
		DownloadTask task = tasks.get(blobId);
		try {
			if (task == null) {
				throw new BinaryDataException(
						BinaryErrorConstants.CODE_DOWNLOAD_TASK_NOT_CREATED,
						String.format(
								"%s for id %s",
								BinaryErrorConstants.MSG_DOWNLOAD_TASK_NOT_CREATED,
								blobId), blobId);

			}

			// The handler is stored before stop() so that handleStopEvent() can find it when the
			// Cancelled event arrives. Ended tasks are left unchanged.
			downloadCancelHandlers.put(blobId, downloadHandler);

			// A waiting task only leaves the queue and stops receiving events. A Started task is
			// stopped, its slot freed and the next waiting task started, and its Cancelled event
			// later runs handleStopEvent.
			if (task.getState() == TaskState.NotStarted) {
				scheduledQueue.remove(task);
				task.unsubscribeForTaskUpdates(this);
			} else if (task.getState() == TaskState.Started) {
				task.stop();
				inProgressQueue.remove(task);
				startNextDownloadTask();
			}
			// A task that is not running (NotStarted, Paused or Errored) sends no Cancelled event,
			// so it is cancelled here: its partial file goes and its metadata is cleared.
			if (canTaskBeStarted(task)) {
				try {
					new FileHandler((String) task.getInputContext().get("FilePath")).deleteFile();
				} catch (IOException e) {
					// If deleting the partial file fails, the failure is reported and
					// handleStopEvent is not run, so the task and its metadata stay.
					throw new BinaryDataException(BinaryErrorConstants.CODE_FILE_OPERATION_FAILED,
							BinaryErrorConstants.MSG_FILE_OPERATION_FAILED, e, blobId);
				}
				handleStopEvent(task);
			}
		} catch (BinaryDataException e) {

			HashMap<String, Object> errorContext = getErrorContextFromException(e);
			if (downloadHandler != null) {
				downloadHandler.onDownloadCancelled(blobId, false, errorContext);
			}

			// The stored handler is dropped once the failure has been reported.
			downloadCancelHandlers.remove(blobId);
		}

	}

	/**
	 * Turns the exception into the map handlers receive: errorCode from getErrorCode and
	 * errorMessage from getErrorDomain.
	 */
	private HashMap<String, Object> getErrorContextFromException(
			BinaryDataException e) {
		HashMap<String, Object> errorContext = new HashMap<String, Object>();
		errorContext.put("errorCode", e.getErrorCode());
		errorContext.put("errorMessage",
				e.getErrorDomain());
		return errorContext;
	}

	// At most five downloads run at the same time.
	private void checkAndStartExecution(DownloadTask task) {
		// When all slots are busy, the task stays in scheduledQueue until a running task ends,
		// errors, pauses or stops.
		if (inProgressQueue.size() < BinaryConstants.MAX_PARALLEL_DOWNLOADS) {
			// A Paused or Cancelled task is left where it is and not started, even with a free
			// slot.
			if (task.getState() == TaskState.Paused
					|| task.getState() == TaskState.Cancelled) {
				KonySyncLog.log("Task is paused. Move aside..");
				return;
			}
			KonySyncLog
					.log("InProgress queue has empty slots.. triggering download..");
			// The task being started leaves scheduledQueue, wherever it stands in it.
			scheduledQueue.remove(task);
			inProgressQueue.addFirst(task);
			task.start();
		}
	}

	/**
	 * Called by each subscribed task when its state changes; synchronized, so it waits for any
	 * manager call in progress. Ended and Errored close the task and free its slot; Paused and
	 * Cancelled only answer the stored handler.
	 */
	@Override
	public synchronized void taskEventReceived(TaskEvent taskEvent) {
		DownloadTask task = (DownloadTask) taskEvent.getEventSourceTask();
		if (isTaskCompleted(taskEvent)) {
			KonySyncLog.log("[BinaryDataManager taskEventReceived] End state received from task.."
					+ task + " state " + taskEvent.getCurrentTaskState());
			moveTaskToFinishedQueue(task);
			// Only Ended counts as a usable file; Errored is recorded as a failed download.
			postProcess(
					task,
					taskEvent.getCurrentTaskState() == TaskState.Ended ? true
							: false);
			// moveTaskToFinishedQueue has already freed the slot, so the next waiting task can
			// start.
			startNextDownloadTask();
		} else if (taskEvent.getCurrentTaskState() == TaskState.Paused) {
			handlePauseEvent(task);
		} else if (taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
			handleStopEvent(task);
		}
	}

	private boolean isTaskCompleted(TaskEvent taskEvent) {
		return taskEvent.getCurrentTaskState() == TaskState.Ended
				|| taskEvent.getCurrentTaskState() == TaskState.Errored;
	}

	/**
	 * Tries only the oldest waiting task, at the back of the queue; if checkAndStartExecution
	 * leaves it, no other task is tried on this call.
	 */
	private void startNextDownloadTask() {
		if (scheduledQueue.size() > 0) {
			DownloadTask nextTask = scheduledQueue.getLast();
			KonySyncLog
					.log("[BinaryDataManager startNextDownloadTask] next task to be started "
							+ nextTask);
			checkAndStartExecution(nextTask);
		}
	}

	private void moveTaskToFinishedQueue(DownloadTask task) {
		KonySyncLog
				.log("[BinaryDataManager taskEventReceived] Task " + task
						+ " moved to finishedQueue ");
		inProgressQueue.remove(task);
		finishedQueue.add(task);
	}

	/**
	 * Completes a stop: stopDownload calls it directly for tasks that were not running, and
	 * taskEventReceived calls it on a Cancelled event. The record keys come from the input context
	 * that setDownloadConfig filled.
	 */
	private void handleStopEvent(DownloadTask task) {

		String databaseName = (String) task.getInputContext().get(
				"SourceDB");
		String tableName = (String) task.getInputContext().get(
				"TableName");
		String binaryColumnName = (String) task.getInputContext().get(
				"BinaryColumn");
		String blobId = (String) task.getInputContext().get(
				"BlobID");

		BinaryDataHandler binaryDataHandler = downloadCancelHandlers.get(blobId);
		// The handler is removed before any callback, so each stop request is answered at most
		// once. The stopped task goes too, so that createTask makes a new one for the record.
		downloadCancelHandlers.remove(blobId);
		tasks.remove(blobId);

		try {
			// If clearing the metadata fails, the handler hears of the failure, but the task has
			// already left the tasks map.
			DownloadTaskUtil.clearBinaryMetadata(context, databaseName,
					tableName, binaryColumnName, blobId);
		} catch (BinaryDataException e) {
			if (binaryDataHandler != null) {
				binaryDataHandler.onDownloadCancelled(blobId, false,
						getErrorContextFromException(e));
			}
			return;
		}
		if (binaryDataHandler != null) {
			binaryDataHandler.onDownloadCancelled(blobId, true, null);
		}

	}

	/**
	 * Records the paused state in the metadata, then answers the stored pause handler: success
	 * with a copy of the output context when the task's ErrorContext list is empty, otherwise
	 * failure with a copy of the whole error context.
	 */
	private void handlePauseEvent(DownloadTask task) {
		String blobId = (String) task.getInputContext().get(
				"BlobID");
		KonySyncLog
				.log("[BinaryDataManager handlePauseEvent] received pause event from task "
						+ task + " for blobId " + blobId);

		BinaryDataHandler binaryDataHandler = downloadPauseHandlers.get(blobId);
		downloadPauseHandlers.remove(blobId);

		try {
			updateBinaryMetadata(task, BinaryConstants.DOWNLOAD_PAUSED);
		} catch (BinaryDataException e) {
			if (binaryDataHandler != null) {
				binaryDataHandler.onDownloadPaused(blobId, false, null,
						getErrorContextFromException(e));
			}
			return;
		}

		if (binaryDataHandler != null) {
			boolean isSuccess = true;

			// The task keeps its errors as a list under the ErrorContext key; an empty list means
			// the pause went cleanly.
			ArrayList<HashMap<String, String>> errorContext = (ArrayList<HashMap<String, String>>) task
					.getErrorContext().get("ErrorContext");
			if (errorContext.size() == 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}

			HashMap<String, Object> errContext = null;
			HashMap<String, Object> outputContext = null;

			if (isSuccess) {
				outputContext = new HashMap<String, Object>(
						task.getOutputContext());
				KonySyncLog.log("[BinaryDataManager handlePauseEvent] Output Context for blobId "
						+ blobId + " is " + outputContext);
				binaryDataHandler.onDownloadPaused(blobId, isSuccess,
						outputContext, null);
			} else {
				errContext = new HashMap<String, Object>(task.getErrorContext());
				KonySyncLog.log("[BinaryDataManager handlePauseEvent] Error Context for blobId "
						+ blobId + " is " + errContext);
				binaryDataHandler.onDownloadPaused(blobId, isSuccess, null,
						errContext);
			}

		}
	}

	/**
	 * Saves the task's state code and local file path, both as strings, to the metadata of its
	 * blob; the path is empty when the task's output has no filePath. Returns DownloadTaskUtil's
	 * status, and a status of 1 is logged as an update.
	 */
	private int updateBinaryMetadata(DownloadTask task, int state)
			throws BinaryDataException {

		String blobId = (String) task.getInputContext().get(
				"BlobID");
		KonySyncLog
				.log("[BinaryDataManager updateBinaryMetadata] update for task "
						+ task + " with state " + state);

		String filePath = "";
		if (task.getOutputContext().containsKey("filePath")) {
			filePath = (String) task.getOutputContext().get(
					"filePath");
		}

		String databaseName = (String) task.getInputContext().get(
				"SourceDB");
		HashMap<String, String> outputContext = new HashMap<String, String>();
		outputContext.put("state", String.valueOf(state));
		outputContext.put("localPath", filePath);

		int updateStatus = DownloadTaskUtil.updateBinaryMetadata(context,
				databaseName, blobId, outputContext);

		if (updateStatus == 1) {
			KonySyncLog.log("State of the task with blob id " + blobId
					+ "updated to state "
					+ BinaryConstants.states.get(state));
		}

		return updateStatus;
	}

	/**
	 * Runs once a task ends or errors: writes FILE_AVAILABLE or DOWNLOAD_FAILED to the metadata,
	 * then answers the start or resume handler with the file path when the ErrorContext list is
	 * empty, or with a copy of the error context otherwise.
	 */
	private void postProcess(DownloadTask task, boolean isFileAvailable) {
		String blobId = (String) task.getInputContext().get(
				"BlobID");
		KonySyncLog.log("[BinaryDataManager postProcess] task.. " + task
				+ " with blobId " + blobId);

		int state = isFileAvailable ? BinaryConstants.FILE_AVAILABLE
				: BinaryConstants.DOWNLOAD_FAILED;

		BinaryDataHandler downloadHandler = downloadCompleteHandlers
				.get(blobId);
		// The handler is taken out first, so each start request gets at most one answer; a failed
		// metadata update is answered as a failure instead of the download result.
		downloadCompleteHandlers.remove(blobId);

		// The task leaves finishedQueue here, so that queue holds a task only while
		// taskEventReceived is handling it.
		finishedQueue.remove(task);

		try {
			updateBinaryMetadata(task, state);
		} catch (BinaryDataException e) {
			HashMap<String, Object> errorContext = getErrorContextFromException(e);
			if (downloadHandler != null) {
				downloadHandler
						.onDownloadComplete(blobId, false, "", errorContext);
			}
			return;
		}

		if (downloadHandler != null) {
			boolean isSuccess = true;

			ArrayList<HashMap<String, String>> errorContext = (ArrayList<HashMap<String, String>>) task
					.getErrorContext().get("ErrorContext");
			if (errorContext.size() == 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}

			if (isSuccess) {
				KonySyncLog
						.log("[BinaryDataManager postProcess] outputContext for download "
								+ task.getOutputContext());
				downloadHandler.onDownloadComplete(blobId, isSuccess,
						(String) task.getOutputContext().get(
								"filePath"), null);
			} else {
				downloadHandler.onDownloadComplete(blobId, isSuccess, null,
						new HashMap<String, Object>(task.getErrorContext()));
			}
		}

	}
}
