/*
 * Keeps four JS callback functions in static fields, so the code that registers them and the code
 * that later calls them share one copy per process. Each getter returns null until its setter has
 * run, and calling a setter again replaces the earlier handler.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

/**
 * The JS callbacks registered by DownloadUtil.binaryThreadInit, read by the polling thread and the
 * response handlers.
 */
public class RegisteredCallbackUtility {

	/**
	 * All four start null, so a caller has to check for null before calling execute.
	 */
	private static Function prepareJobsCallbackHandler;
	private static Function getJobsCallBackHandler;
	private static Function universalSucessCallbackHandler;
	private static Function universalErrorCallbackHandler;

	public static Function getPrepareJobsCallbackHandler() {
		return prepareJobsCallbackHandler;
	}

	public static void setPrepareJobsCallbackHandler(Function handler) {
		prepareJobsCallbackHandler = handler;
	}

	public static Function getGetJobsCallBackHandler() {
		return getJobsCallBackHandler;
	}

	public static void setGetJobsCallBackHandler(Function handler) {
		getJobsCallBackHandler = handler;
	}

	public static Function getUniversalSucessCallbackHandler() {
		return universalSucessCallbackHandler;
	}

	public static void setUniversalSucessCallbackHandler(Function handler) {
		universalSucessCallbackHandler = handler;
	}

	public static Function getUniversalErrorCallbackHandler() {
		return universalErrorCallbackHandler;
	}

	public static void setUniversalErrorCallbackHandler(Function handler) {
		universalErrorCallbackHandler = handler;
	}
}
