/*
 * Result sink for binary operations: every method has an empty body, so an instance that overrides
 * none of them quietly ignores every result. The abstract modifier only forces a subclass to be
 * written; no method has to be overridden.
 */
package com.wellato.binarydatamanager.manager;

import java.util.HashMap;

/**
 * Receives the results of BinaryDataManager's operations. Each caller overrides only the method
 * of the operation it started; the others do nothing.
 */
public abstract class BinaryDataHandler {

	public void onCreateTask(String blobId, boolean isSuccess, HashMap<String, Object> outputContext) {
	}

	public void onDownloadComplete(String blobId, boolean isSuccess, String filePath, HashMap<String, Object> errorContext) {
	}

	public void onDownloadPaused(String blobId, boolean isSuccess, HashMap<String, Object> outputContext,
			HashMap<String, Object> errorContext) {
	}

	public void onDownloadCancelled(String blobId, boolean isSuccess, HashMap<String, Object> errorContext) {
	}

	/**
	 * These two carry no blobId, so the receiver has to know already which request the result
	 * belongs to.
	 */
	public void onFilePathReceived(boolean isSuccess, String filePath, HashMap<String, Object> errorContext) {
	}

	public void onBinaryDeleteComplete(boolean isSuccess, HashMap<String, Object> outputContext,
			HashMap<String, Object> errorContext) {
	}
}
