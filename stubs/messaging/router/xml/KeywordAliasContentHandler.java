package messaging.router.xml;

import messaging.router.Keyword;
import org.xml.sax.helpers.DefaultHandler;

/** Stand-in for the messaging.router.xml.KeywordAliasContentHandler class that this code uses. */
public class KeywordAliasContentHandler extends DefaultHandler {
	public KeywordAliasContentHandler() {
	}

	public Keyword[] getKeywordAlias() {
		throw new UnsupportedOperationException("issue 7");
	}
}
