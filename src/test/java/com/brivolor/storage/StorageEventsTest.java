/*
 * Tests the storage events end to end. Each test builds an event's settings entity and passes it
 * through saved, so the event's own save-time check and rewrite run. It then fires the event with
 * execute against a storage engine rooted in a temporary folder. The file stored in storeAFile
 * before each test, report.txt with id 1, is the source most events act on, so %name% expands to
 * report.txt and %id% to 1. The synchronization tests read the static record list of
 * RemoteStorageEngine, to which pushes and pulls append in order.
 */
package com.brivolor.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.security.EncryptionUtility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageEventsTest
{
	/**
	 * JUnit makes this directory fresh for each test, so the storage folder starts empty and the
	 * first saved file gets id 1.
	 */
	@TempDir
	Path folder;

	private StorageEngine storageEngine;
	private HierarchyFile file;

	@BeforeEach
	void storeAFile() throws Exception
	{
		// The engine's id folders sit in their own subfolder, apart from the source files the
		// tests write into the temporary root.
		storageEngine = new StorageEngine(folder.resolve("storage").toFile());
		file = storageEngine.saveFile(Files.writeString(folder.resolve("report.txt"),"report").toFile());
	}

	/** Saves the settings as the storage server does. */
	private static <T extends Event> T saved(T event,StorageEngine storageEngine,Object settings) throws Exception
	{
		// Serializes the entity, runs the event's save hook on it and stores the result back. The
		// tests rely on this step to reject bad settings with DataResourceException and, for
		// DecryptEvent, to encrypt the passwords.
		event.setSettings(event.updateSettingsBeforeSave(storageEngine,Event.getSettingsFromObject(settings)));
		return event;
	}

	private Object fire(Event event,Object source) throws Exception
	{
		// Fires as after a saveFile action, with false where %before% reports. The result array
		// holds "first", which %result[1]% expands to, so result indexes count from 1.
		return event.execute(storageEngine,"saveFile","test",false,source,null,new Object[] {"first"},new ArrayList<Object>());
	}

	@Test
	void writeToLogEventAppendsItsExpandedTextToItsExpandedFile() throws Exception
	{
		WriteToLogEventEntity entity = new WriteToLogEventEntity();
		entity.setLogFileName(folder.resolve("logs/%date%-%name%.log").toString());
		entity.setTextToWrite("saved %name% on %action% after %result[1]%;");
		WriteToLogEvent event = saved(new WriteToLogEvent(),storageEngine,entity);
		fire(event,file);
		// Firing twice shows that the text is appended, not overwritten: both texts land in the
		// same single log file.
		fire(event,file);
		File[] logs = folder.resolve("logs").toFile().listFiles();
		assertEquals(1,logs.length);
		// %date% expands in the engine's yyyy-MM-dd date format, giving the four, two and two
		// digits matched here.
		assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-report\\.txt\\.log"));
		assertEquals("saved report.txt on saveFile after first;saved report.txt on saveFile after first;",Files.readString(logs[0].toPath()));

		// An empty text, or a missing log file name, is rejected when the settings are saved, not
		// when the event fires.
		entity.setTextToWrite("");
		assertThrows(DataResourceException.class,()->saved(new WriteToLogEvent(),storageEngine,entity));
		entity.setTextToWrite("text");
		entity.setLogFileName(null);
		assertThrows(DataResourceException.class,()->saved(new WriteToLogEvent(),storageEngine,entity));
	}

	@Test
	void evaluateEventReplacesTagsAndParametersAndKeepsUnknownTags() throws Exception
	{
		EvaluateEventEntity entity = new EvaluateEventEntity();
		entity.setValue("%name% got %parameter[1]% and %parameter[2]%, %unknown% stays");
		// The source is a list whose first element supplies the file tags and whose second is a
		// list that %parameter[1]% and %parameter[2]% pick from, counting from 1.
		ArrayList<Object> source = new ArrayList<Object>(Arrays.asList(file,new ArrayList<String>(Arrays.asList("apples","pears"))));
		assertEquals("report.txt got apples and pears, %unknown% stays",fire(saved(new EvaluateEvent(),storageEngine,entity),source));
	}

	@Test
	void replaceTagsThrowsOnAnUnknownTagUnlessItIsKept() throws Exception
	{
		Event event = new EvaluateEvent();
		// The form without the last argument keeps unknown tags. Passing false there makes an
		// unknown tag throw, and so does a result index past the end of an empty result array.
		assertEquals("1 true %unknown%",event.replaceTags(storageEngine,"a","e",true,file,null,"%id% %before% %unknown%"));
		assertThrows(DataResourceException.class,()->event.replaceTags(storageEngine,"a","e",true,file,null,"%unknown%",false));
		assertThrows(DataResourceException.class,()->event.replaceTags(storageEngine,"a","e",true,file,new Object[0],"%result[1]%",false));
	}

	private static SynchronizeRecordsEventEntity synchronization(String name,boolean push,boolean useObjectContext)
	{
		SynchronizeRecordsEventEntity entity = new SynchronizeRecordsEventEntity();
		entity.setRemoteStorageEngineName(name);
		entity.setPush(push);
		entity.setUseObjectContext(useObjectContext);
		return entity;
	}

	private static String lastTime(Event event) throws Exception
	{
		return ((SynchronizeRecordsEventEntity)Event.getObjectFromSettings(event.getSettings())).getLastTime();
	}

	@Test
	void synchronizeRecordsEventPushesAndPullsTheSameTablesAndAdvancesTheLastTime() throws Exception
	{
		// The list is static and shared, so it is cleared to make indexes 0 to 2 refer to this
		// test's calls.
		RemoteStorageEngine.getRecords().clear();
		SynchronizeRecordsEvent push = saved(new SynchronizeRecordsEvent(),storageEngine,synchronization("Remote %name%",true,false));
		assertTrue(((String)fire(push,file)).startsWith("Successfully completed push synchronization with 'Remote report.txt'"));
		String tables = "es_objectSecurity;es_file;es_version;es_keywordValue;es_imageMarkup";
		// With no last time set, the push sends an empty one, and %name% in the remote name is
		// expanded against the source file.
		assertEquals("push of '"+tables+"' since '' to 'Remote report.txt'",RemoteStorageEngine.getRecords().get(0));
		String pushed = lastTime(push);

		SynchronizeRecordsEvent pull = new SynchronizeRecordsEvent();
		SynchronizeRecordsEventEntity entity = synchronization("Remote %name%",false,false);
		// Starting the pull from the push's stored time shows that the time is read from the
		// settings; afterwards the stored time is not earlier than it.
		entity.setLastTime(pushed);
		saved(pull,storageEngine,entity);
		fire(pull,file);
		assertEquals("pull of '"+tables+"' since '"+pushed+"' from 'Remote report.txt'",RemoteStorageEngine.getRecords().get(1));
		assertTrue(lastTime(pull).compareTo(pushed)>=0);

		// With useObjectContext true, the tables sent are just 'all', and the reply text names
		// them.
		assertTrue(((String)fire(saved(new SynchronizeRecordsEvent(),storageEngine,synchronization("Remote %name%",true,true)),file)).endsWith("for tables: all"));
		assertEquals("push of 'all' since '' to 'Remote report.txt'",RemoteStorageEngine.getRecords().get(2));

		assertThrows(DataResourceException.class,()->saved(new SynchronizeRecordsEvent(),storageEngine,synchronization("",true,true)));
	}

	@Test
	void aPushThatIsNotAnsweredTrueLeavesTheLastTime() throws Exception
	{
		// The event looks the remote up by the name in its settings, so this subclass, answering
		// false to every call, is the one it pushes to.
		RemoteStorageEngine refusing = new RemoteStorageEngine("Refusing Remote")
		{
			public String callMethod(String method,String[] parameters)
			{
				return "false";
			}
		};
		SynchronizeRecordsEventEntity entity = synchronization("Refusing Remote",true,true);
		entity.setLastTime("2020-01-01 00:00:00.0");
		SynchronizeRecordsEvent push = saved(new SynchronizeRecordsEvent(),storageEngine,entity);
		assertEquals("false",fire(push,file));
		// A push answered with anything but true returns that answer and leaves the stored last
		// time as it was.
		assertEquals("2020-01-01 00:00:00.0",lastTime(push));
		refusing.shutDown();
	}

	private static DecryptEventEntity passwords(String password,String verifiedPassword)
	{
		DecryptEventEntity entity = new DecryptEventEntity();
		entity.setPassword(password);
		entity.setVerifiedPassword(verifiedPassword);
		return entity;
	}

	@Test
	void decryptEventEncryptsItsPasswordsOnSaveAndRefusesAMismatch() throws Exception
	{
		DecryptEvent event = saved(new DecryptEvent(),storageEngine,passwords("pw","pw"));
		DecryptEventEntity entity = (DecryptEventEntity)Event.getObjectFromSettings(event.getSettings());
		// Saving encrypts the password under a fixed key; decrypting with that key gives back the
		// plain text.
		assertEquals("pw",EncryptionUtility.decryptString(entity.getPassword(),"esdecryptevent"));
		assertEquals(entity.getPassword(),entity.getVerifiedPassword());
		// Saving again leaves the settings unchanged, so an already encrypted password is not
		// encrypted a second time.
		assertEquals(new String(event.getSettings()),new String(event.updateSettingsBeforeSave(storageEngine,event.getSettings())));

		assertThrows(DataResourceException.class,()->saved(new DecryptEvent(),storageEngine,passwords("pw","other")));
	}

	@Test
	void decryptEventDecryptsAStoredEncryptedFileAndReportsAPlainOne() throws Exception
	{
		Path plain = Files.writeString(folder.resolve("x.txt"),"secret content");
		// Writes x.txt.esenc beside the plain file; the engine treats the stored copy as encrypted
		// because of that suffix.
		EncryptionUtility.encryptFile(plain.toString(),"pw",true,true,false,true,true,1,true,false,null,false,null);
		HierarchyFile stored = storageEngine.saveFile(new File(plain+".esenc"));
		DecryptEvent event = saved(new DecryptEvent(),storageEngine,passwords("pw","pw"));
		assertEquals("'x.txt.esenc' decrypted.",fire(event,stored));
		// Decryption happens in place inside the stored file's id folder, leaving x.txt there.
		assertEquals("secret content",Files.readString(folder.resolve("storage/"+stored.getId()+"/x.txt")));
		// A file without the .esenc suffix is reported as already decrypted rather than failing.
		assertEquals("'report.txt' was already decrypted.",fire(event,file));
	}
}
