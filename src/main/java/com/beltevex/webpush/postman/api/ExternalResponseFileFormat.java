/*
 * Writes a PushResponse to, and reads it back from, an XML document rooted at push-result, laid
 * out like the message format. Writing records the message identifier, sender, recipient, the
 * status as numeric code, enum name and text, and any raw server response. Reading rebuilds the
 * type from the enum name alone, then attaches identifier, recipient and sender through setters.
 * Retry seconds are not stored, so every response read back carries -1.
 */
package com.beltevex.webpush.postman.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class ExternalResponseFileFormat {
	
	// Write
	
	public static void writeResponse(PushResponse pushResponse, File xmlFile) throws Exception {
		// Output is UTF-8, and the file is closed after the inner writeResponse flushes.
		try (FileWriter fileWriter = new FileWriter(xmlFile, StandardCharsets.UTF_8)) {
			writeResponse(pushResponse, fileWriter);
		}
	}
	
	public static void writeResponse(PushResponse pushResponse, Writer writer) throws Exception {
		// The writer passed in is flushed but not closed; getRecipientInfo is dereferenced, so
		// setMessageInformation must have run on the response first.
		final XMLStreamWriter xmlWriter = XMLOutputFactory.newDefaultFactory().createXMLStreamWriter(writer);
		
		xmlWriter.writeStartDocument();
		xmlWriter.writeStartElement("push-result");
		
		xmlWriter.writeStartElement("message-identifier");
		xmlWriter.writeCData(pushResponse.getMessageIdentifier());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("sent-by");
		xmlWriter.writeCData(pushResponse.getSenderName());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("recipient");
		
		xmlWriter.writeStartElement("endpoint");
		xmlWriter.writeCData(pushResponse.getRecipientInfo().getEndpoint());
		xmlWriter.writeEndElement();
			
		xmlWriter.writeStartElement("recipient-identifier");
		xmlWriter.writeCData(pushResponse.getRecipientInfo().getRecipientIdentifier());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("status");
		// Written for other consumers only: readResponse ignores it. For QUOTA_EXCEEDED this
		// element holds "200".
		xmlWriter.writeCData(Integer.toString(pushResponse.getType().getCode()));
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("status-name");
		// The enum constant name is the field readResponse uses with valueOf, so renaming a
		// constant makes older files unreadable.
		xmlWriter.writeCData(pushResponse.getType().name());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("status-text");
		xmlWriter.writeCData(pushResponse.getType().getResultText());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("status-content");
		// A null server response still produces an empty status-content element, which reads back
		// as an empty string, not null.
		if (pushResponse.getServerResponse() != null) {
			xmlWriter.writeCData(pushResponse.getServerResponse());
		}
		xmlWriter.writeEndElement();
		
		xmlWriter.writeEndElement();	// push-result
		xmlWriter.writeEndDocument();
		xmlWriter.flush();
	}
	
	// Read
	
	public static final PushResponse readResponse(File xmlFile) throws Exception {
		// The stream is closed by try-with-resources after parsing finishes.
		try (FileInputStream fileInputStream = new FileInputStream(xmlFile)) {
			return readResponse(fileInputStream);
		}
	}
	
	public static final PushResponse readResponse(InputStream xmlData) throws Exception {
		return convertXML(createDocumentBuilder().parse(xmlData));
	}
	
	private static final PushResponse convertXML(Document document) throws XPathExpressionException {
		XPath xpath = XPathFactory.newDefaultInstance().newXPath();
		
		String messageIdentifier = read(document, xpath, "//push-result/message-identifier/text()");
		String senderName = read(document, xpath, "//push-result/sent-by/text()");
		RecipientInfo recipientInfo = readRecipientInfo(document, xpath);
		// A missing status-name yields "", and valueOf on "" or on any unknown name throws
		// IllegalArgumentException.
		String statusName = read(document, xpath, "//push-result/status-name/text()");
		String statusContent = read(document, xpath, "//push-result/status-content/text()");
		
		// -1 fills the retry delay the format does not carry; the package-private constructor is
		// reachable because both classes share a package.
		PushResponse pushResponse = new PushResponse(PushResponseType.valueOf(statusName), statusContent, -1);
		pushResponse.setMessageInformation(messageIdentifier, recipientInfo);
		pushResponse.setSenderName(senderName);
		
		return pushResponse;
	}
	
	private static final DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		// Block external entities and DTDs
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}
	
	private static final String read(Document document, XPath xpath, String expression) throws XPathExpressionException {
		return (String) xpath.evaluate(expression, document, XPathConstants.STRING);
	}
	
	private static final RecipientInfo readRecipientInfo(Document document, XPath xpath) throws XPathExpressionException {
		String recipientIdentifier = read(document, xpath, "//push-result/recipient/recipient-identifier/text()");
		String endpoint = read(document, xpath, "//push-result/recipient/endpoint/text()");
		
		return new RecipientInfo(recipientIdentifier, endpoint);
	}
}
