/*
 * Error codes and message domains that task exceptions carry: 1000 for invalid input, 2000 for an
 * error passed up from a subtask, and the 3000 range for rejected changes to a task's subtasks and
 * dependencies.
 */
package com.wellato.TaskFramework.Constants;

public final class TaskErrorCodes {

	public static final int TASK_INVALID_INPUT_ERROR_CODE = 1000;
	public static final String TASK_INVALID_INPUT_ERROR_DOMAIN = "InvalidInput";
	
	/**
	 * Used when a parent wraps each error of an errored subtask, paired with
	 * TASK_SUBTASK_ERROR_DOMAIN.
	 */
	public static final int TASK_NESTED_ERROR_CODE = 2000;
	
	public static final int TASK_TASK_ALREADY_STARTED_ERROR_CODE = 3000;
	public static final String TASK_ALREADY_IN_PROGRESS_ERROR_DOMAIN = "Task has already started - hence operation not allowed";
	
	public static final int TASK_SUBTASK_MAX_TASKS_REACHED_ERROR_CODE = 3001;
	/**
	 * The text states the cap as a literal, so it must change together with
	 * TaskConstants.MAX_NUMBER_OF_SUBTASKS.
	 */
	public static final String TOO_MANY_SUBTASKS_ERROR_DOMAIN = "Maximum number of permitted subtasks is 50";
	
	public static final int TASK_SUBTASK_CYCLIC_DEPENDENCY_ERROR_CODE = 3002;
	public static final String SUBTASK_CYCLIC_DEPENDENCY_ERROR_DOMAIN = "Cyclic dependency detected - hence operation not allowed";
	
	public static final int TASK_SUBTASK_CYCLIC_PARENT_CHILD_ERROR_CODE = 3003;
	public static final String SUBTASK_CYCLIC_PARENT_CHILD_ERROR_DOMAIN = "Cyclic parent-child hierarchy detected - hence operation not allowed";
	
	public static final int TASK_SUBTASK_MULTIPLE_PARENTS_ERROR_CODE = 3004;
	public static final String SUBTASK_MULTIPLE_PARENTS_ERROR_DOMAIN = "A task cannot be a subTask of multiple tasks - hence operation not allowed";
	
	public static final int TASK_SUBTASK_INVALID_DEPENDENCY_ERROR_CODE = 3005;
	public static final String SUBTASK_INVALID_DEPENDENCY_ERROR_DOMAIN = "The specified task is not a subTask of the specified parent task - hence dependency is invalid";
	
	public static final String TASK_SUBTASK_ERROR_DOMAIN = "Subtask";
	
}
