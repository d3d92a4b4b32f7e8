/*
 * Tests the XML result file format in both directions, along with its validation. A quota-exceeded
 * response is round-tripped through a string and a provider error with a null server response
 * through a file. A document whose status name is not a PushResponseType constant must be
 * rejected.
 */
package com.beltevex.webpush.postman.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternalResponseFileFormatTest {
	
	@Test
	void resultWrittenToWriterIsReadBack() throws Exception {
		final PushResponse response = PushResponse.quotaExceeded("429 Too Many Requests", 60);
		response.setMessageInformation("message-1", new RecipientInfo("recipient-1", "https://push.example.org/send/abc"));
		response.setSenderName("postman-1");
		// A StringWriter keeps the XML in memory so its raw text can be inspected before it is
		// parsed.
		final StringWriter writer = new StringWriter();
		
		ExternalResponseFileFormat.writeResponse(response, writer);
		final String xml = writer.toString();
		final PushResponse read = ExternalResponseFileFormat.readResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		
		// These pin the raw output: values are wrapped in CDATA sections, and the status is
		// written as code, constant name and result text.
		assertTrue(xml.contains("<status><![CDATA[200]]></status>"), xml);
		assertTrue(xml.contains("<status-name><![CDATA[QUOTA_EXCEEDED]]></status-name>"), xml);
		assertTrue(xml.contains("<status-text><![CDATA[quota exceeded]]></status-text>"), xml);
		assertEquals(PushResponseType.QUOTA_EXCEEDED, read.getType());
		assertEquals("429 Too Many Requests", read.getServerResponse());
		assertEquals("message-1", read.getMessageIdentifier());
		assertEquals("postman-1", read.getSenderName());
		assertEquals("recipient-1", read.getRecipientInfo().getRecipientIdentifier());
		assertEquals("https://push.example.org/send/abc", read.getRecipientInfo().getEndpoint());
	}
	
	@Test
	void resultWithoutServerResponseIsWrittenToFile(@TempDir Path directory) throws Exception {
		// A null server response must still be writable.
		final PushResponse response = PushResponse.providerError(null);
		response.setMessageInformation("message-2", new RecipientInfo("recipient-2", "https://push.example.org/send/def"));
		response.setSenderName("postman-2");
		final File xmlFile = directory.resolve("result.xml").toFile();
		
		ExternalResponseFileFormat.writeResponse(response, xmlFile);
		final PushResponse read = ExternalResponseFileFormat.readResponse(xmlFile);
		
		assertEquals(PushResponseType.PROVIDER_ERROR, read.getType());
		// The null server response is read back as an empty string, not as null.
		assertEquals("", read.getServerResponse());
		assertEquals("message-2", read.getMessageIdentifier());
	}
	
	@Test
	void unknownStatusNameIsRefused() {
		// DELIVERED is not one of the PushResponseType constants, whose full set PushResponseTest
		// checks, so reading it must throw IllegalArgumentException rather than return a response.
		final String xml = "<push-result><message-identifier>m</message-identifier><sent-by>s</sent-by>"
				+ "<recipient><recipient-identifier>r</recipient-identifier><endpoint>e</endpoint></recipient>"
				+ "<status-name>DELIVERED</status-name><status-content>c</status-content></push-result>";
		
		assertThrows(IllegalArgumentException.class,
				() -> ExternalResponseFileFormat.readResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
	}
}
