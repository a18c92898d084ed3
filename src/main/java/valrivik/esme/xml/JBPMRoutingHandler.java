package valrivik.esme.xml;

import org.xml.sax.helpers.DefaultHandler;
import valrivik.esme.JBPMRoutingInfo;

/** Stand-in for the valrivik.esme.xml.JBPMRoutingHandler class that this code uses. */
public class JBPMRoutingHandler extends DefaultHandler {
	public JBPMRoutingHandler() {
	}

	public JBPMRoutingInfo[] getJBPMRouting() {
		throw new UnsupportedOperationException("issue 7");
	}
}
