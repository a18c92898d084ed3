package usrmgmt;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/** Stand-in for the usrmgmt.RolesManager class that this code uses. */
public class RolesManager {
	public int addRoleInfo(RoleInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static RolesManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteRoleInfo(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public Hashtable<String,String> getActionsAndPermissions(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String[] getRoleIDs() {
		throw new UnsupportedOperationException("issue 8");
	}

	public ArrayList getRoleIDsList() {
		throw new UnsupportedOperationException("issue 8");
	}

	public Hashtable<String,ArrayList<String>> getScreensInfo() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getUserRolesInfo(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateRoleInfo(RoleInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
