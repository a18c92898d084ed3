package imi.usr.users;

/** Stand-in for the imi.usr.users.IMIUSRConnectorUser class that this code uses. */
public class IMIUSRConnectorUser {
	public IMIUSRConnectorUser(String p0, int p1) {
	}

	public int deleteUser(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getUserValue(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public boolean init() {
		throw new UnsupportedOperationException("issue 8");
	}

	public int setUserValue(String p0, String p1, String p2) {
		throw new UnsupportedOperationException("issue 8");
	}
}
