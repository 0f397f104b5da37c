/*
 * Tests EncryptionEngine's static initializer string, the saving and reloading of its settings,
 * and main's handling of arguments. Settings are written into a temporary folder that XMLEngine is
 * pointed at, and a second engine of the same name must read them back. runMain captures what main
 * prints so that the usage lines can be compared exactly.
 */
package com.brivolor.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.engine.XMLEngine;
import com.brivolor.io.xml.XMLUtility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptionEngineTest
{
	@TempDir
	Path folder;

	@Test
	void staticInitializerStringNamesTheNetworkEngine() throws Exception
	{
		Object decoded = XMLUtility.decode(EncryptionEngine.getStaticInitializerString());
		assertEquals("Network Engine",((EncryptionEngineInitializer)decoded).getNetworkEngineName());
	}

	@Test
	void savedSettingsAreReadBackByANewEngineOfTheSameName() throws Exception
	{
		// Pointing XMLEngine at the temp folder makes saveProperties write "Saved Engine.xml"
		// there, where the second engine finds it.
		XMLEngine.setXMLDirectory(folder.toString());
		EncryptionEngine engine = new EncryptionEngine("Saved Engine");
		// A new engine starts with 1 shred pass, so the later 3 can only come from the saved file.
		assertEquals(1,engine.getShredPasses());
		engine.setShredPasses(3);
		engine.setDeleteAfterEncryptionDefault(true);
		engine.setOverwriteEncryptionDefault(false);
		engine.setSessionExpiration(1234);
		engine.saveProperties();
		engine.shutDown();
		assertTrue(folder.resolve("Saved Engine.xml").toFile().isFile());

		EncryptionEngine again = new EncryptionEngine("Saved Engine");
		assertEquals(3,again.getShredPasses());
		assertTrue(again.getDeleteAfterEncryptionDefault());
		assertEquals(false,again.getOverwriteEncryptionDefault());
		assertEquals(1234,again.getSessionExpiration());
		// The network engine name, which comes from the static initializer, is kept through the
		// save and reload.
		assertEquals("Network Engine",((EncryptionEngineInitializer)again.getProperties()).getNetworkEngineName());
		again.shutDown();
	}

	/**
	 * System.out is swapped for a buffer and restored in finally, even when main throws; the
	 * returned text is trimmed.
	 */
	private static String runMain(String... args)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes,true));
		try
		{
			EncryptionEngine.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return bytes.toString().trim();
	}

	@Test
	void anUnknownCommandPrintsTheUsageLine()
	{
		// An unrecognised flag after the engine name prints only the basic usage line.
		assertEquals("Usage: EncryptionEngine -e|-d password file",runMain("Encryption Engine","-bogus"));
	}

	/**
	 * No password or file follows "hp", so main prints the header-password usage line; that line
	 * appearing shows -headerpassword was recognised as a flag.
	 */
	@Test
	void aFlagThatFollowsARemovedFlagIsStillRead()
	{
		// -headerpassword moves into the place of -session, and must still be read as a flag.
		assertEquals("Usage: EncryptionEngine -e -headerpassword %headerpassword% %password% %file1% %file2% ...",runMain("Encryption Engine","-session","-headerpassword","hp"));
	}
}
