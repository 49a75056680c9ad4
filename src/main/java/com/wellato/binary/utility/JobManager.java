/*
 * Sends one parsed Job by setting the shared BinaryAsyncHttpClient's network timeout from the job
 * and then posting the job through it.
 */
package com.wellato.binary.utility;

import android.util.Log;

public class JobManager {

	// Processing the job which was recieved
	public static void processJob(Job job) {
		
		Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.JobManager]  processing Job : Blob id :"
		+job.getBlobid() );
		
		BinaryAsyncHttpClient client = BinaryAsyncHttpClient.getInstance();
		// The timeout is set on the singleton client just before post, so each job's value stays
		// in force for later posts until the next job sets its own.
		client.setNetworkTimeout(job.getNetworkTimeout());
		client.post(job);
	}
	

}
