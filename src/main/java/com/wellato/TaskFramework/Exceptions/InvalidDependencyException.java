package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;

/**
 * InvalidDependencyException extends TaskException to define the exception used by the Task Framework when an 
 * operation on a task would introduce a dependency on another task which is not a sibling in the Task Hierarchy.
 * 
 */
public final class InvalidDependencyException extends TaskException
{
    
    /**
     * Fixed UID so serialized instances of this subclass stay compatible.
     */
    private static final long serialVersionUID = 3644956930034379961L;
    
    /**
     * Parameterized constructor for the class.
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * 
     *  
     */
    public InvalidDependencyException(String taskName, String taskID)
    {
        // Code 3005 marks a dependency on a task outside the same parent. The message is the
        // errorDomain, which means it is exactly what toString prints after the code.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_INVALID_DEPENDENCY_ERROR_CODE,
                "The specified task is not a subTask of the specified parent task - hence dependency is invalid");        
    }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     * 
     */
    public InvalidDependencyException(String taskName, String taskID, Throwable cause)
    {
        // Code and text must match the two-argument constructor; only the cause is added.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_INVALID_DEPENDENCY_ERROR_CODE,
                "The specified task is not a subTask of the specified parent task - hence dependency is invalid", cause);        
    }
}
