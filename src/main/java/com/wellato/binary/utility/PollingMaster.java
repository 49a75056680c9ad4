/*
 * Runs the polling loop on its own thread while its running flag is true. Each pass calls the JS
 * prepareJobs callback, then blocks in waitOnGetJobs until notifyGetJobs signals. It then calls
 * getJobs and passes a non-empty result to JobListener.listner. A null or empty result makes it
 * block in waitOnNoJobs until notifyNoJobsObject. An InterruptedException reaching the loop clears
 * the flag and ends it, while other exceptions are logged and the next pass begins.
 */
package com.wellato.binary.utility;

import android.util.Log;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public class PollingMaster implements Runnable {

	/**
	 * volatile makes terminate and resetThreadState, called from other threads, visible to the
	 * loop. It starts true so a fresh instance runs.
	 */
	private volatile boolean running = true;

	@Override
	public void run() {
		
		while (running) {
			try{
				
				Function prepare = RegisteredCallbackUtility.getPrepareJobsCallbackHandler();
				Object[] prepareActuals = new Object[1];
				prepare.execute(prepareActuals);

				Log.d(OnDemandUtilityConstants.TAG, "prepareJobs called and in await state");
				
				PollingUtility.getInstance().waitOnGetJobs();
				Log.d(OnDemandUtilityConstants.TAG, "getJobs notified");

				Function getJobs = RegisteredCallbackUtility.getGetJobsCallBackHandler();

				// The same argument array given to prepareJobs is passed on to getJobs.
				Object[] downloadJobs = getJobs.execute(prepareActuals);

				Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.pollingMaster] Jobs from native js"+downloadJobs);

				if (downloadJobs != null) {
					// The first returned element is taken as the job table, and JobListener reads
					// the same element.
					LuaTable table = (LuaTable) downloadJobs[0];
					if (table.size() > 0) {
						JobListener.listner(downloadJobs);
						Log.d(OnDemandUtilityConstants.TAG, "Jobs recieved are empty so ignoring the jobs and in wait state");
					} else {
						PollingUtility.getInstance().waitOnNoJobs();
					}
				} else {
					Log.d(OnDemandUtilityConstants.TAG, "Jobs recieved are empty so ignoring the jobs and in wait state");
					PollingUtility.getInstance().waitOnNoJobs();
				}
			}catch (java.lang.InterruptedException e1) {
				Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.PollingUtility.pollingMaster] Exception occured while keeping thread in wait state");
				e1.printStackTrace();
				// Once the flag is false, notifyToProcessJobs and notifyToPrepareJobs see it
				// through getThreadState and start a new thread via DownloadUtil.restartThread.
				running = false;
			}
			catch (Exception ex) {
				Log.d(OnDemandUtilityConstants.TAG, "Exception while calling JS getNext job " + ex.toString());
				ex.printStackTrace();
			}	
			
		}
	}

	public void terminate() {
		running = false;
	}

	/**
	 * Reports the running flag, not the Thread's state. After terminate it reads false even while
	 * run is still finishing its pass.
	 */
	public boolean getThreadState() {
		return running;
	}

	public void resetThreadState() {
		running = true;
	}

}
