package valrivik.esme.xml;

import org.xml.sax.helpers.DefaultHandler;
import valrivik.esme.ShortcodeInfo;

/** Stand-in for the valrivik.esme.xml.ShortcodeContentHandler class that this code uses. */
public class ShortcodeContentHandler extends DefaultHandler {
	public ShortcodeContentHandler() {
	}

	public ShortcodeInfo[] getshortcodes() {
		throw new UnsupportedOperationException("issue 7");
	}
}
