/*
 * SAX handler that gathers the trimmed text of each address element into the list given by the
 * caller. startElement clears the buffer, characters appends to it, and endElement adds the buffer
 * when the closing qualified name equals address.
 */
package com.torberix.download;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AddressHandler extends DefaultHandler {

	private final ArrayList addresses;
	private String currentTag = null;
	private String text = null;

	public AddressHandler(ArrayList addresses) {
		this.addresses = addresses;
	}

	private boolean isSameName(String tag, String name) {
		return 0 == tag.compareTo(name);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one text node over several calls, so the chunks are joined.
		if (text == null) {
			text = new String(ch, start, length);
		} else {
			text += new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qname) {

		currentTag = qname;

		if (null != currentTag) {

			if (isSameName("address", currentTag)) {
				if (text != null)
					text = text.trim();
				// An address element with no text adds null; the match uses qname, so a prefixed
				// name does not count.
				addresses.add(text);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qname,
			Attributes attributes) {
		text = null;

	}

}
