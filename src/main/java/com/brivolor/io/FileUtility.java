package com.brivolor.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.SecureRandom;

/**
 * File helpers, including shredding files and sanitizing a drive's free space.
 */
public final class FileUtility
{
	private static final int BUFFER_SIZE = 1024*1024;

	private FileUtility()
	{
	}

	/**
	 * Writes the bytes to the file, after any bytes already there when append is true. The
	 * file's folders are created.
	 */
	public static void write(File file,byte[] bytes,boolean append) throws IOException
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if(parent!=null)
		{
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file,append);
		try
		{
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}

	public static byte[] read(String path) throws IOException
	{
		return Files.readAllBytes(new File(path).toPath());
	}

	public static boolean exists(String path)
	{
		return new File(path).exists();
	}

	public static File[] getRoots()
	{
		return File.listRoots();
	}

	public static String getWorkingDirectory()
	{
		return System.getProperty("user.dir");
	}

	public static String getTempDirectory()
	{
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Waits while the listener is paused. Returns true when the listener asks the work to stop.
	 * A null listener never pauses or stops.
	 */
	public static boolean waitWhilePaused(FileUtilityListenerInterface listener)
	{
		while(listener!=null && listener.isPaused() && !listener.isStopped())
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException ie)
			{
				Thread.currentThread().interrupt();
				return true;
			}
		}
		return listener!=null && listener.isStopped();
	}

	/**
	 * Overwrites a file passes times with random bytes, each pass forced to disk, then deletes
	 * it. A folder's files are shredded, and its subfolders' too when recursive, and each folder
	 * left empty is removed. Returns the number of files shredded; the work ends early when the
	 * listener stops it.
	 */
	public static int shred(File file,int passes,boolean recursive,FileUtilityListenerInterface listener) throws IOException
	{
		int count=0;
		if(file.isDirectory())
		{
			File[] children = file.listFiles();
			for(int x=0;children!=null && x<children.length;x++)
			{
				if(children[x].isFile() || recursive)
				{
					count+=shred(children[x],passes,recursive,listener);
				}
				if(waitWhilePaused(listener))
				{
					return count;
				}
			}
			String[] left = file.list();
			if(left!=null && left.length==0)
			{
				file.delete();
			}
			return count;
		}
		if(!file.isFile())
		{
			return 0;
		}
		SecureRandom random = new SecureRandom();
		byte[] buffer = new byte[BUFFER_SIZE];
		RandomAccessFile raf = new RandomAccessFile(file,"rw");
		try
		{
			long length=raf.length();
			for(int pass=0;pass<passes;pass++)
			{
				raf.seek(0);
				for(long done=0;done<length;done+=buffer.length)
				{
					if(waitWhilePaused(listener))
					{
						return 0;
					}
					random.nextBytes(buffer);
					raf.write(buffer,0,(int)Math.min(buffer.length,length-done));
				}
				raf.getFD().sync();
			}
		}
		finally
		{
			raf.close();
		}
		file.delete();
		return 1;
	}

	/**
	 * Fills the folder's drive with the file esclean.tmp until no space is left, reporting the
	 * bytes written through setProgress, then removes the file. Returns the bytes written.
	 * Throws IOException("Cleaning of free space aborted.") when the listener stops the work.
	 */
	public static long cleanFreeSpace(File folder,FileUtilityListenerInterface listener) throws IOException
	{
		File file = new File(folder,"esclean.tmp");
		byte[] buffer = new byte[BUFFER_SIZE];
		new SecureRandom().nextBytes(buffer);
		int chunk=buffer.length;
		long written=0;
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			while(true)
			{
				if(waitWhilePaused(listener))
				{
					throw new IOException("Cleaning of free space aborted.");
				}
				try
				{
					out.write(buffer,0,chunk);
				}
				catch(IOException full)
				{
					// The drive is full, which is what the work set out to do. Small pieces then
					// fill the space that a whole buffer no longer fits in.
					if(chunk<=4096)
					{
						break;
					}
					chunk=4096;
					continue;
				}
				written+=chunk;
				if(listener!=null)
				{
					listener.setProgress(written);
				}
			}
		}
		finally
		{
			try
			{
				out.getFD().sync();
				out.close();
			}
			catch(IOException ioe)
			{
				// Syncing can fail on a full drive; the file is removed all the same.
				out.close();
			}
			file.delete();
		}
		return written;
	}
}
