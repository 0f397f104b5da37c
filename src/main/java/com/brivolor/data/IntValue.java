package com.brivolor.data;

/**
 * A mutable int, for counters that several threads or callbacks share.
 */
public class IntValue
{
	private int value;

	public IntValue(int value)
	{
		this.value=value;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value=value;
	}
}
