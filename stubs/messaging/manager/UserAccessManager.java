package messaging.manager;

import java.util.Properties;

/** Stand-in for the messaging.manager.UserAccessManager class that this code uses. */
public class UserAccessManager {
	public int addUserAcess(UserAcess p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static UserAccessManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteUserAcess(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getUserAccessInfo(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateUserAcess(UserAcess p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
