/*
 * Checked exception, with an optional cause, for an entity requested by category and ID.
 */
package com.calsatro.res;

public class UnknownEntityException extends Exception
{
    public UnknownEntityException(String msg)
    {
        super(msg);
    }

    public UnknownEntityException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
