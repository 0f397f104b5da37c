import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.io.FileUtility;
import com.brivolor.storage.EventInterface;
import com.brivolor.storage.RemoteStorageEngine;
import com.brivolor.storage.StorageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Does the storage server's part for one event, with the stand-in storage engine in the folder
 * "storage":
 *
 *   FireEvent EVENTCLASS -                                  prints the event's empty settings
 *   FireEvent EVENTCLASS SETTINGS.xml ACTION [FILE [PARAMETER...]]
 *
 * The second form saves the settings as the server does (updateSettingsBeforeSave, then
 * setSettings, written back to SETTINGS.xml), then stores FILE and fires the event on it, or on
 * the list (file, parameters) when parameters are given. The settings that the event leaves are
 * written back too.
 */
public class FireEvent
{
	public static void main(String[] args) throws Exception
	{
		String className = args[0].indexOf('.')>=0 ? args[0] : "com.brivolor.storage."+args[0];
		EventInterface event = (EventInterface)Class.forName(className).getDeclaredConstructor().newInstance();
		if(args[1].equals("-"))
		{
			System.out.println(new String(event.getEmptySettings()));
			return;
		}
		StorageEngine storageEngine = new StorageEngine(new File("storage"));
		File settingsFile = new File(args[1]);
		event.setSettings(event.updateSettingsBeforeSave(storageEngine,FileUtility.read(args[1])));
		FileUtility.write(settingsFile,event.getSettings(),false);
		if(args.length<4)
		{
			System.out.println(new String(event.getSettings()));
			return;
		}
		HierarchyFile file = storageEngine.saveFile(new File(args[3]));
		Object source = file;
		if(args.length>4)
		{
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(file);
			list.add(new ArrayList<String>(Arrays.asList(args).subList(4,args.length)));
			source = list;
		}
		try
		{
			System.out.println(event.execute(storageEngine,args[2],"FireEvent",false,source,null,new Object[0],new ArrayList<Object>()));
		}
		catch(Exception e)
		{
			System.out.println("Error: "+e.getMessage());
		}
		FileUtility.write(settingsFile,event.getSettings(),false);
		for(String record : RemoteStorageEngine.getRecords())
		{
			System.out.println("Stand-in recorded: "+record);
		}
	}
}
