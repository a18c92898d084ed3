package imi.usr.users;

/** Stand-in for the imi.usr.users.UserConnector class that this code uses. */
public class UserConnector {
	public UserConnector(String p0, int p1) {
	}

	public void deleteUser(String p0, String p1, boolean p2) {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getValue(String p0, String p1, boolean p2) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean init() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean isUserExists(String p0, String p1, boolean p2) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setValue(String p0, String p1, String p2, boolean p3) {
		throw new UnsupportedOperationException("issue 5");
	}
}
