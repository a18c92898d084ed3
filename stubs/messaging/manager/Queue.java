package messaging.manager;

/** Stand-in for the messaging.manager.Queue class that this code uses. */
public class Queue {
	public String getQname() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getQtype() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String toQsizeXML() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String toXML() {
		throw new UnsupportedOperationException("issue 3");
	}
}
