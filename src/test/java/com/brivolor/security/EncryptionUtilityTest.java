/*
 * Tests EncryptionUtility's file encryption and decryption, the scrambling of names under a header
 * password, the handling of pause and stop, string encryption, and saved sessions. Before each
 * test an EncryptionEngine is made with its XML directory in a fresh temporary folder and marked
 * as running; after each test it is shut down. The encrypt and decrypt helpers fix the password
 * "secret" and most flags, so each test varies only overwrite, recursion and the header password.
 */
package com.brivolor.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptionUtilityTest
{
	@TempDir
	Path folder;

	private EncryptionEngine engine;

	@BeforeEach
	void startEngine() throws Exception
	{
		// The XML directory is set before the engine is made, so any .xml settings file lands in
		// the temp folder; the wrong-password test skips .xml names for that reason.
		XMLEngine.setXMLDirectory(folder.toString());
		engine = new EncryptionEngine("Test Engine");
		// main marks the work as running before it starts, as the tray's Stop needs.
		engine.setStopped(false);
	}

	@AfterEach
	void stopEngine() throws Exception
	{
		engine.shutDown();
	}

	private File write(String name,String text) throws Exception
	{
		File file = folder.resolve(name).toFile();
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(),text);
		return file;
	}

	/**
	 * The header-password flag is true exactly when a header password is given.
	 */
	private int encrypt(File file,boolean overwrite,boolean recursive,String headerPassword) throws Exception
	{
		return EncryptionUtility.encryptFile(file.getPath(),"secret",true,true,false,true,true,1,overwrite,recursive,engine,headerPassword!=null,headerPassword);
	}

	/**
	 * A null header password means none is given, as for files encrypted without one.
	 */
	private int decrypt(File file,String password,String headerPassword) throws Exception
	{
		return EncryptionUtility.decryptFile(file.getPath(),password,true,true,true,true,false,false,engine,headerPassword);
	}

	@Test
	void encryptedFileDecryptsBackAndTheShreddedPlainFileIsGone() throws Exception
	{
		File plain = write("a.txt","plain text");
		File encrypted = new File(plain.getPath()+".esenc");
		// One file is counted, the plain file is gone, and its text does not appear in the .esenc
		// output.
		assertEquals(1,EncryptionUtility.encryptFile(plain.getPath(),"secret",true,true,true,true,true,1,false,false,engine,false,null));
		assertFalse(plain.exists());
		assertFalse(new String(Files.readAllBytes(encrypted.toPath())).contains("plain text"));
		// An output of the program that is given to it again is left as it is.
		assertEquals(0,encrypt(encrypted,true,false,null));

		// With the right password, a.txt comes back with its text and the .esenc file is removed.
		assertEquals(1,decrypt(encrypted,"secret",null));
		assertEquals("plain text",Files.readString(plain.toPath()));
		assertFalse(encrypted.exists());
	}

	@Test
	void aWrongPasswordIsRefusedAndNothingIsWritten() throws Exception
	{
		File plain = write("a.txt","plain text");
		encrypt(plain,false,false,null);
		plain.delete();
		File encrypted = new File(plain.getPath()+".esenc");
		byte[] before = Files.readAllBytes(encrypted.toPath());
		// The refusal leaves the encrypted bytes unchanged, and the folder holds no other non-.xml
		// file, so no partial output is left.
		DataResourceException e = assertThrows(DataResourceException.class,()->decrypt(encrypted,"wrong",null));
		assertTrue(e.getMessage().contains("password is wrong"));
		assertArrayEquals(before,Files.readAllBytes(encrypted.toPath()));
		assertEquals(1,folder.toFile().list((dir,name)->!name.endsWith(".xml")).length);
	}

	@Test
	void aHeaderPasswordScramblesTheNameUntilItIsGiven() throws Exception
	{
		File plain = write("d.txt","hidden name");
		File clear = write("e.txt","shown name");
		// d.txt is encrypted under the header password "hp" and e.txt without one. The filter
		// finds d's output by excluding names that start with "e.txt", and that output's name must
		// not contain d.txt.
		encrypt(plain,false,false,"hp");
		encrypt(clear,false,false,null);
		plain.delete();
		File[] scrambled = folder.toFile().listFiles((dir,name)->name.endsWith(".esenc") && !name.startsWith("e.txt"));
		assertEquals(1,scrambled.length);
		assertFalse(scrambled[0].getName().contains("d.txt"));
		// isScrambled is true for an array that holds the scrambled output, and false for
		// e.txt.esenc with e.txt, whose names show the plain name.
		assertTrue(EncryptionUtility.isScrambled(new File[] {clear,scrambled[0]}));
		assertFalse(EncryptionUtility.isScrambled(new File[] {new File(clear.getPath()+".esenc"),clear}));

		// Without a header password, or with a wrong one, decryption throws and d.txt is not
		// restored; with "hp" it counts 1 and restores the text.
		assertThrows(DataResourceException.class,()->decrypt(scrambled[0],"secret",null));
		assertThrows(DataResourceException.class,()->decrypt(scrambled[0],"secret","wrong"));
		assertFalse(plain.exists());
		assertEquals(1,decrypt(scrambled[0],"secret","hp"));
		assertEquals("hidden name",Files.readString(plain.toPath()));
	}

	@Test
	void overwriteAndRecursionDecideWhatIsDone() throws Exception
	{
		write("dir/a.txt","a");
		write("dir/sub/b.txt","b");
		File dir = folder.resolve("dir").toFile();
		// Overwrite without recursion counts only dir/a.txt (1), and sub is left alone.
		assertEquals(1,encrypt(dir,true,false,null));
		assertFalse(new File(dir,"sub/b.txt.esenc").exists());
		// Without overwrite the existing a.txt.esenc stays and is not counted.
		File existing = new File(dir,"a.txt.esenc");
		byte[] before = Files.readAllBytes(existing.toPath());
		// Recursion without overwrite encrypts only sub/b.txt, giving 1.
		assertEquals(1,encrypt(dir,false,true,null));
		assertArrayEquals(before,Files.readAllBytes(existing.toPath()));
		assertTrue(new File(dir,"sub/b.txt.esenc").exists());
		// Overwrite with recursion counts both files (2) and rewrites a.txt.esenc, whose bytes
		// then differ from before.
		assertEquals(2,encrypt(dir,true,true,null));
		assertNotEquals(new String(before),new String(Files.readAllBytes(existing.toPath())));
	}

	@Test
	void encryptFileHoldsWhilePausedAndStopsWhenStopped() throws Exception
	{
		// The file holds 1024*1024 = 1048576 bytes. The engine is paused before the worker starts,
		// so after 1.5 seconds the worker must still be running with no output written.
		File plain = write("big.txt","x".repeat(1024*1024));
		File encrypted = new File(plain.getPath()+".esenc");
		engine.setPaused(true);
		// count stays -1 until the worker finishes and becomes -2 if it threw, so a failure in the
		// thread shows up as a wrong count.
		int[] count = {-1};
		Thread worker = new Thread(()->
		{
			try
			{
				count[0]=encrypt(plain,true,false,null);
			}
			catch(Exception e)
			{
				count[0]=-2;
			}
		});
		worker.start();
		worker.join(1500);
		assertTrue(worker.isAlive());
		assertFalse(encrypted.exists());
		// Once unpaused, the worker must finish within 10 seconds and count 1 file.
		engine.setPaused(false);
		worker.join(10000);
		assertEquals(1,count[0]);

		encrypted.delete();
		// A stopped engine makes encrypt return 0 and write no .esenc file, and the folder then
		// lists only big.txt.
		engine.setStopped(true);
		assertEquals(0,encrypt(plain,true,false,null));
		assertFalse(encrypted.exists());
		assertArrayEquals(new String[] {"big.txt"},folder.toFile().list());
	}

	@Test
	void encryptStringIsDeterministicAndDecryptStringRefusesOtherText() throws Exception
	{
		// The same text and key give the same output and another key gives a different one.
		// Decrypting plain text, or decrypting with another key, throws, and a null input gives
		// null.
		String encrypted = EncryptionUtility.encryptString("password","key");
		assertEquals(encrypted,EncryptionUtility.encryptString("password","key"));
		assertNotEquals(encrypted,EncryptionUtility.encryptString("password","other key"));
		assertEquals("password",EncryptionUtility.decryptString(encrypted,"key"));
		assertThrows(DataResourceException.class,()->EncryptionUtility.decryptString("password","key"));
		assertThrows(DataResourceException.class,()->EncryptionUtility.decryptString(encrypted,"other key"));
		assertNull(EncryptionUtility.encryptString(null,"key"));
	}

	@Test
	void aSavedSessionIsReusedWithoutADialogAndItsDefaultsCarriedOver() throws Exception
	{
		// The session file holds the password encrypted with SESSION_KEY, and the prompt returns
		// it. Options ending in "default" are copied to keys without that ending, so
		// deleteafterencryptiondefault gives deleteafter; overwrite is absent because no
		// overwritedefault was given.
		Files.writeString(folder.resolve(EncryptionUtility.SESSION_FILE),EncryptionUtility.encryptString("remembered",EncryptionUtility.SESSION_KEY));
		HashMap<String,String> options = new HashMap<String,String>();
		options.put("deleteafterencryptiondefault","true");
		options.put("recursivedefault","true");
		assertEquals("remembered",EncryptionUtility.promptForEncryptionPassword("a.txt","ES Encryption",true,options,"file",false,true,folder.toString(),60000));
		assertEquals("true",options.get("deleteafter"));
		assertEquals("true",options.get("recursive"));
		assertFalse(options.containsKey("overwrite"));
	}

	@Test
	void removeExpiredSessionsRemovesOnlyAnExpiredSession() throws Exception
	{
		// A fresh session file survives a 60000 ms expiry. Once its modified time is set back
		// 120000 ms, past that limit, it is removed.
		File session = folder.resolve(EncryptionUtility.SESSION_FILE).toFile();
		Files.writeString(session.toPath(),EncryptionUtility.encryptString("remembered",EncryptionUtility.SESSION_KEY));
		EncryptionUtility.removeExpiredSessions(folder.toString(),60000);
		assertTrue(session.exists());
		session.setLastModified(System.currentTimeMillis()-120000);
		EncryptionUtility.removeExpiredSessions(folder.toString(),60000);
		assertFalse(session.exists());
	}
}
