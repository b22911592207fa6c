/*
 * Robolectric shadow for android.util.Xml.parse(InputStream, Encoding, ContentHandler): it parses
 * with the JVM's SAX reader and sends every event to the given handler.
 */
package com.welberex;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/** Robolectric has no native Expat behind android.util.Xml.parse: the JVM's SAX parser does its work. */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace-aware, so the handler gets namespace URIs and local names.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			InputSource source = new InputSource(in);
			// Turns the enum name into a charset name, for example UTF_8 into UTF-8.
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			// The method may only throw IOException and SAXException, so a parser setup failure is
			// wrapped in a SAXException.
			throw new SAXException(e);
		}
	}
}
