package valrivik.esme.xml;

import org.xml.sax.helpers.DefaultHandler;
import valrivik.esme.RulesProcessInfo;

/** Stand-in for the valrivik.esme.xml.RulesProcessHandler class that this code uses. */
public class RulesProcessHandler extends DefaultHandler {
	public RulesProcessHandler() {
	}

	public RulesProcessInfo[] getRules() {
		throw new UnsupportedOperationException("issue 7");
	}
}
