/*
 * Turns the job list returned by the JS getJobs callback into Job objects and passes each to
 * JobManager.processJob, which posts it over HTTP. listner reads the first array element as a
 * LuaTable whose list holds one LuaTable per job. For each one in list order, createJobFromMap
 * copies its map fields into a Job: request state, timeout, download flag, URL, blob id, blob
 * name, headers and params. Jobs that fail to parse are logged and skipped while the rest are
 * still processed.
 */
package com.wellato.binary.utility;

import android.util.Log;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public class JobListener {

	// Get jobs or on-demand jobs And convert to Job class instances
	public static void listner(Object[] jobs) {
		
		// jobs must be non-null with at least one element. PollingMaster calls this only after
		// checking that its first element is a non-empty table.
		Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] jsRawJobs called "+jobs.length);

		LuaTable luaTable = (LuaTable) jobs[0];

		Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] called actual array job size"+(luaTable == null ? 0 : luaTable.list.size()));

		// A null table or an empty list makes the call a no-op.
		if (luaTable != null && luaTable.list.size() > 0) {
			int index = 0;
			while (index < luaTable.list.size()) {
				// A list element that is not a LuaTable throws ClassCastException, which is not
				// caught here and ends the whole batch at that index.
				LuaTable job = (LuaTable) luaTable.list.get(index);
				Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] Got the job id at index "+index+" is "+job.toString());
				Job downloadJob = createJobFromMap(job);
				if(null == downloadJob){
					Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] Invalid job recieved from JS layer, ignoring the job" +job.toString());
				} else {
					// Jobs are handed over one by one on the calling thread, in list order.
					JobManager.processJob(downloadJob);
					Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] Processed the job and waking up the thread");
				}
				index++;
			}

		}
	}
	
	/**
	 * Builds a Job from a JS job table; missing fields get empty defaults. A field of another type
	 * than the one read gives null, and the job is ignored.
	 */
	private static Job createJobFromMap(LuaTable table){
		Job job = null;
		
		try{
		// The Job is built inside the try, so a cast failure on any field discards the whole job
		// rather than returning it half-filled.
		job = new Job();
		Hashtable<String,Object> hashTable = (Hashtable<String,Object>)table.map;
		if(null == hashTable.get(OnDemandUtilityConstants.REQUEST_STATE)){
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] Request state is missing in job request");
			job.setReqState("");
		} else {
			// toString is used, so any value type is accepted for the request state.
			job.setReqState(hashTable.get(OnDemandUtilityConstants.REQUEST_STATE).toString());
		}
		
		if(null != hashTable.get(OnDemandUtilityConstants.NETWORK_TIMEOUT)){
			// JS numbers arrive as Double, and intValue truncates them, for example 30.7 becomes
			// 30. A missing timeout leaves the Job's own default.
			int timeout = ((Double) hashTable.get(OnDemandUtilityConstants.NETWORK_TIMEOUT)).intValue();
			job.setNetworkTimeout(timeout);
		}
		
		
		if(null != hashTable.get(OnDemandUtilityConstants.REQUEST_TYPE)){
			// When the key is absent, setIsDownload is not called and the Job keeps its default.
			boolean downloadFlag = (Boolean) hashTable.get(OnDemandUtilityConstants.REQUEST_TYPE);
			job.setIsDownload(downloadFlag);
		}
		
		
		if(null == hashTable.get(OnDemandUtilityConstants.JOB_URL)){
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] URL is missing in job request");
			job.setUrl("");
		} else {
			job.setUrl(hashTable.get(OnDemandUtilityConstants.JOB_URL).toString());
		}
		
		if(null == hashTable.get(OnDemandUtilityConstants.JOB_BLOBID)){
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] blobid is missing in job request");
			job.setBlobid("");
		} else {
			// The id is read as a Double and formatted as an integer string, so 42.0 becomes "42"
			// rather than "42.0".
			String blobid = String.valueOf(((Double) hashTable.get(OnDemandUtilityConstants.JOB_BLOBID)).intValue());
			job.setBlobid(blobid);
		}
		
		if(null == hashTable.get(OnDemandUtilityConstants.JOB_BLOBNAME)){
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] blobname is missing in job request");
			job.setImageColumnName("");
		} else {
			job.setImageColumnName(hashTable.get(OnDemandUtilityConstants.JOB_BLOBNAME).toString());
		}
		
		LuaTable headers = (LuaTable) hashTable.get(OnDemandUtilityConstants.JOB_HTTP_HEADERS);
		if(null == headers){
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] headers are missing in job request");
			job.setHeaders(new Hashtable<String,String>());
		} else {
		// The generic cast is unchecked, so non-String keys or values inside the table pass here
		// and fail only where they are later read as Strings.
		Hashtable<String, String> headerMap = (Hashtable<String,String>) headers.map;
		Log.d(OnDemandUtilityConstants.TAG, "After mapped headers are "+headerMap.toString());
		job.setHeaders(headerMap);
		}
		
		LuaTable params = (LuaTable) hashTable.get(OnDemandUtilityConstants.JOB_HTTP_PARAMS);
		if(null == params){
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] http params are missing in job request");
			job.setPayload(new Hashtable<String,String>());
		} else {
			Hashtable<String, String> paramMap = (Hashtable<String,String>)params.map;
			Log.d(OnDemandUtilityConstants.TAG, "After mapped params are:"+paramMap.toString());
			job.setPayload(paramMap);
		}
		
		}catch(Exception e){
			Log.d(OnDemandUtilityConstants.TAG, "[kony.sync.pollingThread.listner] Exception occured while parsing the job request with exception is :"+e.toString());
			return null;
		}
		return job;
	}
}
