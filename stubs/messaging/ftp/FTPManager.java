package messaging.ftp;

import java.util.Properties;

/** Stand-in for the messaging.ftp.FTPManager class that this code uses. */
public class FTPManager {
	public int addFTPInfo(FTPInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static FTPManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteFTPInfo(int p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String[] getFTPIDs() {
		throw new UnsupportedOperationException("issue 8");
	}

	public FTPInfo[] getFTPList(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateFTPInfo(FTPInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
