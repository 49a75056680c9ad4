package com.wellato.TaskFramework.Exceptions;

/**
 * BaseException acts as the base exception class for all exceptions raised in 
 * the Task Framework. It can be extended to define other specific exception 
 * classes. The class extends the java lang Exception class and can be used in the 
 * same capacity as a standard java exception. An errorCode and errorDomain can be 
 * passed to define additional details about the raised exception. 
 * 
 */

public class BaseException extends Exception
{    
    /**
     * A fixed serialVersionUID keeps serialized instances readable; changing it makes previously
     * serialized exceptions fail to deserialize.
     */
    private static final long serialVersionUID = 2976912344388491056L;
    /** The error code defined for the thrown exception */
    private int                  errorCode;
    /** The error domain defined for thrown exception */
    private String               errorDomain;
    
    /**
     * Parameterized constructor for the class.
     * 
     * @param errorCode The error code associated with the exception
     * @param errorDomain The error domain associated with the exception
     *  
     */
    public BaseException(int errorCode, String errorDomain)
    {
        // Neither value is checked, so a null errorDomain is stored as given and printed as "null"
        // by toString.
        this.errorCode = errorCode;
        this.errorDomain = errorDomain;
    }
    
    /**
     * Parameterized constructor for the class that allows us to set the underlying cause for the exception
     * 
     * @param errorCode The error code associated with the exception
     * @param errorDomain The error domain associated with the exception
     * @param cause The underlying cause for the exception.  This may be used to capture the underlying exception
     */
    public BaseException(int errorCode, String errorDomain, Throwable cause)
    {
        this.errorCode = errorCode;
        this.errorDomain = errorDomain;
        // Since no cause-taking super constructor is used, this is the single permitted initCause
        // call; a null cause is accepted and leaves getCause() null.
        initCause(cause);
    }
    
    /**
     * Returns the error code associated with this exception.
     *  
     * @return The error code for the exception.
     */
    public int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * Returns the error domain associated with this exception.
     * 
     * @return The error domain for the exception.
     */
    public String getErrorDomain()
    {
        return errorDomain;
    }
    
    
    
    /**
     * This method converts the exception to a representative string containing the error code and string.
     * 
     * @return A string representation of the exception 
     */
    public String toString()
    {
        // Example: code 3002 with domain "X" gives "3002 - X". With a cause, " caused by" and a
        // new line are appended, then the cause's own toString, so nested BaseExceptions print as
        // a chain.
        String s = String.format("%d - %s", getErrorCode(), getErrorDomain());
        return getCause() == null? s : String.format("%s caused by \n %s", s, getCause().toString());
                
    }
}
