package valrivik.esme.xml;

import org.xml.sax.helpers.DefaultHandler;
import valrivik.esme.ServiceMappingInfo;

/** Stand-in for the valrivik.esme.xml.ServiceMappingContentHandler class that this code uses. */
public class ServiceMappingContentHandler extends DefaultHandler {
	public ServiceMappingContentHandler() {
	}

	public ServiceMappingInfo[] getServiceMapping() {
		throw new UnsupportedOperationException("issue 7");
	}
}
