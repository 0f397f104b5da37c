package com.brivolor.exception;

/**
 * Thrown when data cannot be read, written or converted.
 */
public class DataResourceException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public DataResourceException(String message)
	{
		super(message);
	}

	public DataResourceException(String message,Throwable cause)
	{
		super(message,cause);
	}
}
