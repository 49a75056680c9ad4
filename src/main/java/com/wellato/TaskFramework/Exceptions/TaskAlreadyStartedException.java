package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;

/**
 * TaskAlreadyStartedException extends TaskException to define the exception used by the Task Framework when an 
 * operation on a running task is performed. 
 * 
 */
public final class TaskAlreadyStartedException extends TaskException
{
    
    /**
     * Fixed UID so serialized instances of this subclass stay compatible.
     */
    private static final long serialVersionUID = -6242144836075466392L;

    /**
     * Parameterized constructor for the class.
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * 
     *  
     */
    public TaskAlreadyStartedException(String taskName, String taskID)
    {
        // Code 3000 marks an operation attempted on a task that has already started.
        super(taskName, taskID, TaskErrorCodes.TASK_TASK_ALREADY_STARTED_ERROR_CODE, "Task has already started - hence operation not allowed");        
    }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public TaskAlreadyStartedException(String taskName, String taskID, Throwable cause)
    {
        // Code and text must match the two-argument constructor; only the cause is added.
        super(taskName, taskID, TaskErrorCodes.TASK_TASK_ALREADY_STARTED_ERROR_CODE, "Task has already started - hence operation not allowed", cause);        
    }
}
