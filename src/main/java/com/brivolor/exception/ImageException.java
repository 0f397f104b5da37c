package com.brivolor.exception;

/**
 * Thrown when an image cannot be decoded.
 */
public class ImageException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public ImageException(String message)
	{
		super(message);
	}

	public ImageException(String message,Throwable cause)
	{
		super(message,cause);
	}
}
