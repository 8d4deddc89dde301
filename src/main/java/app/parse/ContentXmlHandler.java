/*
 * Collects one ContentRecord per CONTENT element, matched in any case, into contents in document
 * order as a SAX parser streams the document.
 */
package app.parse;

import model.ContentRecord;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ContentXmlHandler extends DefaultHandler {
	public ArrayList<ContentRecord> contents = new ArrayList<ContentRecord>();
	public ContentRecord currentContent;
	@Override
	public void characters(char[] ch, int start, int length) {
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("CONTENT")) {
			currentContent = new ContentRecord();
			// A missing or non-numeric ID or QUESTIONS makes parseInt throw NumberFormatException,
			// which stops the parse; QUESTIONS is read before the add, so a bad value keeps that
			// record out of contents.
			currentContent.id = Integer.parseInt(attributes.getValue("ID"));
			// parsed only; the question count is not stored
			Integer.parseInt(attributes.getValue("QUESTIONS"));
			contents.add(currentContent);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
	}
}
