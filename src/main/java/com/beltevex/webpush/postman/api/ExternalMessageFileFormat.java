/*
 * Converts push message data to and from an XML document rooted at push-message. Reading parses a
 * file or stream into a DOM tree, pulls each field out with a fixed XPath expression and builds a
 * PushMessageData from them. Writing streams the same element names and nesting with StAX, putting
 * every text value in a CDATA section. Reader and writer share no constants, so an element renamed
 * on one side must be renamed on the other, or readMessage will see it as missing.
 */
package com.beltevex.webpush.postman.api;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ExternalMessageFileFormat {
	
	// Reading
	
	public static PushMessageData readMessage(File xmlFile) throws Exception {
		// Each call builds a fresh parser, so concurrent reads share no parser state; parse and
		// conversion failures propagate to the caller.
		return convertXML(createDocumentBuilder().parse(xmlFile));
	}
	
	public static PushMessageData readMessage(InputStream xmlData) throws Exception {
		return convertXML(createDocumentBuilder().parse(xmlData));
	}
	
	private static final PushMessageData convertXML(Document document) throws XPathExpressionException {
		// Evaluating with XPathConstants.STRING gives the text of the first matching node, or an
		// empty string when nothing matches, so a missing element never yields null.
		XPath xpath = XPathFactory.newDefaultInstance().newXPath();
		
		// The leading // matches push-message at any depth, and if the document has several, only
		// the first in document order contributes each value.
		String messageIdentifier = read(document, xpath, "//push-message/message-identifier/text()");
		RecipientInfo recipientInfo = readRecipientInfo(document, xpath);
		Map<String, String> securityElements = readSecurityElements(document, xpath);
		String title = read(document, xpath, "//push-message/message/title/text()");
		String body = read(document, xpath, "//push-message/message/body/text()");
		String linkURL = read(document, xpath, "//push-message/message/link-url/text()");
		String iconURL = read(document, xpath, "//push-message/message/icon-url/text()");
		Optional<ZonedDateTime> expires = readOptionalDateTime(document, xpath, "//push-message/message/expires/text()");
		
		// read never returns null, so the constructor's null checks cannot reject a document with
		// missing title, body or URLs; those fields arrive as empty strings instead.
		return new PushMessageData(messageIdentifier, recipientInfo, securityElements, title, body, linkURL, iconURL, expires);
	}
	
	private static final DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		// Block external entities and DTDs
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		factory.setExpandEntityReferences(false);
		// DocumentBuilder instances are not required to be thread-safe, and creating one per parse
		// avoids sharing one between callers.
		return factory.newDocumentBuilder();
	}
	
	private static final RecipientInfo readRecipientInfo(Document document, XPath xpath) throws XPathExpressionException {
		String recipientIdentifier = read(document, xpath, "//push-message/recipient/recipient-identifier/text()");
		String endpoint = read(document, xpath, "//push-message/recipient/endpoint/text()");
		
		return new RecipientInfo(recipientIdentifier, endpoint);
	}
	
	private static final String read(Document document, XPath xpath, String expression) throws XPathExpressionException {
		// The cast holds because XPathConstants.STRING always makes evaluate return a String.
		return (String) xpath.evaluate(expression, document, XPathConstants.STRING);
	}
	
	private static final Optional<ZonedDateTime> readOptionalDateTime(Document document, XPath xpath, String expression) throws XPathExpressionException {
		String dateString = read(document, xpath, expression);
		// The empty check is what makes the optional element work: a missing expires element reads
		// as "" and becomes Optional.empty().
		if (dateString != null && !"".equals(dateString)) {
			// Accepts the ISO text that ZonedDateTime.toString produces, which is what
			// writeMessage writes; other text throws an unchecked DateTimeParseException out of
			// readMessage.
			return Optional.of(ZonedDateTime.parse(dateString));
		} else {
			return Optional.empty();
		}
	}
	
	private static final Map<String, String> readSecurityElements(Document document, XPath xpath) throws XPathExpressionException {
		Map<String, String> result = new HashMap<>();
		// Selects the element nodes themselves, not their text, because each one needs both its
		// name attribute and its content.
		NodeList nodes = (NodeList) xpath.evaluate("//push-message/security/element", document, XPathConstants.NODESET);
		
		for (int index = 0, size = nodes.getLength(); index < size; index++) {
			Node node = nodes.item(index);
			// Each name attribute becomes a key and the element text its value; two elements with
			// the same name leave only the later value, and no elements give an empty map.
			result.put(readAttribute(node, "name"), node.getTextContent());
		}
		
		return result;
	}
	
	private static final String readAttribute(Node node, String attributeName) {
		return node.getAttributes().getNamedItem(attributeName).getTextContent();
	}
	
	// Write
	
	public static void writeMessage(PushMessageData messageData, File xmlFile) throws Exception {
		// The file is written as UTF-8, and try-with-resources closes it once the inner
		// writeMessage has flushed.
		try (FileWriter fileWriter = new FileWriter(xmlFile, StandardCharsets.UTF_8)) {
			writeMessage(messageData, fileWriter);
		}
	}
	
	/**
	 * Flushes but never closes the given writer, so the caller keeps ownership of it.
	 */
	public static void writeMessage(PushMessageData messageData, Writer writer) throws Exception {
		final XMLStreamWriter xmlWriter = XMLOutputFactory.newDefaultFactory().createXMLStreamWriter(writer);
		
		xmlWriter.writeStartDocument();
		xmlWriter.writeStartElement("push-message");
		
		xmlWriter.writeStartElement("message-identifier");
		// CDATA keeps characters such as < and & verbatim instead of escaping them; the
		// constructor of PushMessageData guarantees none of these values is null.
		xmlWriter.writeCData(messageData.getMessageIdentifier());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("recipient");
		
		// Endpoint is written before recipient-identifier, which the reader tolerates because it
		// locates each child by path, not by position.
		xmlWriter.writeStartElement("endpoint");
		xmlWriter.writeCData(messageData.getRecipientInfo().getEndpoint());
		xmlWriter.writeEndElement();
			
		xmlWriter.writeStartElement("recipient-identifier");
		xmlWriter.writeCData(messageData.getRecipientInfo().getRecipientIdentifier());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("security");
		
		// The map comes from Map.copyOf, whose iteration order is unspecified, so the order of
		// element entries can differ between runs.
		for (final Map.Entry<String, String> securityElement : messageData.getSecurityElements().entrySet()) {
			xmlWriter.writeStartElement("element");
			xmlWriter.writeAttribute("name", securityElement.getKey());
			xmlWriter.writeCData(securityElement.getValue());
			xmlWriter.writeEndElement();
		}
		
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("message");
		
		xmlWriter.writeStartElement("title");
		xmlWriter.writeCData(messageData.getTitle());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("body");
		xmlWriter.writeCData(messageData.getBody());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("link-url");
		xmlWriter.writeCData(messageData.getLinkURL());
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("icon-url");
		xmlWriter.writeCData(messageData.getIconURL());
		xmlWriter.writeEndElement();
		
		// Omitting the element for an empty Optional is what readOptionalDateTime maps back to
		// Optional.empty().
		if (messageData.getExpires().isPresent()) {
			xmlWriter.writeStartElement("expires");
			xmlWriter.writeCData(messageData.getExpires().get().toString());
			xmlWriter.writeEndElement();
		}
		
		xmlWriter.writeEndElement();	// message
		
		xmlWriter.writeEndElement();	// push-message
		xmlWriter.writeEndDocument();
		xmlWriter.flush();
	}
}
