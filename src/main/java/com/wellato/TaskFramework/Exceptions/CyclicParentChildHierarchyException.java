package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;

/**
 * CyclicParentChildHierarchyException extends TaskException to define the exception used by the Task Framework when an 
 * operation on a task would introduce a cyclic parent-child relationship in the Task Hierarchy.
 * 
 */
public final class CyclicParentChildHierarchyException extends TaskException
{

    /**
     * Fixed UID so serialized instances of this subclass stay compatible.
     */
    private static final long serialVersionUID = -6321365187596512282L;
    
    /**
     * Parameterized constructor for the class.
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * 
     *  
     */public CyclicParentChildHierarchyException(String taskName, String taskID)
     {
         // Code 3003 marks a cyclic parent-child hierarchy. It must differ from 3002, which is the
         // dependency cycle between tasks, so callers can distinguish the two by code.
         super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_CYCLIC_PARENT_CHILD_ERROR_CODE, "Cyclic parent-child hierarchy detected - hence operation not allowed");        
     }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The ID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public CyclicParentChildHierarchyException(String taskName, String taskID, Throwable cause)
    {
        // Code and text must match the two-argument constructor; only the cause is added.
        super(taskName, taskID, TaskErrorCodes.TASK_SUBTASK_CYCLIC_PARENT_CHILD_ERROR_CODE, "Cyclic parent-child hierarchy detected - hence operation not allowed", cause);        
    }
}
