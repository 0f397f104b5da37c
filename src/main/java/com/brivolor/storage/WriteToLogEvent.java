package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Defines an basic event that writes String text to a log file.
 */
public class WriteToLogEvent extends Event
{
	public byte[] getEmptySettings() throws DataResourceException
	{
		WriteToLogEventEntity entity = new WriteToLogEventEntity();
		return Event.getSettingsFromObject(entity);
	}

	/**
	 * Both the log file name and the text to write must be non-empty before saving. The settings
	 * are returned unchanged.
	 */
	public byte[] updateSettingsBeforeSave(StorageEngine storageEngine, byte[] settings) throws DataResourceException
	{
		// get the settings
		Object settingsObject = Event.getObjectFromSettings(settings);
		if(!(settingsObject instanceof WriteToLogEventEntity))
		{
			throw new DataResourceException("The write to log event save failed because the supplied " +
					 										 "settings was not an WriteToLogEventEntity object.");
		}

		// determine if the required values are present
		WriteToLogEventEntity entity = (WriteToLogEventEntity)settingsObject;
		String text = entity.getLogFileName();
		if(text == null || text.length() <= 0)
		{
			throw new DataResourceException("The write to log event save failed because there was no 'log file name'.");
		}

		text = entity.getTextToWrite();
		if(text == null || text.length() <= 0)
		{
			throw new DataResourceException("The write to log event save failed because there was no 'text to write'.");
		}

		return settings;
	}

	/**
	 * Determines if this event is available.
	 * This allows fine grained control over events,
	 * like creating and validating fields
	 *
	 * @param storageEngine the engine to work with
	 * @param type the data resource type this event is being executed on, folder, keywordType, etc.
	 * @return true if the event is availble and supported, false if not.
	 */
	public boolean isSupported(StorageEngine storageEngine, Object type)
	{
		return true;
	}

	/**
	 * The required values are checked again at run time, because the stored settings are read
	 * afresh from getSettings().
	 */
	public Object execute(StorageEngine storageEngine, String action, String method, boolean beforeMethod,
																	Object currentDataResourceObject, Object oldDataResourceObject,
																	Object[] additionalParameters, ArrayList iterationList)
																									throws DataResourceException, FriendlyException,
																																			   VetoException
	{
		// get the settings
		Object settingsObject = Event.getObjectFromSettings(getSettings());
		if(!(settingsObject instanceof WriteToLogEventEntity))
		{
			throw new DataResourceException("The write to log event failed because the supplied " +
					 										 "settings was not an WriteToLogEventEntity object.");
		}

		// determine if the required values are present
		WriteToLogEventEntity entity = (WriteToLogEventEntity)settingsObject;
		String logFileName = entity.getLogFileName();
		if(logFileName == null || logFileName.length() <= 0)
		{
			throw new DataResourceException("The write to log event failed because there was no 'program file name'.");
		}

		// expand any possible tags in the log file name
		logFileName = StringValue.expandString(logFileName, true, storageEngine.getDateFormat(), storageEngine.getTimestampFormat());

		// The file name is expanded first and then its event tags are replaced, so each object or
		// date can write to its own file.
		logFileName = replaceTags(storageEngine, action, method, beforeMethod,
																				  currentDataResourceObject, additionalParameters, logFileName);

		// determine if the required values are present
		String text = entity.getTextToWrite();
		if(text == null || text.length() <= 0)
		{
			throw new DataResourceException("The write to log event save failed because there was no 'text to write'.");
		}

		// expand any possible tags in the text
		text = StringValue.expandString(text, true, storageEngine.getDateFormat(), storageEngine.getTimestampFormat());

		// The text goes through the same expansion as the name, so tags in the message resolve
		// against the current object.
		text = replaceTags(storageEngine, action, method, beforeMethod,
																				  currentDataResourceObject, additionalParameters, text);
		// write to the file now
		try
		{
			// The text is written as expanded, and getBytes() encodes it with the platform default
			// charset.
			FileUtility.write(new File(logFileName), text.getBytes(), true);

			// return the success message
			return "Text written to '" + logFileName + "'";
		}
		catch(IOException ioe)
		{
			// Any IOException is wrapped so that callers only deal with DataResourceException.
			throw new DataResourceException("The write to log event save failed: "  +
							ioe.getMessage(), ioe);
		}
	}
}
