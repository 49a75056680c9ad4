package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;

/**
 * TooManySubTasksException extends TaskException to define the exception used by the Task Framework when an 
 * operation on a task would introduce more than the maximum permitted number of subtasks in the Task Hierarchy.
 * 
 */
public final class TooManySubTasksException extends TaskException
{
    
    private static final long serialVersionUID = 1349342754848556086L;

    /**
     * Parameterized constructor for the class.
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * 
     *  
     */
    public TooManySubTasksException(String taskName, String taskID)
    {
        // The 50 in this literal message matches DependencyMatrix.DEFAULT_NUMBER_OF_NODES;
        // changing one requires editing the other.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_MAX_TASKS_REACHED_ERROR_CODE, "Maximum number of permitted subtasks is 50");        
    }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public TooManySubTasksException(String taskName, String taskID, Throwable cause)
    {
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_MAX_TASKS_REACHED_ERROR_CODE, "Maximum number of permitted subtasks is 50", cause);        
    }
    
}
