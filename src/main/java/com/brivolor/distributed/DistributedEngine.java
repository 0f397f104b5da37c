package com.brivolor.distributed;

import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.InitializeException;

/**
 * An XML engine whose settings name the network engine it works with.
 */
public abstract class DistributedEngine extends XMLEngine
{
	protected DistributedEngine()
	{
		super();
	}

	protected DistributedEngine(String name) throws InitializeException
	{
		super(name);
	}

	protected DistributedEngine(String name,String xmlString) throws InitializeException
	{
		super(name,xmlString);
	}

	protected DistributedEngine(String name,DistributedEngineInitializer properties) throws InitializeException
	{
		super(name,properties);
	}
}
