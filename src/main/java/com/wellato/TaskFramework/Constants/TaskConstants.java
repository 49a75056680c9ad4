/*
 * Names the keys of the three task context maps and caps each task at 50 subtasks.
 */
package com.wellato.TaskFramework.Constants;

public final class TaskConstants {

	public static final String INPUT_CONTEXT = "InputContext";
	public static final String OUTPUT_CONTEXT = "OutputContext";
	public static final String ERROR_CONTEXT = "ErrorContext";
	public static final int MAX_NUMBER_OF_SUBTASKS = 50;
	
}
