/*
 * Runs a configured record synchronization between the local storage engine and a remote engine
 * whose name comes from the saved settings. updateSettingsBeforeSave rejects settings that lack a
 * remote engine name. execute decodes the settings again, resolves the engine name, picks the
 * tables for the current data resource's type, and then pushes through the remote engine or pulls
 * through the local one. After a successful run it writes the run's start time back into the
 * settings, so the next run continues from there.
 */
package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyActionEventTransaction;
import com.brivolor.hierarchy.HierarchyDocumentIndex;
import com.brivolor.hierarchy.HierarchyDynamicName;
import com.brivolor.hierarchy.HierarchyEvent;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderIndex;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyKeywordType;
import com.brivolor.hierarchy.HierarchyMimeType;
import com.brivolor.hierarchy.HierarchySchedule;
import com.brivolor.hierarchy.HierarchyScheduleEvent;
import com.brivolor.hierarchy.HierarchySecurityGroup;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.hierarchy.HierarchyUserProfileData;
import com.brivolor.hierarchy.HierarchyVolume;
import com.brivolor.webservice.storage.StorageWebService;

import java.sql.Timestamp;
import java.util.ArrayList;

public class SynchronizeRecordsEvent extends Event
{
	private static Object TIME_CRITICAL_SECTION =  new Object();

	/**
	 * Serializes a default-constructed SynchronizeRecordsEventEntity into the byte form that
	 * Event.getObjectFromSettings decodes.
	 */
	public byte[] getEmptySettings() throws DataResourceException 
	{
		SynchronizeRecordsEventEntity entity = new SynchronizeRecordsEventEntity();
		
		return Event.getSettingsFromObject(entity);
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
		// Accepts every storage engine and data resource type.
		return true;
	}

	public byte[] updateSettingsBeforeSave(StorageEngine storageEngine, byte[] settings) throws DataResourceException
	{
		Object settingsObject = Event.getObjectFromSettings(settings);

		// A decoded object of any other class, or a null result, fails this check before the cast
		// below.
		if(!(settingsObject instanceof SynchronizeRecordsEventEntity))
		{
			throw new DataResourceException("The synchronize records event save failed because the supplied " +
					 										 "settings was not an SynchronizeRecordsEventEntity object.");
		}

		SynchronizeRecordsEventEntity entity = (SynchronizeRecordsEventEntity)settingsObject;

		String remoteStorageEngineName = entity.getRemoteStorageEngineName();
		// Only presence is checked, so a name made only of spaces still passes here.
		if(remoteStorageEngineName == null || remoteStorageEngineName.length() <= 0) 
		{
			throw new DataResourceException("The synchronize records event save failed because a remote storage engine name was not provided.");
		}
		
		// The bytes are returned unchanged, so saving never rewrites the stored settings.
		return settings;
	}

