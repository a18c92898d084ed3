package usrmgmt;

import java.util.Properties;

/** Stand-in for the usrmgmt.UserManager class that this code uses. */
public class UserManager {
	public int addUserInfo(usrmgmt.UserInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int blockUserInfo(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static UserManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteUserInfo(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int getNoOfFailures(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getUserInfo(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getUsersInfo(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getUsersInfo(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getUsersInfoDisplay(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public boolean isUserExists(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public void updateLoginDetails(String p0, boolean p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateUserInfo(usrmgmt.UserInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
