/*
 * Checks FileUtility's shredding and free-space cleaning against files in a JUnit temporary
 * folder. The shred tests write files through the write helper, then look at what remains: through
 * a hard link to the same data, or through the count that shred returns with and without
 * recursion. The cleaning test drives cleanFreeSpace with a listener that asks it to stop as soon
 * as any progress is reported.
 */
package com.brivolor.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilityTest
{
	@TempDir
	Path folder;

	/**
	 * Parent folders are created first, so nested names such as "dir/sub/c.txt" can be written in
	 * one call.
	 */
	private Path write(String name,String text) throws Exception
	{
		Path file = folder.resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file,text);
	}

	@Test
	void shredOverwritesTheBytesBeforeItDeletesTheFile() throws Exception
	{
		String text = "confidential ".repeat(1000);
		Path file = write("a.txt",text);
		// A second name for the same data shows what the shredder left in it.
		Path link = Files.createLink(folder.resolve("link"),file);
		// The text is 13 characters repeated 1000 times, 13000 bytes in all. Reading the link as
		// ISO-8859-1 maps each byte to one character, so the lengths compare exactly and show that
		// the data was overwritten in place, not truncated.
		assertEquals(1,FileUtility.shred(file.toFile(),2,false,null));
		assertFalse(Files.exists(file));
		String left = Files.readString(link,java.nio.charset.StandardCharsets.ISO_8859_1);
		assertEquals(text.length(),left.length());
		assertNotEquals(text,left);
		assertFalse(left.contains("confidential"));
	}

	@Test
	void shredCountsAFoldersFilesAndItsSubfoldersOnlyWhenRecursive() throws Exception
	{
		write("dir/a.txt","a");
		write("dir/b.txt","b");
		write("dir/sub/c.txt","c");
		File dir = folder.resolve("dir").toFile();
		// Non-recursive shredding counts only a.txt and b.txt (2) and leaves sub/c.txt. The
		// recursive call then counts only c.txt (1) and removes dir itself.
		assertEquals(2,FileUtility.shred(dir,1,false,null));
		assertTrue(new File(dir,"sub/c.txt").exists());
		assertEquals(1,FileUtility.shred(dir,1,true,null));
		assertFalse(dir.exists());
	}

	@Test
	void cleanFreeSpaceStoppedByItsListenerIsAbortedAndLeavesNoFile()
	{
		// isStopped turns true once setProgress has stored a value above zero, so the cleaning is
		// stopped right after its first progress report.
		FileUtilityListenerInterface listener = new FileUtilityListenerInterface()
		{
			private long progress;

			public boolean isPaused()
			{
				return false;
			}

			public boolean isStopped()
			{
				return progress>0;
			}

			public long getProgress()
			{
				return progress;
			}

			public void setProgress(long value)
			{
				progress=value;
			}
		};
		// The exact message, progress above zero and the absent esclean.tmp together show that the
		// work started, was stopped and removed its temporary file.
		IOException e = assertThrows(IOException.class,()->FileUtility.cleanFreeSpace(folder.toFile(),listener));
		assertEquals("Cleaning of free space aborted.",e.getMessage());
		assertTrue(listener.getProgress()>0);
		assertFalse(folder.resolve("esclean.tmp").toFile().exists());
	}
}
