/*
 * Fetches XML over HTTP and parses it into a DOM tree. fetchDocument opens a connection with
 * five-second connect and read timeouts and caching off, then hands the response stream to
 * parseDocument. It closes the stream and then disconnects, in that order, even when parsing
 * throws. parseDocument rejects a null stream and turns off external entities where the parser
 * supports those features.
 */
package com.alvonia.insight.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlDocumentLoader {
	public static Document fetchDocument( URL url ) throws IOException, ParserConfigurationException, SAXException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout( 5000 );
		connection.setReadTimeout( 5000 );
		connection.setUseCaches( false );
		try {
			// For an HTTP error status this throws IOException before any stream exists, and the
			// outer finally still disconnects.
			InputStream stream = connection.getInputStream();
			try {
				return parseDocument( stream );
			} finally {
				stream.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	public static Document parseDocument( InputStream stream ) throws IOException, ParserConfigurationException, SAXException {
		if ( stream == null ) {
			// A null stream fails here with an unchecked exception instead of inside the parser.
			throw new IllegalArgumentException();
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities out of the parse; not every parser knows these features
		try {
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		} catch ( ParserConfigurationException ignored ) {
		}
		return factory.newDocumentBuilder().parse( stream );
	}
}
