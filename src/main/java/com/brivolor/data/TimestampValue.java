package com.brivolor.data;

import java.sql.Timestamp;

/**
 * A timestamp value, whose text is the timestamp's own text.
 */
public class TimestampValue
{
	private final Timestamp value;

	public TimestampValue(Timestamp value)
	{
		this.value=value;
	}

	public String toString()
	{
		return value.toString();
	}
}
