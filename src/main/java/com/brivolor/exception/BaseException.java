package com.brivolor.exception;

/**
 * The base of every checked exception that the engines and utilities throw.
 */
public class BaseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BaseException(String message)
	{
		super(message);
	}

	public BaseException(String message,Throwable cause)
	{
		super(message,cause);
	}
}
