package valrivik.esme.xml;

import org.xml.sax.helpers.DefaultHandler;
import valrivik.esme.RulesProcess;

/** Stand-in for the valrivik.esme.xml.RulesHandler class that this code uses. */
public class RulesHandler extends DefaultHandler {
	public RulesHandler() {
	}

	public RulesProcess[] getRules() {
		throw new UnsupportedOperationException("issue 7");
	}
}
