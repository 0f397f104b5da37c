package com.brivolor.storage;

import com.brivolor.engine.Engine;
import com.brivolor.exception.InitializeException;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the link to a remote storage server, which is not part of this project.
 * It registers under its name, and records the synchronizations asked of it instead of
 * performing them.
 */
public class RemoteStorageEngine extends Engine
{
	private static final List<String> records = new ArrayList<String>();

	public RemoteStorageEngine(String name) throws InitializeException
	{
		super(name);
	}

	protected void initializeCallback()
	{
	}

	/**
	 * The pushes and pulls recorded so far, one line each.
	 */
	public static List<String> getRecords()
	{
		return records;
	}

	/**
	 * Records a push for "synchronizeRecordsIncrementallyForTablesWithTime", whose parameters are
	 * the tables and the last time, and answers "true" when the tables are given. Any other
	 * method gets an error text.
	 */
	public String callMethod(String method,String[] parameters)
	{
		if(!method.equals("synchronizeRecordsIncrementallyForTablesWithTime"))
		{
			return "Error: unknown method '"+method+"'.";
		}
		if(parameters==null || parameters.length<2 || parameters[0]==null || parameters[0].length()<=0)
		{
			return "Error: no tables were given.";
		}
		records.add("push of '"+parameters[0]+"' since '"+parameters[1]+"' to '"+getName()+"'");
		return "true";
	}
}
