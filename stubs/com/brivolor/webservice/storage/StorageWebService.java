package com.brivolor.webservice.storage;

/**
 * A plain stand-in for the storage server's web service, which is not part of this project.
 */
public class StorageWebService
{
	/** The name of the storage engine that the web service serves by default. */
	public static final String ES_ENGINE = "Storage Engine";
}
