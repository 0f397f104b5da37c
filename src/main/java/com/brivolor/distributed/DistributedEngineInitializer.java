package com.brivolor.distributed;

import com.brivolor.engine.EngineInitializer;

/**
 * The settings of an engine that works with a network engine.
 */
public class DistributedEngineInitializer extends EngineInitializer
{
	private static final long serialVersionUID = 1L;

	private String networkEngineName;

	public DistributedEngineInitializer()
	{
		super();
	}

	public DistributedEngineInitializer(String engineName)
	{
		super(engineName);
	}

	public String getNetworkEngineName()
	{
		return networkEngineName;
	}

	public void setNetworkEngineName(String value)
	{
		networkEngineName=value;
	}
}
