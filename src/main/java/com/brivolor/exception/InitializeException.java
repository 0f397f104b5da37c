package com.brivolor.exception;

/**
 * Thrown when an engine cannot be initialized.
 */
public class InitializeException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public InitializeException(String message)
	{
		super(message);
	}

	public InitializeException(String message,Throwable cause)
	{
		super(message,cause);
	}
}
