package usrmgmt;

import java.util.Properties;

/** Stand-in for the usrmgmt.PwdPolicyManager class that this code uses. */
public class PwdPolicyManager {
	public static PwdPolicyManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String getPwdPolicyInfo() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String isPwdExpired(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updatePassword(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updatePwdPolicy(PwdPolicyInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String validateAgainstPwdPolicy(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}
}
