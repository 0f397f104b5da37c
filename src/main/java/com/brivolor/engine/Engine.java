package com.brivolor.engine;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.Log;
import com.brivolor.security.LicenseEngine;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An engine has a name and its settings, and is registered under its name while it runs.
 */
public abstract class Engine
{
	private String name;
	private EngineInitializer properties;

	/**
	 * An engine that is not started, used only for its defaults.
	 */
	protected Engine()
	{
	}

	protected Engine(String name) throws InitializeException
	{
		this(name,null);
	}

	/**
	 * Starts the engine with the given settings, or with the defaults when they are null.
	 */
	protected Engine(String name,EngineInitializer properties) throws InitializeException
	{
		this.name=name;
		this.properties=(properties==null ? getDefaultEngineInitializer(name) : properties);
		EngineRegistry.register(this);
		initializeCallback();
	}

	/**
	 * Writes the error to the log.
	 */
	public static void log(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		Log.write(sw.toString());
	}

	public String getName()
	{
		return name;
	}

	public EngineInitializer getProperties()
	{
		return properties;
	}

	public EngineInitializer getDefaultEngineInitializer() throws InitializeException
	{
		return getDefaultEngineInitializer(name);
	}

	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException
	{
		return new EngineInitializer(name);
	}

	/** Called once the engine has its name and settings. */
	protected abstract void initializeCallback() throws InitializeException;

	/** Called when the engine shuts down. */
	protected void shutDownCallback() throws DataResourceException
	{
	}

	public void shutDown() throws DataResourceException
	{
		try
		{
			shutDownCallback();
		}
		finally
		{
			EngineRegistry.unregister(this);
		}
	}

	/** Saves the settings; engines that keep them somewhere override this. */
	public void saveProperties() throws DataResourceException
	{
	}

	public String getWorkingDirectory()
	{
		return properties.getWorkingDirectory();
	}

	/**
	 * Runs the engine under the demo license of the product and version that LicenseEngine
	 * names, and logs that it does.
	 */
	public void useDemoLicense()
	{
		Log.write(new StringBuffer().append("Engine '").append(name).append("' uses the demo license of product '").append(LicenseEngine.mp).append("' version ").append(LicenseEngine.productVersion).append('.').toString());
	}
}
