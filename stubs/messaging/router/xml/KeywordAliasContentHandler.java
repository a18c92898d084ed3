package messaging.router.xml;

import messaging.router.Keyword;

/**
 * Stand-in for the framework's reader of keyword alias XML: the keyword XML, each keyword element
 * naming a keyword (channel, operator-id, shortcode, keyword-id) and its alias elements.
 */
public class KeywordAliasContentHandler extends KeywordContentHandler {
	public KeywordAliasContentHandler() {
	}

	public Keyword[] getKeywordAlias() {
		return getKeywords();
	}
}
