/*
 * Round-trips an EncryptionEngineInitializer through each XMLUtility encoder and its matching
 * decoder. The sample's names hold <, &, >, and both quote kinds, so every path must escape and
 * restore them. The test also pins the exact output of encodeString and the named entities that
 * decodeString accepts.
 */
package com.brivolor.io.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivolor.security.EncryptionEngineInitializer;

import org.junit.jupiter.api.Test;

class XMLUtilityTest
{
	private static EncryptionEngineInitializer sample()
	{
		// The engine name and network name carry characters that are special in XML, so a round
		// trip only passes if they are escaped.
		EncryptionEngineInitializer initializer = new EncryptionEngineInitializer("Sample <&> 'Engine'");
		initializer.setShredPasses(7);
		initializer.setNetworkEngineName("Network \"Engine\"");
		return initializer;
	}

	private static void assertSample(Object decoded)
	{
		EncryptionEngineInitializer initializer = (EncryptionEngineInitializer)decoded;
		assertEquals("Sample <&> 'Engine'",initializer.getEngineName());
		assertEquals(7,initializer.getShredPasses());
		assertEquals("Network \"Engine\"",initializer.getNetworkEngineName());
	}

	@Test
	void everyEncodingDecodesBackToTheObject() throws Exception
	{
		// The last round trip decodes the bytes of encode's string, as Event.getSettingsFromObject
		// and getObjectFromSettings do.
		assertSample(XMLUtility.decode(XMLUtility.encode(sample())));
		assertSample(XMLUtility.decode(XMLUtility.encodeCompact(sample())));
		assertSample(XMLUtility.decode(XMLUtility.encodeUTF16(sample())));
		assertSample(XMLUtility.decodeUnicode(XMLUtility.encodeUnicode(sample())));
		assertSample(XMLUtility.decode(XMLUtility.encode(sample()).getBytes()));
	}

	@Test
	void encodeStringEncodesEveryListedCharacterAndDecodeStringItsNamedEntities()
	{
		// encodeString writes numeric references, for example & becomes &#38;, while decodeString
		// is checked here on named entities.
		assertEquals("a&#38;b&#60;c&#62;d&#34;e&#61;f&#39;g",XMLUtility.encodeString("a&b<c>d\"e=f'g"));
		assertEquals("<a> 'b' \"c\"",XMLUtility.decodeString("&lt;a&gt; &apos;b&apos; &quot;c&quot;"));
	}
}
