package messaging.smpp;

import java.util.Map;
import java.util.Properties;

/** Stand-in for the messaging.smpp.SMPPAccountsManager class that this code uses. */
public class SMPPAccountsManager {
	public int addSMPPESMEAccount(SMPPAccountsForm p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static SMPPAccountsManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteSMPPESMEAccount(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String[] getInQList() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String[] getReportQList() {
		throw new UnsupportedOperationException("issue 8");
	}

	public SMPPAccountsForm[] getSMPPCCList() {
		throw new UnsupportedOperationException("issue 8");
	}

	public SMPPAccountsForm[] getSMPPESMEAccount(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public SMPPAccountsForm[] getSMPPESMEAccountList(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public SMPPAccountsForm[] getSMPPESMEAccountsList(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public Map getSMPPs() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String[] getServerIds() {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateSMPPESMEAccount(SMPPAccountsForm p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
