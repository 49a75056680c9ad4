package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;

/**
 * InvalidTaskInputException extends TaskException to define the exception used by the Task Framework when the 
 * input of a task is invalid.
 * 
 */
public final class InvalidTaskInputException  extends TaskException {
    
    private static final long serialVersionUID = 4232701649536134401L;

    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public InvalidTaskInputException(String taskName, String taskID, Throwable cause){        
        // There is only a cause-taking form. Code 1000 lies outside the 3000 range used by the
        // hierarchy exceptions, and the domain is a short tag rather than a sentence.
        super(taskName, taskID, TaskErrorCodes.TASK_INVALID_INPUT_ERROR_CODE, "InvalidInput", cause);
    }
}
