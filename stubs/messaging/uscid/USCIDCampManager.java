package messaging.uscid;

import java.util.Properties;

/** Stand-in for the messaging.uscid.USCIDCampManager class that this code uses. */
public class USCIDCampManager {
	public int addUSCIDCamp2Info(USCIDCampInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int addUSCIDCamp3Info(USCIDCampInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static USCIDCampManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteUSCIDCamp2Info(int p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteUSCIDCamp3Info(int p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public String[] getStatusCode() {
		throw new UnsupportedOperationException("issue 8");
	}

	public USCIDCampInfo[] getUSCIDCam2List(String p0, String p1, int p2) {
		throw new UnsupportedOperationException("issue 8");
	}

	public USCIDCampInfo[] getUSCIDCamp3List(String p0, String p1, int p2) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateUSCIDCamp2Info(USCIDCampInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateUSCIDCamp3Info(USCIDCampInfo p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
