/*
 * Keeps an engine's settings as XML in a file named after the engine, in one directory that all
 * XML engines share. The constructors read that file, decode a given XML text, or take the
 * settings as given, and saveProperties writes them back to the same file. Read and decode
 * failures become InitializeException.
 */
package com.brivolor.engine;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.File;
import java.io.IOException;

/**
 * An engine whose settings are kept as XML in the file "<XML directory>/<name>.xml".
 */
public abstract class XMLEngine extends Engine
{
	/**
	 * Static and shared by every XML engine. It starts as the working directory, so change it
	 * before constructing an engine whose file lives elsewhere.
	 */
	private static String xmlDirectory = FileUtility.getWorkingDirectory();

	protected XMLEngine()
	{
		super();
	}

	/**
	 * Reads the settings from the engine's XML file, or uses the defaults when there is none.
	 */
	protected XMLEngine(String name) throws InitializeException
	{
		// A missing file gives null, and Engine's constructor then falls back to
		// getDefaultEngineInitializer.
		super(name,read(name));
	}

	protected XMLEngine(String name,String xmlString) throws InitializeException
	{
		// getBytes uses the platform's default charset.
		super(name,decode(xmlString.getBytes()));
	}

	protected XMLEngine(String name,EngineInitializer properties) throws InitializeException
	{
		super(name,properties);
	}

	public static String getXMLDirectory()
	{
		return xmlDirectory;
	}

	public static void setXMLDirectory(String value)
	{
		xmlDirectory=value;
	}

	private static File getXMLFile(String name)
	{
		return new File(xmlDirectory,new StringBuffer().append(name).append(".xml").toString());
	}

	private static EngineInitializer read(String name) throws InitializeException
	{
		File file = getXMLFile(name);
		if(!file.exists())
		{
			return null;
		}
		try
		{
			return decode(FileUtility.read(file.getPath()));
		}
		catch(IOException ioe)
		{
			throw new InitializeException(ioe.getMessage(),ioe);
		}
	}

	private static EngineInitializer decode(byte[] xml) throws InitializeException
	{
		try
		{
			return (EngineInitializer)XMLUtility.decode(xml);
		}
		catch(DataResourceException dre)
		{
			throw new InitializeException(dre.getMessage(),dre);
		}
	}

	/**
	 * Writes the settings to the engine's XML file.
	 */
	public void saveProperties() throws DataResourceException
	{
		try
		{
			// append is false, so the file is replaced rather than added to.
			FileUtility.write(getXMLFile(getName()),XMLUtility.encode(getProperties()).getBytes(),false);
		}
		catch(IOException ioe)
		{
			throw new DataResourceException(ioe.getMessage(),ioe);
		}
	}
}
