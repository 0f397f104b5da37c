package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.io.FileUtility;
import com.brivolor.security.EncryptionUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A plain stand-in for the storage server that fires the events; the server itself is not part
 * of this project. It keeps each stored file in a folder of its own, named after the file's id,
 * inside the folder it is given.
 */
public class StorageEngine
{
	private final File folder;

	public StorageEngine(File folder)
	{
		this.folder=folder;
	}

	/**
	 * Stores a copy of the file under a new id.
	 */
	public HierarchyFile saveFile(File file) throws DataResourceException
	{
		long id=1;
		String[] ids = folder.list();
		for(int x=0;ids!=null && x<ids.length;x++)
		{
			if(ids[x].matches("[0-9]+"))
			{
				id=Math.max(id,Long.parseLong(ids[x])+1);
			}
		}
		File stored = new File(new File(folder,String.valueOf(id)),file.getName());
		try
		{
			stored.getParentFile().mkdirs();
			Files.copy(file.toPath(),stored.toPath(),StandardCopyOption.REPLACE_EXISTING);
		}
		catch(IOException ioe)
		{
			throw new DataResourceException(ioe.getMessage(),ioe);
		}
		return getFile(id);
	}

	public HierarchyFile getFile(Long id) throws DataResourceException
	{
		HierarchyFile file = new HierarchyFile();
		file.setId(id);
		file.setName(getStoredFile(id).getName());
		return file;
	}

	public byte[] getFileBytes(String id) throws DataResourceException
	{
		try
		{
			return FileUtility.read(getStoredFile(Long.valueOf(id)).getPath());
		}
		catch(IOException ioe)
		{
			throw new DataResourceException(ioe.getMessage(),ioe);
		}
	}

	public boolean isEncrypted(Long id) throws DataResourceException
	{
		return getStoredFile(id).getName().endsWith(".esenc");
	}

	/**
	 * Decrypts the stored file in place, as the encryption program does.
	 */
	public void decryptFile(String id,String password) throws DataResourceException
	{
		EncryptionUtility.decryptFile(getStoredFile(Long.valueOf(id)).getPath(),password,true,true,true,false,false,false,null,null);
	}

	public String getDateFormat()
	{
		return "yyyy-MM-dd";
	}

	public String getTimestampFormat()
	{
		return "yyyy-MM-dd HH:mm:ss";
	}

	/**
	 * Records the pull: which tables, since when, and from which remote engine.
	 */
	public void synchronizeRecordsIncrementallyForTablesSecurely(String lastTime,String tables,RemoteStorageEngine remote) throws DataResourceException
	{
		RemoteStorageEngine.getRecords().add("pull of '"+tables+"' since '"+lastTime+"' from '"+remote.getName()+"'");
	}

	private File getStoredFile(Long id) throws DataResourceException
	{
		File[] files = new File(folder,String.valueOf(id)).listFiles();
		if(files==null || files.length!=1)
		{
			throw new DataResourceException("There is no stored file with id '"+id+"'.");
		}
		return files[0];
	}
}
