/*
 * Keeps one Thread running the PollingMaster that is shared through the PollingUtility singleton.
 * binaryThreadInit stores the four JS callbacks in RegisteredCallbackUtility, and init skips that
 * step; after it, both apply the same three cases. With no thread one is started, a terminated
 * thread is replaced by a new Thread over the same master after its running flag is reset, and a
 * live thread is only woken through notifyNoJobsObject. PollingUtility calls restartThread when
 * the master's running flag is false, and restartThread starts a new thread unconditionally.
 */
package com.wellato.binary.utility;

import android.util.Log;

import com.solvavo.vm.Function;

/**
 * Registers the JS callbacks and starts the polling thread.
 */

public class DownloadUtil {

	/**
	 * Null until the first init. It is replaced rather than restarted, since a Thread object can
	 * run only once.
	 */
	private static Thread currentThread;
	static PollingMaster pMaster;

	/**
	 * The callbacks are stored before any thread starts, because PollingMaster.run reads them from
	 * RegisteredCallbackUtility on every pass.
	 */
	public static void binaryThreadInit(Function prepareJobs, Function getNextJob, Function universalSuccessCallback,
			Function universalErrorCallback) {
		
		RegisteredCallbackUtility.setPrepareJobsCallbackHandler(prepareJobs);
		RegisteredCallbackUtility.setGetJobsCallBackHandler(getNextJob);
		RegisteredCallbackUtility.setUniversalSucessCallbackHandler(universalSuccessCallback);
		RegisteredCallbackUtility.setUniversalErrorCallbackHandler(universalErrorCallback);
		
		pMaster = PollingUtility.getInstance().getPollingMaster();

		if (currentThread == null) {
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread = new Thread(pMaster);
			currentThread.start();

		} else if (currentThread.getState() == Thread.State.TERMINATED) {
			Log.d(OnDemandUtilityConstants.TAG, "");
			currentThread = null;
			// A terminated Thread cannot be started again, so a new Thread wraps the same
			// PollingMaster, its running flag reset as in restartThread.
			pMaster.resetThreadState();
			currentThread = new Thread(pMaster);
			currentThread.start();
		} else {
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			// This wakes a wait in waitOnNoJobs. If the master is elsewhere in its loop, the flag
			// this sets makes its next waitOnNoJobs return at once.
			PollingUtility.getInstance().notifyNoJobsObject();
		}

	}
	
	/**
	 * Does not register callbacks, so it relies on an earlier binaryThreadInit having stored them.
	 */
	public static void init(){
		pMaster = PollingUtility.getInstance().getPollingMaster();
		if (currentThread == null) {
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread = new Thread(pMaster);
			currentThread.start();

		} else if (currentThread.getState() == Thread.State.TERMINATED) {
			Log.d(OnDemandUtilityConstants.TAG, "");
			currentThread = null;
			pMaster.resetThreadState();
			currentThread = new Thread(pMaster);
			currentThread.start();
		} else {
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			PollingUtility.getInstance().notifyNoJobsObject();
		}
		
	}
	
	public static void restartThread(){
		Log.d(OnDemandUtilityConstants.TAG, " thread got terminated and starting the thread again");
		// The flag must be reset before start, otherwise the new thread's while loop would see
		// false and exit at once.
		pMaster.resetThreadState();
		currentThread = null;
		currentThread = new Thread(pMaster);
		currentThread.start();	
	}
}
