package com.brivolor.io;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * The log file that Engine.log writes to. Until it is initialized, entries go to standard error.
 */
public final class Log
{
	private static String path;

	private Log()
	{
	}

	/**
	 * From now on entries are appended to the given file. Its folder is created.
	 */
	public static void initialize(String logPath)
	{
		new File(logPath).getAbsoluteFile().getParentFile().mkdirs();
		path=logPath;
	}

	/**
	 * Appends one entry, with the time it was written.
	 */
	public static synchronized void write(String text)
	{
		String entry=new StringBuffer().append(new Timestamp(System.currentTimeMillis())).append(' ').append(text).append(System.lineSeparator()).toString();
		if(path!=null)
		{
			try
			{
				FileUtility.write(new File(path),entry.getBytes(),true);
				return;
			}
			catch(IOException ioe)
			{
				// The entry still reaches standard error below.
			}
		}
		System.err.print(entry);
	}
}
