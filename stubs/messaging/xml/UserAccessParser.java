package messaging.xml;

import messaging.manager.UserAcess;

/** Stand-in for the messaging.xml.UserAccessParser class that this code uses. */
public class UserAccessParser {
	public UserAccessParser() {
	}

	public UserAcess[] getUserAccess(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
