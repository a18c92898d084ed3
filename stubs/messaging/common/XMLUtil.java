package messaging.common;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import messaging.ftp.FTPInfo;
import messaging.manager.ConfigForm;
import messaging.manager.Configset;
import messaging.smpp.SMPPAccountsForm;
import messaging.smpp.SMPPServerForm;
import messaging.uscid.USCIDCampInfo;
import usrmgmt.PwdPolicyInfo;

/** Stand-in for the messaging.common.XMLUtil class that this code uses. */
public class XMLUtil {
	public static ConfigForm[] getConfigParms(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static Configset[] getConfigset(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static PwdPolicyInfo getPwdPolicyInfo(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static SMPPAccountsForm[] getSMPPAccounts(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static SMPPServerForm[] getSMPPServers(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static Hashtable getXML(ByteArrayInputStream p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static FTPInfo[] parseFTPAccounts(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static USCIDCampInfo[] parseUSCIDCampAccount(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
