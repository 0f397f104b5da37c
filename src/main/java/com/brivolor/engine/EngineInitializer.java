package com.brivolor.engine;

import java.io.Serializable;

/**
 * The settings an engine is started with. Each engine has one, which is saved as XML.
 */
public class EngineInitializer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String engineName;
	private String workingDirectory = "";

	public EngineInitializer()
	{
	}

	public EngineInitializer(String engineName)
	{
		this.engineName=engineName;
	}

	public String getEngineName()
	{
		return engineName;
	}

	public void setEngineName(String value)
	{
		engineName=value;
	}

	/** Gets the folder the engine works in; empty means the default. */
	public String getWorkingDirectory()
	{
		return workingDirectory;
	}

	public void setWorkingDirectory(String value)
	{
		workingDirectory=value;
	}
}
