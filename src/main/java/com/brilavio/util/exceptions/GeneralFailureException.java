package com.brilavio.util.exceptions;

/**
 * Thrown when a call into the platform fails, with the reason as its message.
 */
public class GeneralFailureException extends Exception
{
    public GeneralFailureException(String msg)
    {
        super(msg);
    }
}
