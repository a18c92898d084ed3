package usrmgmt.parsers;

import usrmgmt.RoleInfo;

/** Stand-in for the usrmgmt.parsers.RolesInfoParser class that this code uses. */
public class RolesInfoParser {
	public RolesInfoParser() {
	}

	public RoleInfo[] getRoles(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
