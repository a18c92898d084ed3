package messaging.smpp;

import java.util.Properties;

/** Stand-in for the messaging.smpp.SMPPServerManager class that this code uses. */
public class SMPPServerManager {
	public int addSMPPServer(SMPPServerForm p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static SMPPServerManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteSMPPServer(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public SMPPServerForm[] getSMPPServer(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public SMPPServerForm[] getSMPPServersList(int p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public void startStopServer(String p0, String p1, boolean p2) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateSMPPServer(SMPPServerForm p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
