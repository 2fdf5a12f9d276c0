/*
 * Static helpers that parse an XML file into a normalized DOM and run XPath queries on it, turning
 * any failure into a user-visible exception naming the file or expression.
 */
package com.ralvavia.plugin.api;

import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file into a DOM and selects nodes by XPath.
 */
public final class XMLToDocumentHelper {

	private XMLToDocumentHelper() {
	}

	public static Document loadDocument(File file) throws UserVisibleException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Secure processing limits parser resource use, and the next three features stop the
			// parser reading external entities or loading an external DTD, so no outside content
			// is fetched while parsing.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = factory.newDocumentBuilder().parse(file);
			// Normalizing merges adjacent text nodes, so text read by XPath is not split.
			document.getDocumentElement().normalize();
			return document;
		} catch (Exception e) {
			// A missing file, malformed XML or an unsupported feature all end as this one message,
			// with the original kept as the cause.
			throw new UserVisibleException("Failed to read " + file.getName(), e);
		}
	}

	public static NodeList xpath(Document document, String expression) throws UserVisibleException {
		try {
			// A new XPath object per call; an expression whose result is not a node set makes
			// evaluate throw, reported as a bad expression.
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression, document, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new UserVisibleException("Bad XPath " + expression, e);
		}
	}
}
