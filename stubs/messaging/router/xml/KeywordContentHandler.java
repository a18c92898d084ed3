package messaging.router.xml;

import messaging.router.Keyword;
import org.xml.sax.helpers.DefaultHandler;

/** Stand-in for the messaging.router.xml.KeywordContentHandler class that this code uses. */
public class KeywordContentHandler extends DefaultHandler {
	public KeywordContentHandler() {
	}

	public Keyword[] getKeywords() {
		throw new UnsupportedOperationException("issue 7");
	}
}
