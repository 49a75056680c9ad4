/*
 * Holds the single PollingMaster and two monitors that park and wake its thread. The polling
 * thread waits on getJobs after asking JS to prepare jobs, and on noJobs after an empty fetch.
 * Other callers wake it through notifyToProcessJobs and notifyToPrepareJobs, which restart the
 * thread instead when the master's running flag is false. Each monitor is paired with a static
 * boolean that is set before notifyAll and cleared after the wait, so a signal sent before the
 * thread starts waiting is not lost. Because each flag is a single boolean, several signals before
 * one wait count as one.
 */
package com.wellato.binary.utility;

import android.util.Log;

public class PollingUtility {
	
	private static PollingUtility puInstance_;
	/**
	 * Created once with the singleton, so every caller and every Thread that DownloadUtil creates
	 * share this master.
	 */
	PollingMaster pm = new PollingMaster();
	
	/**
	 * The static monitors are assigned here, and the wait and notify methods are instance methods,
	 * so the monitors always exist when they are used.
	 */
	private PollingUtility(){
		noJobs = new Object();
		getJobs = new Object();
	}

	public static PollingUtility getInstance() {
		if (puInstance_ == null) {
			puInstance_ = new PollingUtility();
		}
		return puInstance_;
	}
	
	// On-demand triggers the below function when new image request arrives
		public static void notifyToProcessJobs() {
			
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.notifyToProcessJobs] \tGot notified and invoking polling thread after inserting id in blob table");
			// Get the instance of PollingUtility
			if(!PollingUtility.getInstance().getPollingMaster().getThreadState()){
				Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.notifyToProcessJobs] Current thread got suspended and restarting the thread");
				DownloadUtil.restartThread();
			} else {
			PollingUtility.getInstance().notifyGetJobs();
			}
		}

		public static void notifyToPrepareJobs() {
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.notifyToPrepareJobs] \tGot notified and invoking polling thread after inserting id in blob table");
			// Get the instance of PollingUtility
			if(!PollingUtility.getInstance().getPollingMaster().getThreadState()){
				Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.notifyToPrepareJobs] Current thread got suspended and restarting the thread");
				DownloadUtil.restartThread();
			} else {
			PollingUtility.getInstance().notifyNoJobsObject();
			}
		}

	public PollingMaster getPollingMaster() {
		return pm;
	}

	/**
	 * Java object
	 */
	static Object noJobs;
	static Object getJobs;

	static boolean wasNotifiedForNoJobs = false;
	static boolean wasNotifiedForGetJobs = false;

	public void waitOnNoJobs() {
		synchronized (noJobs) {
			// When a signal has already arrived, the wait is skipped. An interrupt ends the wait
			// early, is logged, and the method returns as if it had been signalled.
			if (!wasNotifiedForNoJobs) // to control false notification
			{
				try {
					noJobs.wait();
				} catch (InterruptedException e) {
					Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.notifyOnDemandPollingThread] Exception occured while keeping thread in wait state");
					e.printStackTrace();
				}
			}
			// The flag is cleared under the lock so the next call blocks until a fresh signal
			// arrives.
			wasNotifiedForNoJobs = false;
		}
	}

	public void notifyNoJobsObject() {
		synchronized (noJobs) {
			// The flag is set under the same lock before notifyAll. For example, a notify sent
			// while the thread is still inside getJobs makes its next waitOnNoJobs return at once.
			wasNotifiedForNoJobs = true;
			noJobs.notifyAll();
		}
	}

	public void waitOnGetJobs() {
		synchronized (getJobs) {
			if (!wasNotifiedForGetJobs) // to control false notification
			{
				try {
					getJobs.wait();
				} catch (InterruptedException e) {
					Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.notifyOnDemandPollingThread] Exception occured while keeping thread in wait state");
					e.printStackTrace();
				}
			}
			// Same handshake as waitOnNoJobs, applied to the getJobs monitor and its own flag.
			wasNotifiedForGetJobs = false;
		}
	}

	public void notifyGetJobs() {
		synchronized (getJobs) {
			wasNotifiedForGetJobs = true;
			getJobs.notifyAll();
		}
	}

}
