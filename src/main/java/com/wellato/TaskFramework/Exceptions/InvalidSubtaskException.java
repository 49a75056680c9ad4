package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;

/**
 * InvalidSubtaskException extends TaskException to define the exception used by the Task Framework when an 
 * operation on a task would introduce a a task as a subtask of more than one task.
 * 
 */
public final class InvalidSubtaskException extends TaskException
{
    
    /**
     * Fixed UID so serialized instances of this subclass stay compatible.
     */
    private static final long serialVersionUID = -8854572903199772462L;

    /**
     * Parameterized constructor for the class.
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * 
     *  
     */
    public InvalidSubtaskException(String taskName, String taskID)
    {
        // Code 3004 marks a task being made a subtask of more than one parent; this is the rule
        // that keeps each task under a single parent.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_MULTIPLE_PARENTS_ERROR_CODE, "A task cannot be a subTask of multiple tasks - hence operation not allowed");        
    }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public InvalidSubtaskException(String taskName, String taskID, Throwable cause)
    {
        // Code and text must match the two-argument constructor; only the cause is added.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_MULTIPLE_PARENTS_ERROR_CODE, "A task cannot be a subTask of multiple tasks - hence operation not allowed", cause);        
    }
}
