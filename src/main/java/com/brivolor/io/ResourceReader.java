package com.brivolor.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource from the class path.
 */
public class ResourceReader
{
	private final String path;

	public ResourceReader(String path)
	{
		this.path=path;
	}

	/**
	 * Returns the resource's bytes, or null when there is no such resource.
	 */
	public byte[] getBytes() throws IOException
	{
		InputStream in = ResourceReader.class.getResourceAsStream(path);
		if(in==null)
		{
			return null;
		}
		try
		{
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}
}
