package imi.usr.users;

/**
 * Stand-in for the framework's user-profile client of the user store (USR) server, over the same
 * usr_store table as UserConnector. Results: 0 done, -1 failed.
 */
public class IMIUSRConnectorUser extends UserConnector {
	public IMIUSRConnectorUser(String strURL, int nMode) {
		super(strURL, nMode);
	}

	public String getUserValue(String strStore, String strUser) throws Exception {
		return getValue(strStore, strUser, false);
	}

	public int setUserValue(String strStore, String strUser, String strValue) {
		try {
			setValue(strStore, strUser, strValue, false);
			return 0;
		} catch (Exception ex) {
			System.out.println("setUserValue failed : " + ex.getMessage());
			return -1;
		}
	}

	public int deleteUser(String strStore, String strUser) {
		try {
			return delete(strStore, strUser) > 0 ? 0 : -1;
		} catch (Exception ex) {
			System.out.println("deleteUser failed : " + ex.getMessage());
			return -1;
		}
	}
}
