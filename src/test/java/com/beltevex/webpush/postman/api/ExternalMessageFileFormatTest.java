/*
 * Tests that push messages survive the XML message file format. One test writes a fully populated
 * message to a temporary file and reads it back field by field. The other parses a hand-written
 * document from a stream, which fixes the element names the reader expects and shows that a
 * missing expiry element yields an empty Optional.
 */
package com.beltevex.webpush.postman.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternalMessageFileFormatTest {
	
	@Test
	void messageWrittenToFileIsReadBackWhole(@TempDir Path directory) throws Exception {
		final PushMessageData message = new PushMessageData(
				"message-1",
				new RecipientInfo("recipient-1", "https://push.example.org/send/abc"),
				Map.of("auth", "auth-secret", "p256dh", "public-key"),
				"Title",
				"Body & more",
				"https://example.org/link",
				"https://example.org/icon.png",
				Optional.of(ZonedDateTime.parse("2026-12-24T18:00+01:00[Europe/Berlin]")));
		final File xmlFile = directory.resolve("message.xml").toFile();
		
		// Writing and then reading the same file makes this a round trip.
		ExternalMessageFileFormat.writeMessage(message, xmlFile);
		final PushMessageData read = ExternalMessageFileFormat.readMessage(xmlFile);
		
		assertEquals("message-1", read.getMessageIdentifier());
		assertEquals("recipient-1", read.getRecipientInfo().getRecipientIdentifier());
		assertEquals("https://push.example.org/send/abc", read.getRecipientInfo().getEndpoint());
		assertEquals(message.getSecurityElements(), read.getSecurityElements());
		assertEquals("Title", read.getTitle());
		// The ampersand checks that text which XML must escape comes back unchanged.
		assertEquals("Body & more", read.getBody());
		assertEquals("https://example.org/link", read.getLinkURL());
		assertEquals("https://example.org/icon.png", read.getIconURL());
		// ZonedDateTime equality also compares the zone, so this passes only if the Europe/Berlin
		// region is kept, not just the instant or offset.
		assertEquals(message.getExpires(), read.getExpires());
	}
	
	@Test
	void messageWithoutExpiryIsReadFromStream() throws Exception {
		// No expires element appears, so the reader has to treat expiry as optional.
		final String xml = "<push-message><message-identifier>m2</message-identifier>"
				+ "<recipient><recipient-identifier>r2</recipient-identifier><endpoint>https://e</endpoint></recipient>"
				+ "<security><element name=\"auth\">a</element></security>"
				+ "<message><title>t</title><body>b</body><link-url>l</link-url><icon-url>i</icon-url></message>"
				+ "</push-message>";
		
		final PushMessageData read = ExternalMessageFileFormat.readMessage(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		
		assertEquals("m2", read.getMessageIdentifier());
		assertEquals("r2", read.getRecipientInfo().getRecipientIdentifier());
		assertEquals("https://e", read.getRecipientInfo().getEndpoint());
		// The name attribute becomes the map key, and the element text becomes its value.
		assertEquals(Map.of("auth", "a"), read.getSecurityElements());
		assertEquals("t", read.getTitle());
		assertEquals("b", read.getBody());
		assertEquals("l", read.getLinkURL());
		assertEquals("i", read.getIconURL());
		assertTrue(read.getExpires().isEmpty());
	}
}