	public Object execute(StorageEngine storageEngine, String action, String method, boolean beforeMethod,
																	Object currentDataResourceObject, Object oldDataResourceObject, 
																	Object[] additionalParameters, ArrayList iterationList)  
																									throws  DataResourceException, FriendlyException, VetoException
	{
		// get the settings
		Object settingsObject = Event.getObjectFromSettings(getSettings());
		// execute reads the stored bytes from getSettings, not the bytes checked at save, so it
		// checks them again.
		if(!(settingsObject instanceof SynchronizeRecordsEventEntity)) 		
		{ 
			throw new DataResourceException("The synchronize records event failed because the supplied settings was not an SynchronizeRecordsEntity object.");
		}
			
		SynchronizeRecordsEventEntity entity = (SynchronizeRecordsEventEntity)settingsObject; 
					
		// get the remote engine
		String remoteStorageEngineName = entity.getRemoteStorageEngineName();
		if(remoteStorageEngineName == null || remoteStorageEngineName.length() <= 0)
		{
			throw new DataResourceException("The synchronize records event failed because a" +
																					" remote storage engine name was not provided.");
		}
			
		// expand any possible tags in the engine name
		RemoteStorageEngine remoteStorageEngine = null;
		
		// Spaces around the configured name are trimmed before expansion. expandString then fills
		// date and timestamp tags using the local engine's formats, and replaceTags fills tags
		// taken from the action, method and current object.
		remoteStorageEngineName = remoteStorageEngineName.trim();
		remoteStorageEngineName = StringValue.expandString(remoteStorageEngineName, true,
																											 storageEngine.getDateFormat(),
																											 storageEngine.getTimestampFormat());
		
		remoteStorageEngineName = replaceTags(storageEngine, action, method, beforeMethod, 
																				  currentDataResourceObject, additionalParameters, remoteStorageEngineName);

		// get a registered engine, or create a new one
		try
		{
			// A registered engine is reused only when it is a RemoteStorageEngine; any other
			// result makes a new RemoteStorageEngine from the resolved name.
			Engine engine = EngineRegistry.getEngine(remoteStorageEngineName);
			if(engine instanceof RemoteStorageEngine) { remoteStorageEngine = (RemoteStorageEngine)engine; }
			else { remoteStorageEngine = new RemoteStorageEngine(remoteStorageEngineName); }
	
			String lastSynchronizationTime;
			// es_objectSecurity is always included. A type matched below appends its tables with
			// ';' separators, and an unmatched type syncs only es_objectSecurity.
			String tables = "es_objectSecurity"; 

			// add the proper tables for the given object
			if(currentDataResourceObject instanceof HierarchyFile)
			{
				tables += ";es_file;es_version;es_keywordValue;es_imageMarkup";
			}
			else if(currentDataResourceObject instanceof HierarchyFolder)
			{
				tables += ";es_folder;es_keywordValue;es_workflowItem;es_historyLink;es_historyTransaction";
			}
			else if(currentDataResourceObject instanceof HierarchyFolderIndex)
			{
				tables += ";es_folderIndex;es_documentIndexLink";
			}
			else if(currentDataResourceObject instanceof HierarchyDocumentIndex)
			{
				tables += ";es_documentIndex;es_documentIndexLink";
			}
			else if(currentDataResourceObject instanceof HierarchyFolderType)
			{
				tables += ";es_folderType;es_folderTypeDynamicName;es_keywordLinkType";
			}
			else if(currentDataResourceObject instanceof HierarchyKeywordType)
			{
				tables += ";es_keywordType;es_keywordLinkType;es_keywordValue";
			}
			else if(currentDataResourceObject instanceof HierarchyDynamicName)
			{
				tables += ";es_dynamicName;es_folderTypeDynamicName";
			}
			else if(currentDataResourceObject instanceof HierarchyActionEvent)
			{
				tables += ";es_actionEvent;es_actionEventCheck;es_actionEventCheckParameter;es_actionEventTransaction";
			}
			else if(currentDataResourceObject instanceof HierarchyScheduleEvent)
			{
				tables += ";es_scheduleEvent;es_scheduleEventCheck;es_scheduleEventCheckParameter;" +
								  "es_scheduleEventTransaction";
			}
			else if(currentDataResourceObject instanceof HierarchyActionEventTransaction)
			{
				tables += ";es_actionEventTransaction";
			}
			else if(currentDataResourceObject instanceof HierarchyEvent)
			{
				tables += ";es_event;es_scheduleEvent;es_actionEvent";
			}
			else if(currentDataResourceObject instanceof HierarchyMimeType)
			{
				tables += ";es_mimeType";
			}
			else if(currentDataResourceObject instanceof HierarchySchedule)
			{
				tables += ";es_schedule;es_scheduleEvent";
			}
			else if(currentDataResourceObject instanceof HierarchySecurityUser)
			{
				tables += ";es_user;es_userInternal;es_userGroup;es_userProfileData";
			}
			else if(currentDataResourceObject instanceof HierarchySecurityGroup)
			{
				tables += ";es_group;es_groupInternal;es_userGroup";
			}
			else if(currentDataResourceObject instanceof HierarchyUserProfileData)
			{
				tables += ";es_userProfileData";
			}
			else if(currentDataResourceObject instanceof HierarchyVolume)
			{
				tables += ";es_volume";
			}
			
			// get the last synchronization time
			String lastTime = entity.getLastTime();
			// The text 'null' in any case, and an empty string, are folded to null, and null then
			// becomes the empty string. The parameters below therefore never carry a null time.
			if(lastTime != null && 
					 ( lastTime.equalsIgnoreCase("null") ||
					   lastTime.length() <= 0 ))
			{
				lastTime = null;
			}
			if(lastTime == null) { lastTime = ""; }

			// With the object's context, all tables are synced, by a push and a pull alike.
			if(entity.getUseObjectContext()) { tables = "all"; }

			// perform the synchronization
			String[] parameters = new String[] { tables, lastTime };
	
			// The time is taken before the synchronization starts, and this is the value that gets
			// stored. The next run therefore asks for changes since this run began, which takes in
			// records altered while it was running.
			lastSynchronizationTime =  new TimestampValue(new Timestamp(System.currentTimeMillis())).toString();

			if(entity.getPush())
			{
				// The table list and last time go to the remote method as string parameters; only
				// a reply of 'true', in any case, counts as success.
				String answer = remoteStorageEngine.callMethod("synchronizeRecordsIncrementallyForTablesWithTime", parameters);
				if(answer != null && answer.equalsIgnoreCase("true"))
				{
					// update the last sync time and return success
					entity.setLastTime(lastSynchronizationTime);
					// Writing the settings back is what keeps the new last time; without it every
					// run would repeat from the old time.
					setSettings(Event.getSettingsFromObject(entity));
	
					// The time is read again so the message reports when the run finished, not the
					// stored start time.
					lastSynchronizationTime =  new TimestampValue(new Timestamp(System.currentTimeMillis())).toString();
					return "Successfully completed push synchronization with '" + remoteStorageEngineName +
															 "' at '" + lastSynchronizationTime + 
															 "' for tables: " + tables;
				}
				// A null or other reply is returned as is and the last time stays unchanged, so
				// the next run starts again from the earlier time.
				return answer;
			}
			else
			{
				// A pull has no reply to check. If this call throws, the last-time update below is
				// skipped and the settings keep the previous value.
				storageEngine.synchronizeRecordsIncrementallyForTablesSecurely(lastTime, 
																																			 tables, 
																																			 remoteStorageEngine);
				entity.setLastTime(lastSynchronizationTime);
				setSettings(Event.getSettingsFromObject(entity));
										
				lastSynchronizationTime =  new TimestampValue(new Timestamp(System.currentTimeMillis())).toString();
				return "Successfully completed pull synchronization with '" + remoteStorageEngineName +
																"' at '" + lastSynchronizationTime + 
																"' for tables: " + tables;
			}
		}
		catch(InitializeException ie)
		{
			// An InitializeException is rethrown as DataResourceException, keeping its message and
			// cause.
			throw new DataResourceException(ie.getMessage(), ie);
		}
	}
	
	
	private String getDomainName(String userId)
	{
		if (userId == null)
		{
			return null;
		}
		int p = userId.indexOf( "\\" );
		String domainName = null;
		if (p > 0)
		{
			domainName = userId.substring(0, p);
		}
		else
		{
			domainName = StorageWebService.ES_ENGINE;

		}
		return domainName;
	}

}
