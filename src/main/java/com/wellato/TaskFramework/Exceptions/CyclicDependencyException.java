package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;

/**
 * CyclicDependencyException extends TaskException to define the exception used by the Task Framework when an 
 * operation on a task would introduce a cyclic dependency in the Task Hierarchy.
 * 
 */
public final class CyclicDependencyException extends TaskException
{

    /**
     * Fixed UID so serialized instances of this subclass stay compatible.
     */
    private static final long serialVersionUID = -2076543738916747390L;
    
    /**
     * Parameterized constructor for the class.
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * 
     *  
     */
    public CyclicDependencyException(String taskName, String taskID)
    {
        // Code 3002 marks a cyclic dependency. The codes 3000 to 3005 are spread over sibling
        // exceptions, so each must stay distinct for getErrorCode to tell them apart.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_CYCLIC_DEPENDENCY_ERROR_CODE, "Cyclic dependency detected - hence operation not allowed");        
    }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The ID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public CyclicDependencyException(String taskName, String taskID, Throwable cause)
    {
        // Same code and text as the two-argument form, so the two must be changed together.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_CYCLIC_DEPENDENCY_ERROR_CODE, "Cyclic dependency detected - hence operation not allowed", cause);        
    }
}
