package com.wellato.TaskFramework.Exceptions;

/**
 * TaskException extends BaseException to define the exception used by the Task Framework. 
 * The name and TaskID of the task throwing the exception can be passed for logging purposes.  
 * 
 */
public class TaskException extends BaseException
{
    private static final long serialVersionUID = 8455101395489651278L;
    /**
     * taskName and taskID are not part of BaseException.toString, so they are visible only through
     * the getters.
     */
    private String               taskName;
    private String               taskID;
    
    /**
     * Parameterized constructor for the class.
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * 
     *  
     */
    public TaskException(String taskName, String taskID, int errorCode, String errorDomain)
    {
        // No null checks; taskName and taskID are stored exactly as given.
        super(errorCode, errorDomain);
        this.taskName = taskName;
        this.taskID = taskID;
    }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param taskName The name of the task throwing the exception
     * @param taskID The taskID of the task throwing the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public TaskException(String taskName, String taskID, int errorCode, String errorDomain, Throwable cause)
    {
        // The cause goes to BaseException, which attaches it once through initCause.
        super(errorCode, errorDomain, cause);
        this.taskName = taskName;
        this.taskID = taskID;
    }
    
    /**
     * This method retrieves the name of the task associated with the thrown exception.
     * 
     * @return The name of the task throwing the exception
     */
    public String getTaskName()
    {
        return taskName;
    }
    
	/**
     * This method retrieves the taskID of the task associated with the thrown exception.
     * 
     * @return The taskID of the task throwing the exception
     */        
    public String getTaskID()
    {
        return taskID;
    }
}
