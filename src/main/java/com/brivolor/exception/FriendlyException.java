package com.brivolor.exception;

/**
 * Thrown with a message that is meant to be shown to the user.
 */
public class FriendlyException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public FriendlyException(String message)
	{
		super(message);
	}

	public FriendlyException(String message,Throwable cause)
	{
		super(message,cause);
	}
}
