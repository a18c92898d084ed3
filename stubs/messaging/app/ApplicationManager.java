package messaging.app;

import java.util.Properties;

/** Stand-in for the messaging.app.ApplicationManager class that this code uses. */
public class ApplicationManager {
	public String GATEWAYSTATUSPATH;

	public ApplicationManager() {
	}

	public int addApplication(Application p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public static ApplicationManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int deleteApplication(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int deleteApplications(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public String[] getApplicationIDs(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getApplicationId(String p0, String p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getApplicationId(int p0, int p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public Application getApplicationInfo(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public Application getApplicationInfo(int p0, int p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public Application getApplicationInfo(String p0, String p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public Application[] getApplicationList(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public Application[] getApplicationList(int p0, String p1, int p2) {
		throw new UnsupportedOperationException("issue 5");
	}

	public Application[] getApplicationList(String p0, String p1, String p2, int p3) {
		throw new UnsupportedOperationException("issue 5");
	}

	public String[] getFlowlist(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getInterfaceURL(int p0, String p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean init(Properties p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int startDeliveryReceiptNotification(int p0, String p1, String p2, String p3, String p4) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean stopDeliveryReceiptNotification(String p0, String p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int updateApplication(Application p0) {
		throw new UnsupportedOperationException("issue 5");
	}
}
