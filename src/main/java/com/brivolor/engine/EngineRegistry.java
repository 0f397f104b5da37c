package com.brivolor.engine;

import java.util.HashMap;

/**
 * The engines that are running, by name.
 */
public final class EngineRegistry
{
	private static final HashMap<String,Engine> engines = new HashMap<String,Engine>();

	private EngineRegistry()
	{
	}

	/**
	 * Returns the engine registered under the name, or null.
	 */
	public static synchronized Engine getEngine(String name)
	{
		return engines.get(name);
	}

	static synchronized void register(Engine engine)
	{
		engines.put(engine.getName(),engine);
	}

	static synchronized void unregister(Engine engine)
	{
		engines.remove(engine.getName(),engine);
	}
}
