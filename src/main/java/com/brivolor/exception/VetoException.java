package com.brivolor.exception;

/**
 * Thrown when the user or a rule refuses an action.
 */
public class VetoException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public VetoException(String message)
	{
		super(message);
	}

	public VetoException(String message,Throwable cause)
	{
		super(message,cause);
	}
}
