package usrmgmt.parsers;

/** Stand-in for the usrmgmt.parsers.UserInfoParser class that this code uses. */
public class UserInfoParser {
	public UserInfoParser() {
	}

	public usrmgmt.UserInfo[] getUsersInfo(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
